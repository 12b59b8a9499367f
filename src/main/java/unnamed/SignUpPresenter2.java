/*
 * Drives the password sign-up screen: it validates the password and its confirmation before asking
 * EmailAuth to create the account, and turns EmailAuth's callbacks into navigator or view calls.
 * attachView registers the presenter as EmailAuth's listener and logs the sign-up screen with the
 * file count; onDone clears the view and that listener. On success the device-conflict data goes
 * to account setup; when auth starts, the current session is logged out and the login screen
 * opens.
 */
package unnamed;

import kotlin.text.StringsKt;

import kotlin.jvm.internal.Intrinsics;

import android.text.TextUtils;

import com.velvitra.stash.account.auth.AuthError;
import com.velvitra.stash.account.auth.Provider;
import com.velvitra.stash.authentication.AuthenticationController;

public final class SignUpPresenter2 implements AuthFlow.AuthListener, SignUpContract2.Presenter {

    private final EmailAuth emailAuth;
    private final SignUpTracker2 tracker;
    private final int filesCount;

    private SignUpContract2.View2 view;
    private SignUpContract2.Navigator navigator;

    public SignUpPresenter2(EmailAuth emailAuth, SignUpTracker2 tracker, int filesCount) {
        Intrinsics.checkParameterIsNotNull(emailAuth, "emailAuth");
        Intrinsics.checkParameterIsNotNull(tracker, "tracker");
        this.emailAuth = emailAuth;
        this.tracker = tracker;
        this.filesCount = filesCount;
    }

    @Override
    public void attachView(SignUpContract2.View2 view) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        this.view = view;
        emailAuth.setListener(this);
        tracker.trackSignUpScreen(filesCount);
    }

    @Override
    public void onDone() {
        this.view = null;
        emailAuth.setListener(null);
    }

    public void setNavigator(SignUpContract2.Navigator navigator) {
        Intrinsics.checkParameterIsNotNull(navigator, "navigator");
        this.navigator = navigator;
    }

    public void onBackClicked() {
        if (navigator != null) {
            navigator.navigateBack();
        }
    }

    public void signUp(String pwd, String confirmedPwd) {
        Intrinsics.checkParameterIsNotNull(pwd, "pwd");
        Intrinsics.checkParameterIsNotNull(confirmedPwd, "confirmedPwd");

        // The checks run in order: an invalid password stops at showInvalidPassword before the
        // confirmation is looked at. For example, "abc12345" with an empty confirmation gives a
        // mismatch, not an invalid password, if EmailAuth accepts the first.
        if (!emailAuth.isValidPassword(pwd)) {
            if (view != null) {
                view.showInvalidPassword();
            }
        } else {
            // The confirmation must be non-blank and equal to the password; the blank check keeps
            // a whitespace-only pair such as "  " and "  " from passing the equality test.
            if (!StringsKt.isBlank((CharSequence) confirmedPwd) &&
                    TextUtils.equals(pwd, confirmedPwd)) {
                emailAuth.createAccountWithPassword(pwd);
            } else {
                if (view != null) {
                    view.showPasswordMismatch();
                }
            }
        }
    }

    @Override
    public void onAuthStarted(AuthFlow auth) {
        Intrinsics.checkParameterIsNotNull(auth, "auth");
        // Ends the current AuthenticationController session before switching to login.
        AuthenticationController.Companion.getInstance().logout();
        if (navigator != null) {
            navigator.navigateToLogin();
        }
    }

    @Override
    public void onAuthSuccess(DeviceConflictData data) {
        Intrinsics.checkParameterIsNotNull(data, "data");
        if (navigator != null) {
            navigator.navigateToAccountSetup(data);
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
        // Cancel hides progress and dismissal shows it.
        if (view != null) {
            view.hideProgress();
        }
    }

    @Override
    public void onDismissed() {
        if (view != null) {
            view.showProgress();
        }
    }
}
