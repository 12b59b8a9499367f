/*
 * Gallery prompt that opens PayWallActivity when the network is connected and a trial offer should
 * be shown.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;

import com.velvitra.stash.premium.data.PremiumManager;
import com.velvitra.stash.premium.paywall.PayWallActivity;

public final class PayWallFeature implements FeatureGate {

	@Override
	public boolean isEligible(@NonNull Context context) {
		PremiumManager premiumManager = new PremiumManager(context);
		// An active countdown dismisses the paywall as a side effect and blocks the prompt, before
		// the network or offer state is checked.
		if (premiumManager.isCountdownActive()) {
			premiumManager.dismissPayWall();
			return false;
		}
		return StashUtils.isNetworkConnected(context) && premiumManager.shouldShowTrialOffer();
	}

	@Override
	public void show(@NonNull AppCompatActivity activity, @NonNull Bundle arguments) {
		activity.startActivity(new Intent(activity, PayWallActivity.class));
	}

}
