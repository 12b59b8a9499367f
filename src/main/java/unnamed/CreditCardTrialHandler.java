/*
 * Decides whether to open the credit card trial paywall, and opens it directly as an activity
 * rather than as a dialog. Eligibility needs both a usage count at or above a minimum read from
 * FirebaseSingleton and PremiumManager's own shouldShowCreditCardTrial check. show then records
 * the paywall as shown through markCreditCardPaywallShown.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.velvitra.stash.launch.LaunchSource;
import com.velvitra.stash.launch.LaunchTrackData;
import com.velvitra.stash.launch.LaunchType;
import com.velvitra.stash.premium.activity.CreditCardTrialActivity;
import com.velvitra.stash.premium.data.PremiumManager;

public final class CreditCardTrialHandler implements FeatureGate {

   @Override
   public boolean isEligible( Context context) {
      Intrinsics.checkParameterIsNotNull(context, "context");
      PremiumManager manager = new PremiumManager(context);
      FirebaseSingleton firebaseHelper = FirebaseSingleton.getInstance(context);
      Intrinsics.checkExpressionValueIsNotNull(firebaseHelper, "FirebaseHelper.getInstance(context)");
      // With a minimum of 5, a usage count of 5 passes the first check and 4 does not; because of
      // the short-circuit, the premium check runs only once that passes.
      long threshold = firebaseHelper.getCreditCardTrialMinUsage();
      // Shown once the remote-configured usage threshold is reached.
      return AppUsageHelper.getUsageCount(context) >= threshold && manager.shouldShowCreditCardTrial();
   }

   @Override
   public void show( AppCompatActivity activity,  Bundle arguments) {
      Intrinsics.checkParameterIsNotNull(activity, "activity");
      Intrinsics.checkParameterIsNotNull(arguments, "arguments");
      Context context = (Context)activity;
      Intent intent = LaunchHelper.createIntent(context, LaunchType.DIRECT_FEATURE, new LaunchTrackData(LaunchSource.HOME),
              CreditCardTrialActivity.class);
      // setFlags overwrites every flag already on the intent, so only NEW_TASK remains.
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      activity.startActivity(intent);
      // The shown mark is written right after startActivity, so it is recorded as soon as the
      // launch is requested, whatever the user then does on the paywall.
      new PremiumManager(context).markCreditCardPaywallShown();
   }
}
