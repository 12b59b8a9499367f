/*
 * Gives ConfirmDialogFragment its title, message and accept label from string resources, with null
 * for the negative button label.
 */
package unnamed;

public class RestoreAlertDialog extends ConfirmDialogFragment {

    @Override
    public String getTitle() {
        return getString(R.string.gallery_sync_off_restore_title);
    }

    @Override
    public String getMessage() {
        return getString(R.string.gallery_sync_off_restore_message);
    }

    @Override
    public String getPositiveText() {
        return getString(R.string.shared_stashed_accept_button_text);
    }

    @Override
    public String getNegativeText() {
        return null;
    }
}
