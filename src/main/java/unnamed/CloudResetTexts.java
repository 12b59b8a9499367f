/*
 * Supplies the string-resource title, message and button labels for a dialog confirming a reset of
 * the cloud server.
 */
package unnamed;

public class CloudResetTexts extends ConfirmDialogFragment {
	@Override
	public String getTitle() {
		return getString(R.string.reset_cloud_server_title);
	}

	@Override
	public String getMessage() {
		return getString(R.string.reset_cloud_server_message);
	}

	@Override
	public String getPositiveText() {
		return getString(R.string.reset_cloud_server_positive);
	}

	@Override
	public String getNegativeText() {
		return getString(R.string.reset_cloud_server_negative);
	}
}
