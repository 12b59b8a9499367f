/*
 * Contract for the forgot-password screen: its View switches between an email form and a
 * reset-sent state, and its Navigator shows errors and the verify-email dialog, opens the reset
 * screen and starts unlock setup.
 */
package unnamed;

import com.velvitra.stash.account.auth.AuthError;

public interface ForgotPasswordContract {

    interface PresenterFactory {
        Navigator createPresenter(Presenter presenter);
    }

    interface Presenter extends Callback<View> {
    }

    interface View {
        void showEmailForm();

        void showResetSent();
    }

    interface Navigator {
        void navigateToUnlockSetup(int requestCode);

        void showAuthError(AuthError error);

        void showVerifyEmailDialog();

        void openPasswordReset(String email);
    }
}
