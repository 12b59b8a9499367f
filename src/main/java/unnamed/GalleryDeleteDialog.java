/*
 * Supplies the title, message and button texts from string resources for a ConfirmDialogFragment.
 */
package unnamed;

public class GalleryDeleteDialog extends ConfirmDialogFragment {

    @Override
    public String getTitle() {
        return getString(R.string.gallery_delete_alert_title_single);
    }

    @Override
    public String getMessage() {
        return getString(R.string.gallery_delete_alert_body_single);
    }

    @Override
    public String getPositiveText() {
        return getString(R.string.gallery_delete_alert_accept_button_text_single);
    }

    @Override
    public String getNegativeText() {
        // The negative label reuses the dismiss text that DeleteConfirmDialog also shows.
        return getString(R.string.gallery_delete_alert_dismiss_button_text);
    }
}
