/*
 * Groups the view, navigator, presenter and factory types for the login screen; the presenter
 * receives its View through Callback and reports results through the Navigator.
 */
package unnamed;

import android.support.annotation.NonNull;

import com.velvitra.stash.account.SetupFlow;

public interface LoginContract {

    interface Presenter extends Callback<View> {}

    interface View {

        void showLoading();

        void hideLoading();

        void showLoginError();
    }

    interface Navigator {

        void navigate(@NonNull SetupFlow flow);
    }

    interface PresenterFactory {
        @NonNull
        Navigator createPresenter(@NonNull Presenter presenter);
    }

}
