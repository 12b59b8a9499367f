/*
 * Declares the view, navigator, presenter and factory contracts for the password reset screen. The
 * navigator covers going back, auth errors, setup, and the email and device conflict routes.
 */
package unnamed;

import android.support.annotation.NonNull;

import com.velvitra.stash.account.SetupFlow;
import com.velvitra.stash.account.auth.AuthError;

public interface ResetPasswordContract {

    interface Presenter extends Callback<View> {}

    interface View {

        void hideLoading();

        void showError();
    }

    interface Navigator {

        void navigateBack();

        void showAuthError(@NonNull AuthError error);

        void navigateToSetup(@NonNull SetupFlow flow);

        void navigateToEmail(@NonNull String email);

        /**
         * Receives the conflict details as a DeviceConflictData, which can be carried in a Bundle.
         */
        void navigateToDeviceConflict(@NonNull DeviceConflictData data);
    }

    interface PresenterFactory {
        @NonNull
        Navigator createPresenter(@NonNull Presenter presenter);
    }
}
