package unnamed;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

/**
 * Base confirm dialog: an alert with the title, message and button texts its subclass gives. The
 * buttons report to the {@link DialogCallback}; closing the dialog reports onDismissed.
 */
public abstract class ConfirmDialogFragment extends DialogFragment {

    public interface DialogCallback {
        void onConfirm();

        void onCancel();

        void onDismissed();
    }

    private DialogCallback callback;
    private AlertDialog.Builder alertBuilder;

    public abstract String getTitle();

    public abstract String getMessage();

    public abstract String getPositiveText();

    public abstract String getNegativeText();

    public void setCallback(DialogCallback callback) {
        this.callback = callback;
    }

    /** The builder onCreateDialog builds from; subclasses may add a view to it first. */
    public AlertDialog.Builder getAlertBuilder() {
        if (alertBuilder == null) {
            // Made lazily so a subclass can add to it before onCreateDialog; it needs the fragment
            // attached to a context.
            alertBuilder = new AlertDialog.Builder(requireContext());
        }
        return alertBuilder;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = getAlertBuilder();
        builder.setTitle(getTitle());
        // A null message leaves the message area out.
        if (getMessage() != null) {
            builder.setMessage(getMessage());
        }
        builder.setPositiveButton(getPositiveText(), (dialog, which) -> {
            if (callback != null) {
                callback.onConfirm();
            }
        });
        // A null negative text gives a dialog with the positive button only.
        if (getNegativeText() != null) {
            builder.setNegativeButton(getNegativeText(), (dialog, which) -> {
                if (callback != null) {
                    callback.onCancel();
                }
            });
        }
        AlertDialog dialog = builder.create();
        // Cleared so that a later onCreateDialog, e.g. after recreation, starts from a fresh
        // builder.
        alertBuilder = null;
        return dialog;
    }

    /** Colours the shown dialog's buttons in the app's accent colour. */
    public void styleButtons() {
        // Call after the dialog is shown; buttons that are null are skipped.
        AlertDialog dialog = (AlertDialog) getDialog();
        if (dialog == null) {
            return;
        }
        int color = ContextCompat.getColor(requireContext(), R.color.colorAccent);
        for (int which : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
            if (dialog.getButton(which) != null) {
                dialog.getButton(which).setTextColor(color);
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Reported on every close, also after a button, so a confirm reports onConfirm and then
        // onDismissed.
        super.onDismiss(dialog);
        if (callback != null) {
            callback.onDismissed();
        }
    }
}
