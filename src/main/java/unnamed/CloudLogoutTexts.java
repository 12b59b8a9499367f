/*
 * Supplies the title, message and button labels, all from string resources, for a dialog
 * confirming logout from the cloud.
 */
package unnamed;

public class CloudLogoutTexts extends ConfirmDialogFragment {
	@Override public String getTitle() {
		return getString(R.string.cloud_logout_title);
	}

	@Override public String getMessage() {
		return getString(R.string.cloud_logout_message);
	}

	@Override public String getPositiveText() {
		return getString(R.string.cloud_logout_positive);
	}

	@Override public String getNegativeText() {
		return getString(R.string.cloud_logout_negative);
	}
}
