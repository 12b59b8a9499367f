/*
 * Builds a delete confirmation dialog on top of ConfirmDialogFragment. The four text getters read
 * string resources, and onCreate installs a fixed internal callback that passes the user's choice
 * on to a DeleteStrategyCallback. That callback is given through Factory.newInstance and is held
 * only in the listener field, so an instance made any other way has a null listener and both
 * forwarding paths do nothing. The overridden setCallback only null-checks its argument, so
 * outside code cannot replace the internal callback; setupCallbacks reaches the base
 * implementation through super.
 */
package unnamed;

import kotlin.jvm.internal.DefaultConstructorMarker;

import kotlin.jvm.internal.Intrinsics;

import android.app.Dialog;
import android.os.Bundle;

import com.velvitra.stash.fileprovider.StashFileController;

import java.util.HashMap;

public final class DeleteConfirmDialog extends ConfirmDialogFragment {
    public static final Factory factory = new Factory(null);
    private DeleteDialog.DeleteStrategyCallback listener;
    private HashMap viewCache;

    @Override
    public String getTitle() {
        String string = getString(R.string.gallery_delete_alert_title);
        // Intrinsics throws if getString returned null, so the getters never hand null to the base
        // class.
        Intrinsics.checkExpressionValueIsNotNull(string, "getString(R.string.gallery_delete_alert_title)");
        return string;
    }

    @Override
    public String getMessage() {
        String string = getString(R.string.gallery_delete_alert_body);
        Intrinsics.checkExpressionValueIsNotNull(string, "getString(R.string.gallery_delete_alert_body)");
        return string;
    }

    @Override
    public String getPositiveText() {
        String string = getString(R.string.gallery_delete_alert_accept_button_text);
        Intrinsics.checkExpressionValueIsNotNull(string, "getString(R.string.galle…alert_accept_button_text)");
        return string;
    }

    @Override
    public String getNegativeText() {
        String string = getString(R.string.gallery_delete_alert_dismiss_button_text);
        Intrinsics.checkExpressionValueIsNotNull(string, "getString(R.string.galle…lert_dismiss_button_text)");
        return string;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Taps outside the dialog do not dismiss it.
        dialog.setCanceledOnTouchOutside(false);
        Intrinsics.checkExpressionValueIsNotNull(dialog, "super.onCreateDialog(sav\u2026hOutside(false)\n        }");
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Installs the internal callback once per fragment instance, after the base class's own
        // onCreate has run.
        this.setupCallbacks();
    }

    private final void setupCallbacks() {
        super.setCallback(new ConfirmDialogFragment.DialogCallback(){
            @Override
            public void onConfirm() {
                DeleteDialog.DeleteStrategyCallback deleteStrategyCallback = DeleteConfirmDialog.getListener(DeleteConfirmDialog.this);
                if (deleteStrategyCallback != null) {
                    // Confirming always chooses the LOCAL_AND_CLOUD strategy; no other strategy
                    // can be reached from this dialog.
                    deleteStrategyCallback.onStrategySelected(StashFileController.DeleteStrategy.LOCAL_AND_CLOUD);
                }
            }

            @Override
            public void onCancel() {
                DeleteDialog.DeleteStrategyCallback deleteStrategyCallback = DeleteConfirmDialog.getListener(DeleteConfirmDialog.this);
                if (deleteStrategyCallback != null) {
                    deleteStrategyCallback.onCancel();
                }
            }

            @Override
            public void onDismissed() {
            }
        });
    }

    public void clearViewCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }
    }

    @Override
    public void setCallback(ConfirmDialogFragment.DialogCallback callback) {
        // Only rejects a null argument and does not store the callback, so the one installed by
        // setupCallbacks stays active.
        Intrinsics.checkParameterIsNotNull(callback, "listener");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.clearViewCache();
    }

    public static final DeleteDialog.DeleteStrategyCallback getListener(DeleteConfirmDialog dialog) {
        return dialog.listener;
    }

    public static final void setListener(DeleteConfirmDialog dialog, DeleteDialog.DeleteStrategyCallback deleteStrategyCallback) {
        dialog.listener = deleteStrategyCallback;
    }

    public static final class Factory {
        private Factory() {
        }

        public Factory(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * The listener must be non-null; it is stored straight on the new instance, not in
         * fragment arguments.
         */
        public final DeleteConfirmDialog newInstance(DeleteDialog.DeleteStrategyCallback listener) {
            Intrinsics.checkParameterIsNotNull(listener, "listener");
            DeleteConfirmDialog dialog = new DeleteConfirmDialog();
            DeleteConfirmDialog.setListener(dialog, listener);
            return dialog;
        }
    }
}
