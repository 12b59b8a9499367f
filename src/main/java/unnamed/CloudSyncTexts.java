/*
 * Supplies the texts for a cloud sync confirmation dialog, reusing the shared cancel string for
 * its negative button.
 */
package unnamed;

public class CloudSyncTexts extends ConfirmDialogFragment {
	@Override public String getTitle() {
		return getString(R.string.cloud_sync_title);
	}

	@Override public String getMessage() {
		return getString(R.string.cloud_sync_message);
	}

	@Override public String getPositiveText() {
		return getString(R.string.cloud_sync_positive);
	}

	@Override public String getNegativeText() {
		return getString(R.string.cancel);
	}
}
