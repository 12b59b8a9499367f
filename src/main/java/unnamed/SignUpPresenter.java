/*
 * Drives the sign-up screen. Facebook or Google sign-in is started through an AuthFlow whose
 * listener is this presenter, and typed emails are validated, then checked against existing
 * providers. Outcomes go to the navigator (setup, device conflict, email, errors) or to the view
 * (loading, errors, provider conflict). attachView sets the view and logs the account screen, and
 * onDone clears it. The navigator is set separately; while either is null, calls to it are
 * skipped.
 */
package unnamed;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.velvitra.stash.account.SetupFlow;
import com.velvitra.stash.account.auth.AuthError;
import com.velvitra.stash.account.auth.Provider;
import com.velvitra.stash.account.auth.google.GoogleAuth;
import com.velvitra.stash.authentication.AuthenticationController;

public final class SignUpPresenter implements AuthFlow.AuthListener, SignUpContract.Presenter {

    private final FacebookAuth facebookAuth;
    private final GoogleAuth googleAuth;
    private final SignUpTracker tracker;
    private final int filesCount;
    /**
     * The flow started last, Facebook or Google. While it is null no sign-in has begun, and auth
     * results are dropped.
     */
    private AuthFlow auth;

    @Nullable
    private SignUpContract.View view;

    @Nullable
    private SignUpContract.Navigator navigator;

    public SignUpPresenter(@NonNull FacebookAuth facebookAuth, @NonNull GoogleAuth googleAuth, @NonNull SignUpTracker tracker, int filesCount) {
        this.facebookAuth = facebookAuth;
        this.googleAuth = googleAuth;
        this.tracker = tracker;
        this.filesCount = filesCount;
    }

    @Override
    public void attachView(@NonNull SignUpContract.View view) {
        this.view = view;
        // Fires on every attach, so re-attaching the view logs the screen again.
        tracker.trackAccountScreen(filesCount);
    }

    @Override
    public void onDone() {
        view = null;
        googleAuth.disconnectClient();
    }

    public void setNavigator(@NonNull SignUpContract.Navigator navigator) {
        this.navigator = navigator;
    }

    public void onBack() {
        if (navigator != null) {
            navigator.navigateBack();
        }
    }

    public void onEmailEntered(@NonNull String email) {
        // Invalid emails never reach the provider check; only the loading indicator is hidden.
        if (StashUtils.isValidEmail(email)) {

            onCancelled();
            // Each outcome calls onDismissed first and then routes. An available account opens the
            // email step, an email provider shows an email error, another provider shows the
            // device conflict, and an error goes to showAuthError.
            EmailAuth.Companion.checkEmailProviders(email, new EmailAuth.EmailAuthCallback() {

                @Override
                public void onAccountAvailable() {
                    onDismissed();
                    if (navigator != null) {
                        navigator.navigateToEmail(email);
                    }
                }

                @Override
                public void onEmailProviderFound() {
                    onDismissed();
                    if (navigator != null) {
                        navigator.showEmailError(email);
                    }
                }

                @Override
                public void onOtherProviderFound(@NonNull String email, @NonNull Provider provider) {
                    onDismissed();
                    onProviderLinked(email, provider);
                }

                @Override
                public void onError(@NonNull AuthError error) {
                    onDismissed();
                    onAuthError(error);
                }
            });

        } else {
            if (view != null) {
                view.hideLoading();
            }
        }
    }

    public void onFacebookSignIn() {
        signInWithFacebook();
    }

    public void onGoogleSignIn() {
        signInWithGoogle();
    }

    public void handleAuthResult(@NonNull AuthActivityResult data) {
        if (auth != null) {
            // The result goes only to the flow chosen by the last signInWith call.
            auth.onAuthResult(data);
        }
    }

    @Override
    public void onAuthStarted(@NonNull AuthFlow flow) {
        AuthenticationController.Companion.getInstance().logout();
        if (navigator != null) {
            navigator.navigateToSetup(SetupFlow.SOCIAL_NETWORK);
        }
    }

    @Override
    public void onAuthError(@NonNull AuthError error) {
        if (navigator != null) {
            navigator.showAuthError(error);
        }
    }

    @Override
    public void onProviderLinked(@NonNull String email, @NonNull Provider provider) {
        if (view != null) {
            view.showDeviceConflict(email, provider);
        }
    }

    @Override
    public void onAuthSuccess(@NonNull DeviceConflictData data) {
        if (navigator != null) {
            navigator.navigateToDeviceConflict(data);
        }
    }

    @Override
    public void onCancelled() {
        if (view != null) {
            view.showError();
        }
    }

    @Override
    public void onDismissed() {
        if (view != null) {
            view.showLoading();
        }
    }

    public void onEmailInvalid(@NonNull String email) {
        if (navigator != null) {
            navigator.showEmailError(email);
        }
    }

    private void signInWithFacebook() {
        auth = facebookAuth;
        // The listener is set before onStart so callbacks raised during start reach this
        // presenter.
        auth.setListener(this);
        auth.onStart();
    }

    private void signInWithGoogle() {
        auth = googleAuth;
        auth.setListener(this);
        auth.onStart();
    }
}
