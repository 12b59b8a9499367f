/*
 * Supplies the title, body and accept text from string resources to ConfirmDialogFragment, and
 * null as the negative button text.
 */
package unnamed;

public class RemoveAlertDialog extends ConfirmDialogFragment {

    @Override
    public String getTitle() {
        return getString(R.string.shared_remove_alert_title);
    }

    @Override
    public String getMessage() {
        return getString(R.string.shared_remove_alert_body);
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
