/*
 * Drives the social sign-in screen. Facebook and Google sign-in run through an AuthFlow whose
 * listener is this presenter, while the email, email sign-in, sign-up and back actions go straight
 * to the navigator. Auth outcomes lead to setup, device conflict or error screens, and the view
 * toggles loading on dismiss and cancel. attachView stores the view and logs the social screen;
 * onDone clears it and disconnects the Google client.
 */
package unnamed;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.velvitra.stash.account.SetupFlow;
import com.velvitra.stash.account.auth.AuthError;
import com.velvitra.stash.account.auth.Provider;
import com.velvitra.stash.account.auth.google.GoogleAuth;
import com.velvitra.stash.authentication.AuthenticationController;

public final class SocialSignInPresenter implements AuthFlow.AuthListener, SignInContract.Presenter {

    private final FacebookAuth facebookAuth;
    private final GoogleAuth googleAuth;
    private final SocialOnboardingTracker tracker;
    private final int filesCount;
    /**
     * Flow chosen by the last Facebook or Google tap; handleAuthResult does nothing while it is
     * null.
     */
    private AuthFlow auth;

    @Nullable
    private SignInContract.View view;

    @Nullable
    private SignInContract.Navigator navigator;

    public SocialSignInPresenter(@NonNull FacebookAuth facebookAuth, @NonNull GoogleAuth googleAuth, @NonNull SocialOnboardingTracker tracker, int filesCount) {
        super();
        this.facebookAuth = facebookAuth;
        this.googleAuth = googleAuth;
        this.tracker = tracker;
        this.filesCount = filesCount;
    }

    @Override
    public void attachView(@NonNull SignInContract.View view) {
        this.view = view;
        // Logged on each attach, with the file count given at construction.
        tracker.trackSocialScreen(filesCount);
    }

    @Override
    public void onDone() {
        view = null;
        googleAuth.disconnectClient();
    }

    public void setNavigator(@NonNull SignInContract.Navigator navigator) {
        this.navigator = navigator;
    }


    @Override
    public void onBack() {
        if (navigator != null) {
            navigator.navigateBack();
        }
    }

    @Override
    public void onEmailEntered(@NonNull String email) {
        // The email is passed on as typed, with no validation here, unlike the sign-up presenter.
        if (navigator != null) {
            navigator.navigateToEmail(email);
        }
    }

    @Override
    public void onFacebookSignIn() {
        signInWithFacebook();
    }

    @Override
    public void onGoogleSignIn() {
        signInWithGoogle();
    }

    @Override
    public void onEmailSignIn() {
        if (navigator != null) {
            navigator.navigateToEmailSignIn();
        }
    }

    @Override
    public void handleAuthResult(@NonNull AuthActivityResult data) {
        if (auth != null) {
            auth.onAuthResult(data);
        }
    }

    @Override
    public void onSignUp() {
        if (navigator != null) {
            navigator.navigateToSignUp();
        }
    }

    @Override
    public void onAuthStarted(@NonNull AuthFlow flow) {
        // The controller is logged out as soon as a flow starts, before routing to the social
        // network setup.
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
        // A provider already linked to this email is shown by the view, not through the navigator.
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
        // A cancelled flow only hides loading; no error is reported.
        if (view != null) {
            view.hideLoading();
        }
    }

    @Override
    public void onDismissed() {
        if (view != null) {
            view.showLoading();
        }
    }

    private void signInWithFacebook() {
        auth = facebookAuth;
        // The listener is set before onStart so early callbacks reach this presenter.
        auth.setListener(this);
        auth.onStart();
    }

    private void signInWithGoogle() {
        auth = googleAuth;
        auth.setListener(this);
        auth.onStart();
    }
}
