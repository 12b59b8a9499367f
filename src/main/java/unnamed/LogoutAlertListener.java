/*
 * Adapts the confirm dialog's callback to a ConfirmListener, passing confirm and cancel through
 * and ignoring dismissal.
 */
package unnamed;

public final class LogoutAlertListener implements ConfirmDialogFragment.DialogCallback {
    @Override
    public void onConfirm() {
        this.listener.onConfirm();
    }

    @Override
    public void onCancel() {
        this.listener.onCancel();
    }

    @Override
    public void onDismissed() {
    }

    /**
     * Must be non-null, since both forwarding calls use it unchecked.
     */
    final BackupSettingsContract.ConfirmListener listener;

    LogoutAlertListener(BackupSettingsContract.ConfirmListener listener) {
        this.listener = listener;
    }
}
