/*
 * Contract for a provider login screen: its View shows an email, Facebook or Google form plus a
 * progress state, and its Navigator handles errors, unlock setup and sign-up.
 */
package unnamed;

import com.velvitra.stash.account.auth.AuthError;

public interface LoginContract2 {

    interface PresenterFactory {
        Navigator createPresenter(Presenter presenter);
    }

    interface Presenter extends Callback<View2> {

    }

    interface View2 {
        void showEmailForm();

        void showFacebookLogin();

        void showGoogleLogin();

        void showProgress();

        void hideProgress();
    }

    interface Navigator {
        void showAuthError(AuthError error);

        /**
         * The int is the request code for unlock setup; LoginNavigator2 names it requestCode.
         */
        void navigateToUnlockSetup(int provider);

        void navigateToSignUp();
    }
}
