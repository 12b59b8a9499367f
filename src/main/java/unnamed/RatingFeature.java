/*
 * Gallery prompt that shows the rating dialog once the network is connected and every RatingPolicy
 * condition holds.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;

public final class RatingFeature implements FeatureGate {

	@Override
	public boolean isEligible(@NonNull Context context) {
		// The checks short-circuit in order, so once one fails the later policy checks are not
		// run.
		return StashUtils.isNetworkConnected(context)
				   && !RatingPolicy.isDisplayLimitReached(context)
				   && RatingPolicy.isInstalledForDay(context)
				   && RatingPolicy.isAppOpenReached(context)
				   && RatingPolicy.isUsageCountReached(context)
				   && RatingPolicy.isCooldownOver(context);
	}

	@Override
	public void show(@NonNull AppCompatActivity activity, @NonNull Bundle arguments) {
		// The display is recorded before the activity state check, so it counts even when the
		// dialog is not actually shown.
		RatingPolicy.RatingStorage.recordRatingDisplay(activity);
		RatingDialogFragment ratingDialog = RatingDialogFragment.factory.newInstance(true);
		if (ActivityExtensionsKt.isActivityActive(activity) && !activity.getSupportFragmentManager().isStateSaved()) {
			ratingDialog.show(activity.getSupportFragmentManager(), "gallery_dialog");
		}
	}

}
