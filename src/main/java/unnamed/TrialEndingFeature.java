/*
 * Gallery prompt that, while online, shows the trial-ending dialog with the trial days left and
 * wires its buttons to a TrialEndingListener.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;

import com.velvitra.stash.premium.data.PremiumManager;

public final class TrialEndingFeature implements FeatureGate {

	@Override
	public boolean isEligible(@NonNull Context context) {
		PremiumManager premiumManager = new PremiumManager(context);
		return StashUtils.isNetworkConnected(context) && premiumManager.shouldShowTrialEndingDialog();
	}

	@Override
	public void show(@NonNull AppCompatActivity activity, @NonNull Bundle arguments) {
		// A new PremiumManager is made here, separate from the one in isEligible. The listener
		// keeps it for marking the dialog shown.
		PremiumManager premiumManager = new PremiumManager(activity);
		TrialEndingListener trialEndingListener = new TrialEndingListener(activity, premiumManager);
		TrialEndingDialog trialEndingDialog = TrialEndingDialog.Companion.newInstance(
				premiumManager.getTrialDaysLeft(),
				trialEndingListener
		);
		// Showing after the fragment manager has saved its state would throw, so the dialog is
		// skipped when the activity is inactive or its state is saved.
		if (ActivityExtensionsKt.isActivityActive(activity) && !activity.getSupportFragmentManager().isStateSaved()) {
			trialEndingDialog.show(activity.getSupportFragmentManager(), "gallery_dialog");
		}
	}
}
