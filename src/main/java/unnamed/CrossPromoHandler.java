/*
 * Offers a download prompt to users who have blocked apps, once the notice-shown state is set.
 * Both dialog buttons call markShown, which passes false to setDisabledNoticeShown. isEligible
 * requires isDisabledNoticeShown, so either button updates the state that check reads. Download
 * also opens an external link through an ACTION_VIEW intent.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public final class CrossPromoHandler implements FeatureGate {

   @Override
   public boolean isEligible( Context context) {
      Intrinsics.checkParameterIsNotNull(context, "context");
      AppLockManager manager = AppLockManager.Companion.getInstance(context);
      return manager.hasBlockedApps() && manager.isDisabledNoticeShown(context);
   }

   @Override
   public void show( final AppCompatActivity activity,  Bundle arguments) {
      Intrinsics.checkParameterIsNotNull(activity, "activity");
      Intrinsics.checkParameterIsNotNull(arguments, "arguments");
      final DownloadPromptDialog downloadPromptDialog = DownloadPromptDialog.Companion.newInstance((DownloadPromptDialog.DialogListener)(new DownloadPromptDialog.DialogListener() {
         @Override
         public void onNotNowClicked() {
            CrossPromoHandler.this.markShown((Context)activity);
         }

         @Override
         public void onDownloadClicked() {
            CrossPromoHandler.this.markShown((Context)activity);
            // The link goes out as a plain VIEW intent, so whichever installed app handles the URL
            // receives it.
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setData(Uri.parse("https://app.appsflyer.com/YOUR_APP_ID?pid=MKT_PDMKT&c=CROSS_PROMO_VAULT_APPLOCK"));
            activity.startActivity(intent);
         }
      }));
      // Same active-activity guard as the other gates; when it fails, no dialog appears and
      // markShown never runs.
      if (ActivityExtensionsKt.isActivityActive((Activity)activity)) {
         downloadPromptDialog.show(activity.getSupportFragmentManager(), "gallery_dialog");
      }

   }

   private final void markShown( Context context) {
      AppLockManager.Companion.getInstance(context).setDisabledNoticeShown(context, false);
   }
}
