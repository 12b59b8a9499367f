/*
 * Handles the trial-ending dialog's buttons. Confirm launches UpgradeActivity as a direct feature
 * tagged with the trial-ending source, cancel does nothing, and a toggle marks the dialog as
 * shown.
 */
package unnamed;

import android.support.v7.app.AppCompatActivity;

import com.velvitra.stash.launch.LaunchSource;
import com.velvitra.stash.launch.LaunchTrackData;
import com.velvitra.stash.launch.LaunchType;
import com.velvitra.stash.premium.data.PremiumManager;
import com.velvitra.stash.premium.upgrade.UpgradeActivity;
import com.velvitra.stash.widgets.VaultSimpleDialog;

public final class TrialEndingListener implements VaultSimpleDialog.ButtonListener {

	/**
	 * Both fields are package-visible and fixed at construction.
	 */
	final AppCompatActivity activity;
	final PremiumManager manager;

	TrialEndingListener(AppCompatActivity activity, PremiumManager manager) {
		this.activity = activity;
		this.manager = manager;
	}

	@Override
	public void onConfirm() {
		LaunchTrackData trackData = new LaunchTrackData(LaunchSource.TRIAL_ENDING_DIALOG);
		LaunchHelper.launch(activity, LaunchType.DIRECT_FEATURE, trackData, UpgradeActivity.class);
	}

	@Override
	public void onCancel() {
		// nothing to do when the dialog is cancelled
	}

	@Override
	public void onToggle(boolean selected) {
		// The toggle's value is ignored, so any toggle, on or off, marks the dialog shown.
		manager.markTrialEndingDialogShown();
	}
}
