package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;

import com.velvitra.stash.premium.activity.trial.WelcomeGiftActivity;
import com.velvitra.stash.premium.data.PremiumManager;

/** The welcome gift of a trial that has just started: shown once. */
public final class WelcomeTrialFeature implements FeatureGate {

	@Override
	public boolean isEligible(@NonNull Context context) {
		return new PremiumManager(context).shouldShowWelcomeTrial();
	}

	@Override
	public void show(@NonNull AppCompatActivity activity, @NonNull Bundle arguments) {
		// Marked shown before the gift screen starts, so the gallery's next start shows no gift,
		// as SignUpWithEmailTest checks.
		new PremiumManager(activity).markWelcomeTrialShown();
		activity.startActivity(new Intent(activity, WelcomeGiftActivity.class));
	}

}
