/*
 * Presenter for a register-then-login action. signUp shows loading and calls
 * LoginApi.loginRegister. On success it logs out through the authentication controller and
 * navigates to the login setup flow; on error it shows a login error. The view is held between
 * attachView and onDone and the navigator is set separately, so either may be null when a callback
 * arrives.
 */
package unnamed;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.velvitra.stash.account.SetupFlow;
import com.velvitra.stash.authentication.AuthenticationController;

public final class LoginPresenter implements LoginContract.Presenter {

    private LoginContract.View view;
    private LoginContract.Navigator navigator;

    @Override
    public void attachView(@NonNull LoginContract.View view) {
        this.view = view;
    }

    @Override
    public void onDone() {
        this.view = null;
    }

    public void setNavigator(@NonNull LoginContract.Navigator navigator) {
        this.navigator = navigator;
    }

    public void signUp(String email, String uuid, String password, String deviceName, String pushToken) {

        LoginContract.View currentView = this.view;
        if (currentView != null) {
            currentView.showLoading();
        }

        // The anonymous callback reads the presenter's fields when it runs, not when the request
        // was made, so a view detached by onDone in the meantime is skipped.
        LoginApi.loginRegister(email, uuid, password, deviceName, pushToken, (LoginApi.LoginCallback) (new LoginApi.LoginCallback() {

            @Override
            public void onSuccess(@NonNull String token) {

                LoginContract.View view = LoginPresenter.this.view;
                if (view != null) {
                    view.hideLoading();
                }

                AuthenticationController.Companion.getInstance().logout();

                LoginContract.Navigator navigator = LoginPresenter.this.navigator;
                if (navigator != null) {
                    navigator.navigate(SetupFlow.LOGIN);
                }
            }

            @Override
            public void onError(@NonNull Throwable error) {

                // Loading is hidden before the error is shown, and each step checks for a detached
                // view.
                LoginContract.View view = LoginPresenter.this.view;
                if (view != null) {
                    view.hideLoading();
                }

                view = LoginPresenter.this.view;
                if (view != null) {
                    view.showLoginError();
                }

            }
        }));
    }
}
