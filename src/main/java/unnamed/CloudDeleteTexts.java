/*
 * Supplies the title, message and button labels for a dialog confirming deletion of the selected
 * items, each read from string resources through getString.
 */
package unnamed;

public class CloudDeleteTexts extends ConfirmDialogFragment {
	@Override public String getTitle() {
		return getString(R.string.delete_selected_items_title);
	}

	@Override public String getMessage() {
		return getString(R.string.delete_selected_items_message);
	}

	@Override public String getPositiveText() {
		return getString(R.string.delete_selected_items_positive);
	}

	@Override public String getNegativeText() {
		return getString(R.string.delete_selected_items_negative);
	}
}
