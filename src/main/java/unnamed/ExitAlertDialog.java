/*
 * Supplies the title, message and button labels for a confirm dialog from string resources, and
 * turns off closing on outside taps.
 */
package unnamed;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;

public class ExitAlertDialog extends ConfirmDialogFragment {

    @Override
    public String getTitle() {
        return getString(R.string.add_multiple_dialog_title);
    }

    @Override
    public String getMessage() {
        return getString(R.string.add_multiple_dialog_message);
    }

    @Override
    public String getPositiveText() {
        return getString(R.string.add_multiple_dialog_positive_text);
    }

    @Override
    public String getNegativeText() {
        return getString(R.string.add_multiple_dialog_negative_text);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Outside taps no longer dismiss the dialog, which leaves its buttons and the base class's
        // handling to close it.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
