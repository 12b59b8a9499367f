/*
 * Runs the forgot-password screen: it can sign in with a password through EmailAuth, and it uses
 * Firebase's current user to choose between a verify-email dialog and the password reset for the
 * stored email. attachView makes the presenter EmailAuth's listener, and onDone only drops the
 * view without touching that listener. Auth callbacks become navigator calls, either errors or
 * unlock setup with the stored request code, or view state changes; the success and provider-link
 * callbacks do nothing.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.velvitra.stash.account.auth.AuthError;
import com.velvitra.stash.account.auth.Provider;

public final class ForgotPasswordPresenter implements AuthFlow.AuthListener, ForgotPasswordContract.Presenter {

    private final EmailAuth emailAuth;
    /**
     * Request code passed to unlock setup when auth starts.
     */
    private final int requestCode;

    private ForgotPasswordContract.View view;
    private ForgotPasswordContract.Navigator navigator;

    public ForgotPasswordPresenter(EmailAuth emailAuth, int requestCode) {
        Intrinsics.checkParameterIsNotNull(emailAuth, "emailAuth");
        this.emailAuth = emailAuth;
        this.requestCode = requestCode;
    }

    @Override
    public void attachView(ForgotPasswordContract.View view) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        this.view = view;
        emailAuth.setListener(this);
    }

    @Override
    public void onDone() {
        this.view = null;
    }

    public void setNavigator(ForgotPasswordContract.Navigator navigator) {
        Intrinsics.checkParameterIsNotNull(navigator, "navigator");
        this.navigator = navigator;
    }

    public void resetPassword(String password) {
        Intrinsics.checkParameterIsNotNull(password, "password");
        // Same check as the login screen: an invalid password is reported as
        // PASSWORD_DOES_NOT_MATCH and is never sent.
        if (emailAuth.isValidPassword(password)) {
            emailAuth.signInWithPassword(password);
        } else {
            onAuthError(AuthError.PASSWORD_DOES_NOT_MATCH);
        }
    }

    public void checkEmailVerification() {
        FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
        Intrinsics.checkExpressionValueIsNotNull(firebaseAuth, "FirebaseAuth.getInstance()");
        FirebaseUser user = firebaseAuth.getCurrentUser();

        // The verify dialog shows only for a signed-in user whose email is unverified; with no
        // current user (null) or a verified one, the reset screen opens for emailAuth's email.
        if (user != null && !user.isEmailVerified()) {
            if (navigator != null) {
                navigator.showVerifyEmailDialog();
            }
        } else {
            if (navigator != null) {
                navigator.openPasswordReset(emailAuth.getEmail());
            }
        }
    }

    @Override
    public void onAuthStarted(AuthFlow auth) {
        Intrinsics.checkParameterIsNotNull(auth, "auth");
        if (navigator != null) {
            navigator.navigateToUnlockSetup(requestCode);
        }
    }

    @Override
    public void onAuthSuccess(DeviceConflictData data) {
        Intrinsics.checkParameterIsNotNull(data, "data");
    }

    @Override
    public void onProviderLinked(String email, Provider provider) {
        Intrinsics.checkParameterIsNotNull(email, "email");
        Intrinsics.checkParameterIsNotNull(provider, "provider");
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
        // Cancel shows the reset-sent state, and dismissal returns the view to the email form.
        if (view != null) {
            view.showResetSent();
        }
    }

    @Override
    public void onDismissed() {
        if (view != null) {
            view.showEmailForm();
        }
    }
}
