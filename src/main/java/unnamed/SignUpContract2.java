/*
 * Contract for the password sign-up screen: its View shows progress and the two password errors,
 * and its Navigator goes back, shows auth errors, opens account setup with device-conflict data or
 * switches to login.
 */
package unnamed;

import com.velvitra.stash.account.auth.AuthError;

public interface SignUpContract2 {

    interface PresenterFactory {
        Navigator createPresenter(Presenter presenter);
    }

    interface Presenter extends Callback<View2> {

    }

    interface View2 {
        void showProgress();

        void hideProgress();

        void showInvalidPassword();

        void showPasswordMismatch();
    }

    interface Navigator {
        void navigateBack();

        void showAuthError(AuthError error);

        void navigateToAccountSetup(DeviceConflictData data);

        void navigateToLogin();
    }
}
