/*
 * Supplies the texts for a dialog shown when the free cloud limit is reached. The positive button
 * offers an upgrade and the negative reuses the shared cancel string.
 */
package unnamed;

public class CloudFreeLimitTexts extends ConfirmDialogFragment {
	@Override
	public String getTitle() {
		return getString(R.string.cloud_free_limit_reached_title);
	}

	@Override
	public String getMessage() {
		return getString(R.string.cloud_free_limit_reached_message);
	}

	@Override
	public String getPositiveText() {
		return getString(R.string.cloud_free_limit_reached_upgrade);
	}

	@Override
	public String getNegativeText() {
		return getString(R.string.cancel);
	}
}
