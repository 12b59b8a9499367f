/*
 * Sets up a confirm dialog that shows encryption information. Its title, message and positive
 * label are string resources looked up by id, its negative label is empty, and touching outside
 * the dialog does not close it.
 */
package unnamed;

import android.app.Dialog;
import android.os.Bundle;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.HashMap;

public final class EncryptionInfoDialog extends ConfirmDialogFragment {

    private HashMap viewCache;

    @NotNull
    @Override
    public String getTitle() {
        String title = this.getString(2131755336);
        return title;
    }

    @Override
    public String getMessage() {
        return this.getString(2131755335);
    }

    @NotNull
    @Override
    public String getNegativeText() {
        return "";
    }

    @Override
    public String getPositiveText() {
        return this.getString(2131755334);
    }

    @NotNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Only outside touches are blocked here; cancelling with the back key is left as the base
        // dialog sets it.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The view cache is emptied when the view is destroyed, and clearCache does nothing if the
        // cache was never created.
        this.clearCache();
    }

    public void clearCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }

    }
}
