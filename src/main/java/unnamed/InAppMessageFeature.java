/*
 * Gallery prompt that is always eligible. When shown, it only logs a gallery_in_app_msg analytics
 * event through the application context and displays no UI.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;

public final class InAppMessageFeature implements FeatureGate {

	@Override
	public boolean isEligible(@NonNull Context context) {
		return true;
	}

	@Override
	public void show(@NonNull AppCompatActivity activity, @NonNull Bundle arguments) {
		AnalyticsEvent inAppMessageEvent = new AnalyticsEvent(new String[]{"gallery_in_app_msg"});
		Analytics.getInstance(activity.getApplicationContext()).logEvent(inAppMessageEvent);
	}

}
