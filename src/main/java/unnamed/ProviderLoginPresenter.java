/*
 * Runs a login screen fixed to the one Provider given at construction: attachView shows the
 * matching form, and Continue starts Google or Facebook auth, or goes to sign-up for EMAIL. The
 * chosen flow is kept in auth, so activity results passed to handleAuthResult reach the flow that
 * was started; before any login call they are dropped. Auth callbacks become navigator or view
 * calls, and onDone drops the view and disconnects the Google client.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

import com.velvitra.stash.account.auth.AuthError;
import com.velvitra.stash.account.auth.Provider;
import com.velvitra.stash.account.auth.google.GoogleAuth;

public final class ProviderLoginPresenter implements AuthFlow.AuthListener, LoginContract2.Presenter {

    /**
     * Set once in the constructor; both switches below branch on it.
     */
    private final Provider provider;
    private final FacebookAuth facebookAuth;
    private final GoogleAuth googleAuth;
    private final int requestCode;

    private LoginContract2.View2 view;
    private LoginContract2.Navigator navigator;
    /**
     * Flow picked by the last loginWith call; null until then, and replaced when another provider
     * is started.
     */
    private AuthFlow auth;

    public ProviderLoginPresenter(Provider curProvider,
                                  FacebookAuth facebookAuth, GoogleAuth googleAuth,
                                  int requestCode) {
        Intrinsics.checkParameterIsNotNull(curProvider, "curProvider");
        Intrinsics.checkParameterIsNotNull(facebookAuth, "facebookAuth");
        Intrinsics.checkParameterIsNotNull(googleAuth, "googleAuth");
        this.provider = curProvider;
        this.facebookAuth = facebookAuth;
        this.googleAuth = googleAuth;
        this.requestCode = requestCode;
    }

    @Override
    public void attachView(LoginContract2.View2 view) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        this.view = view;
        // No listener is set here; loginWithFacebook or loginWithGoogle sets one on the flow it
        // picks.
        showProviderView();
    }

    @Override
    public void onDone() {
        this.view = null;
        googleAuth.disconnectClient();
    }

    public void setNavigator(LoginContract2.Navigator navigator) {
        Intrinsics.checkParameterIsNotNull(navigator, "navigator");
        this.navigator = navigator;
    }

    public void onContinueClicked() {
        loginWithProvider();
    }

    public void onSignUpClicked() {
        if (navigator != null) {
            navigator.navigateToSignUp();
        }
    }

    public void loginWithFacebook() {
        // The listener is set before onStart, so callbacks raised while the flow starts already
        // reach this presenter.
        auth = (AuthFlow) facebookAuth;
        if (auth != null) {
            auth.setListener(this);
        }

        if (auth != null) {
            auth.onStart();
        }
    }

    public void loginWithGoogle() {
        auth = (AuthFlow) googleAuth;
        if (auth != null) {
            auth.setListener(this);
        }

        if (auth != null) {
            auth.onStart();
        }
    }

    public void handleAuthResult(AuthActivityResult result) {
        Intrinsics.checkParameterIsNotNull(result, "result");
        if (auth != null) {
            // Goes to whichever flow was started last: after Google and then Facebook, only
            // Facebook gets the result.
            auth.onAuthResult(result);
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
    public void onAuthError(AuthError error) {
        Intrinsics.checkParameterIsNotNull(error, "error");
        if (navigator != null) {
            navigator.showAuthError(error);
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
    public void onCancelled() {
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

    private final void showProviderView() {
        // Any provider other than the three listed shows no form.
        switch (provider) {
            case GOOGLE :
                if (view != null) {
                    view.showGoogleLogin();
                }
                break;
            case FACEBOOK:
                if (view != null) {
                    view.showFacebookLogin();
                }
                break;
            case EMAIL:
                if (view != null) {
                    view.showEmailForm();
                }
                break;
            default:
                break;
        }
    }

    private final void loginWithProvider() {
        switch (provider) {
            case GOOGLE :
                loginWithGoogle();
                break;
            case FACEBOOK:
                loginWithFacebook();
                break;
            case EMAIL:
                // EMAIL has no in-place login here; Continue takes the same sign-up navigation as
                // the sign-up button.
                onSignUpClicked();
                break;
            default:
                break;
        }
    }
}
