/*
 * Contracts for the sign-in screen. The presenter receives user actions (back, email, Google,
 * Facebook, sign-up) and auth activity results. The view toggles loading and shows device
 * conflicts, and the navigator performs the screen changes.
 */
package unnamed;

import android.support.annotation.NonNull;

import com.velvitra.stash.account.SetupFlow;
import com.velvitra.stash.account.auth.AuthError;
import com.velvitra.stash.account.auth.Provider;

public interface SignInContract {

    interface Presenter extends Callback<View> {
        /**
         * Implementations pass the result of the external auth activity on to the active auth
         * flow.
         */
        void handleAuthResult(@NonNull AuthActivityResult data);

        void onBack();

        void onEmailSignIn();

        void onGoogleSignIn();

        void onSignUp();

        void onEmailEntered(@NonNull String email);

        void onFacebookSignIn();
    }

    interface View {
        void showLoading();

        /**
         * Called with the email and the provider already linked to it, so the conflict can be
         * shown to the user.
         */
        void showDeviceConflict(@NonNull String email, @NonNull Provider provider);

        void hideLoading();
    }

    interface Navigator {
        void navigateBack();

        void navigateToSignUp();

        void showAuthError(@NonNull AuthError error);

        void navigateToSetup(@NonNull SetupFlow flow);

        void navigateToEmail(@NonNull String value);

        void navigateToDeviceConflict(@NonNull DeviceConflictData data);

        void navigateToEmailSignIn();
    }

    interface PresenterFactory {
        Navigator createPresenter(@NonNull Presenter presenter);
    }
}
