/*
 * Drives an email-and-password login screen: it checks the typed password, hands sign-in to
 * EmailAuth and turns the auth callbacks it receives as listener into navigator or view calls.
 * attachView registers the presenter as EmailAuth's listener and logs the login screen with the
 * file count; onDone clears both the view and that listener, so later callbacks reach no view.
 * Navigation happens only once setNavigator has been called; until then every navigator call is
 * skipped.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

import com.velvitra.stash.account.SetupFlow;
import com.velvitra.stash.account.auth.AuthError;
import com.velvitra.stash.account.auth.Provider;
import com.velvitra.stash.authentication.AuthenticationController;

public final class EmailLoginPresenter implements AuthFlow.AuthListener,
        ResetPasswordContract.Presenter {

    /**
     * Shared auth flow object; it holds the email address and performs the sign-in whose callbacks
     * come back to this presenter.
     */
    private final EmailAuth emailAuth;
    private final OnboardingLoginTracker tracker;
    /**
     * Passed unchanged to the login-screen analytics event on each attachView.
     */
    private final int filesCount;

    /**
     * Null before attachView and after onDone, which is why every use is null-checked.
     */
    private ResetPasswordContract.View view;
    private ResetPasswordContract. Navigator navigator;

    public EmailLoginPresenter(EmailAuth emailAuth, OnboardingLoginTracker tracker, int filesCount) {
        Intrinsics.checkParameterIsNotNull(emailAuth, "emailAuth");
        Intrinsics.checkParameterIsNotNull(tracker, "tracker");
        this.emailAuth = emailAuth;
        this.tracker = tracker;
        this.filesCount = filesCount;
    }

    @Override
    public void attachView(ResetPasswordContract.View view) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        this.view = view;
        // The listener is registered here rather than in the constructor, so callbacks are tied to
        // the time a view is attached.
        emailAuth.setListener(this);
        tracker.trackLoginScreen(filesCount);
    }

    @Override
    public void onDone() {
        this.view = null;
        emailAuth.setListener(null);
    }

    public void setNavigator(ResetPasswordContract. Navigator navigator) {
        Intrinsics.checkParameterIsNotNull(navigator, "navigator");
        this.navigator = navigator;
    }

    public void onBackClicked() {
        if (navigator != null) {
            navigator.navigateBack();
        }
    }

    public void loginWithPassword(String password) {
        Intrinsics.checkParameterIsNotNull(password, "password");
        // A password that EmailAuth rejects never reaches sign-in; it is reported as
        // PASSWORD_DOES_NOT_MATCH through the same error path as a failed sign-in.
        if (emailAuth.isValidPassword(password)) {
            emailAuth.signInWithPassword(password);
        } else {
            onAuthError(AuthError.PASSWORD_DOES_NOT_MATCH);
        }
    }

    public void onForgotPasswordClicked() {
        tracker.trackForgotPasswordClick();
        if (navigator != null) {
            // The reset screen gets the email that EmailAuth already holds, so the user does not
            // type it again.
            navigator.navigateToEmail(emailAuth.getEmail());
        }
    }

    @Override
    public void onAuthStarted(AuthFlow auth) {
        Intrinsics.checkParameterIsNotNull(auth, "auth");
        // Ends the current AuthenticationController session before opening setup in LOGIN mode.
        AuthenticationController.Companion.getInstance().logout();
        if (navigator != null) {
            navigator.navigateToSetup(SetupFlow.LOGIN);
        }
    }

    @Override
    public void onAuthSuccess(DeviceConflictData deviceConflictData) {
        Intrinsics.checkParameterIsNotNull(deviceConflictData, "data");
        if (navigator != null) {
            navigator.navigateToDeviceConflict(deviceConflictData);
        }
    }

    @Override
    public void onProviderLinked(String email, Provider provider) {
        Intrinsics.checkParameterIsNotNull(email, "email");
        Intrinsics.checkParameterIsNotNull(provider, "provider");
        // no op
    }

    @Override
    public void onAuthError(AuthError error) {
        Intrinsics.checkParameterIsNotNull(error, "error");
        if (navigator != null) {
            navigator.showAuthError(error);
        }
    }

    @Override
    public void onCancelled() {
        // Cancel shows the view's error and dismissal hides loading; neither of them touches the
        // navigator.
        if (view != null) {
            view.showError();
        }
    }

    @Override
    public void onDismissed() {
        if (view != null) {
            view.hideLoading();
        }
    }
}
