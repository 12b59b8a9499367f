/*
 * Contracts for the sign-up screen. The view shows loading, errors and device conflicts; the
 * navigator handles the back, email, setup and conflict routes as well as auth and email errors.
 */
package unnamed;

import android.support.annotation.NonNull;

import com.velvitra.stash.account.SetupFlow;
import com.velvitra.stash.account.auth.AuthError;
import com.velvitra.stash.account.auth.Provider;

public interface SignUpContract {

    interface Presenter extends Callback<View> {}

    interface View {

        void showLoading();

        void hideLoading();

        void showDeviceConflict(@NonNull String email, @NonNull Provider provider);

        void showError();
    }

    interface Navigator {

        void navigateBack();

        void navigateToEmail(@NonNull String email);

        void showAuthError(@NonNull AuthError error);

        void navigateToSetup(@NonNull SetupFlow flow);

        void navigateToDeviceConflict(@NonNull DeviceConflictData data);

        /**
         * SignUpPresenter calls this when the email already has an email provider or is reported
         * invalid.
         */
        void showEmailError(@NonNull String email);
    }

    interface PresenterFactory {
        @NonNull
        Navigator createPresenter(@NonNull Presenter presenter);
    }
}
