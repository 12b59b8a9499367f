/*
 * Gates a recovery prompt on a stored preference flag and, when shown, asks the user through a
 * confirm dialog whether to reconnect a cloud account. isEligible only reads
 * key_cloud_sign_in_required. Both confirm and cancel run clearCloudSignIn, which resets that flag
 * and removes the first registered cloud provider, so the prompt stops qualifying after either
 * answer. Only confirm goes on to open the account recovery screen.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.velvitra.stash.cloud.RecoveryCloudAccountActivity;
import com.velvitra.stash.fileprovider.CloudFileProvider;

public final class CloudRecoveryHandler implements FeatureGate {

   @Override
   public boolean isEligible( Context context) {
      Intrinsics.checkParameterIsNotNull(context, "context");
      return SharedPreferencesHelper.getInstance(context).getBoolean("key_cloud_sign_in_required", false);
   }

   @Override
   public void show( final AppCompatActivity activity,  Bundle arguments) {
      Intrinsics.checkParameterIsNotNull(activity, "activity");
      Intrinsics.checkParameterIsNotNull(arguments, "arguments");
      CloudSyncTexts gallery = new CloudSyncTexts();
      gallery.setCallback((ConfirmDialogFragment.DialogCallback) new ConfirmDialogFragment.DialogCallback() {
         @Override
         public void onConfirm() {
            CloudRecoveryHandler.this.clearCloudSignIn((Context)activity);
            activity.startActivity(new Intent((Context)activity, RecoveryCloudAccountActivity.class));
         }

         @Override
         public void onCancel() {
            CloudRecoveryHandler.this.clearCloudSignIn((Context)activity);
         }

         @Override
         public void onDismissed() {
         }
      });
      // The dialog is shown only while the activity is active; otherwise nothing is shown and the
      // flag stays set, so the gate can qualify again later.
      if (ActivityExtensionsKt.isActivityActive((Activity)activity)) {
         gallery.show(activity.getSupportFragmentManager(), "gallery_dialog");
      }

   }

   private final void clearCloudSignIn( Context context) {
      SharedPreferencesHelper.getInstance(context).putBoolean("key_cloud_sign_in_required", false);
      CloudManager cloudController = CloudManager.getInstance(context);
      Intrinsics.checkExpressionValueIsNotNull(cloudController, "cloudController");
      // Only the first provider is removed; with none registered, resetting the flag is the only
      // effect.
      CloudFileProvider provider = cloudController.getFirstProvider();
      if (provider != null) {
         cloudController.removeProvider(provider);
      }

   }
}
