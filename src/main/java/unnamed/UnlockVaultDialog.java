/*
 * Confirm dialog about unlocking the vault. Its positive-button text depends on the current login
 * method, read from a LoginController created in onCreate, and its buttons are styled on each
 * start.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

import android.os.Bundle;

import com.velvitra.stash.login.LoginController;

import java.util.HashMap;

public final class UnlockVaultDialog extends ConfirmDialogFragment {
    private LoginController loginController;
    private HashMap cachedViews;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built from getContext() here, so a call to getPositiveText before onCreate finds it null
        // and throws.
        this.loginController = new LoginController(this.getContext());
    }

    @Override
    public String getTitle() {
        String text = this.getString(2131755956/*R.string.unlock_vault_dialog_title*/);
        Intrinsics.checkExpressionValueIsNotNull(text, "getString(R.string.unlock_vault_dialog_title)");
        return text;
    }

    @Override
    public String getMessage() {
        String text = this.getString(2131755954);
        Intrinsics.checkExpressionValueIsNotNull(text, "getString(R.string.unloc…vault_dialog_description)");
        return text;
    }

    @Override
    public String getPositiveText() {
        String text;
        // throwUninitializedPropertyAccessException throws, so the null case never reaches
        // getLoginMethod.
        if (this.loginController == null) {
            Intrinsics.throwUninitializedPropertyAccessException("loginController");
        }

        // A configured method other than FINGERPRINT, such as PIN, gets string 2131755952;
        // NOT_CONFIGURED and FINGERPRINT both fall through to the cancel string.
        if (loginController.getLoginMethod() != LoginController.LoginMethods.NOT_CONFIGURED) {
            if (this.loginController == null) {
                Intrinsics.throwUninitializedPropertyAccessException("loginController");
            }

            if (loginController.getLoginMethod() != LoginController.LoginMethods.FINGERPRINT) {
                text =
                        this.getString(2131755952);
                Intrinsics.checkExpressionValueIsNotNull(text, "getString(R.string.unloc…log_back_previous_method)");
                return text;
            }
        }

        text = this.getString(2131755953/*R.string.unlock_vault_dialog_cancel*/);
        Intrinsics.checkExpressionValueIsNotNull(text, "getString(R.string.unlock_vault_dialog_cancel)");
        return text;
    }

    @Override
    public String getNegativeText() {
        String text = this.getString(2131755955);
        Intrinsics.checkExpressionValueIsNotNull(text, "getString(R.string.unloc…lt_dialog_dismiss_button)");
        return text;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs after the base onStart, so the styling is reapplied each time the fragment starts.
        this.styleButtons();
    }

    public void clearCachedViews() {
        // Does nothing while cachedViews is null; otherwise empties it.
        if (cachedViews != null) {
            this.cachedViews.clear();
        }
    }

    @Override
    public void onDestroyView() {
        // Base teardown runs first, then the view cache is emptied.
        super.onDestroyView();
        this.clearCachedViews();
    }
}
