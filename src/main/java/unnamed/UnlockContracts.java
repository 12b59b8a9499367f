/*
 * Declares the unlock screen's contracts. The view shows dialogs, login options, progress and
 * errors and can dismiss itself. The actions interface receives passcode changes, login-method
 * choices with a result listener, and fingerprint toggles.
 */
package unnamed;

import com.velvitra.stash.appsettings.security.SecurityOptionsRepository;
import com.velvitra.stash.login.LoginController;
import com.velvitra.stash.widgets.VaultSimpleDialog;

import java.util.List;

public interface UnlockContracts {
    public interface UnlockView {
        void showFingerprintConfirmDialog(VaultSimpleDialog.ButtonListener listener);

        void showAlertDialog(ConfirmDialogFragment.DialogCallback callback);

        void showLoginOptions(List<SecurityOptionsRepository.SecurityOptions> options);

        void showProgress(boolean show);

        void showError(boolean show);

        void setCancelable(boolean cancelable);

        void dismissView();
    }

    /** The untyped presenter contract: attachView takes the view as an Object. */
    public interface UnlockBaseView extends Callback {
    }

    /**
     * Like UnlockBaseView, the presenter adds nothing to Callback.
     */
    public interface UnlockPresenter extends Callback {
    }

    /**
     * Lets a host hand out its UnlockActions implementation.
     */
    public interface UnlockActionsProvider {
        UnlockContracts.UnlockActions getActions();
    }

    public interface UnlockActions {
        void onPasscodeChanged(int first, int second);

        void onLoginMethodSelected(LoginController.LoginMethods method,
                                   UnlockMethodNavigator.UnlockResultListener listener);

        void onFingerprintToggled(boolean enabled);
    }
}
