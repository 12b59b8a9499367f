package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;

public final class RatingFeature implements FeatureGate {

	@Override
	public boolean isEligible(@NonNull Context context) {
		return NetworkUtils.isNetworkConnected(context)
				   && !RatingConditions.hasUserRated(context)
				   && RatingConditions.isInstallOldEnough(context)
				   && RatingConditions.hasEnoughSessions(context)
				   && RatingConditions.hasEnoughFiles(context)
				   && RatingConditions.isIntervalElapsed(context);
	}

	@Override
	public void show(@NonNull AppCompatActivity activity, @NonNull Bundle arguments) {
		// The dialog is marked shown before the activity state check, so it counts as shown even
		// if it is never displayed.
		RatingConditions.Companion.markDialogShown(activity);
		RatingDialog ratingDialog = RatingDialog.Companion.newInstance(true);
		// Showing a fragment after state is saved would throw, so in that case the dialog is
		// skipped silently.
		if (ActivityUtils.isActivityActive(activity) && !activity.getSupportFragmentManager().isStateSaved()) {
			ratingDialog.show(activity.getSupportFragmentManager(), "gallery_dialog");
		}
	}

}
