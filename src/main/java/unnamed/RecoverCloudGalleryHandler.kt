/*
 * A gate that is always eligible. When shown, it offers cloud account recovery in a snackbar on
 * the activity's window. The provider comes from the arg_cloud_provider argument, and the
 * listener's onRetry opens RecoveryCloudAccountActivity.
 */
package unnamed

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import com.velvitra.stash.cloud.RecoveryCloudAccountActivity
import com.velvitra.stash.cloud.utils.ProviderType

class RecoverCloudGalleryHandler : FeatureGate {

    override fun isEligible(context: Context): Boolean {
        return true
    }

    override fun show(activity: AppCompatActivity, arguments: Bundle) {
        // Both the key and the value's type are checked before the cast below, so a missing or
        // wrong-typed argument only logs and shows nothing.
        if (arguments.containsKey("arg_cloud_provider") &&
            arguments.getSerializable("arg_cloud_provider") is ProviderType
        ) {
            val view = activity.window.decorView
            val type = arguments.getSerializable("arg_cloud_provider") as ProviderType
            SnackbarHelper.show(activity, view, type, CloudAccountRecoveryListener(activity))
        } else {
            Logger.logInfo(TAG, "Argument is null OR is not of type ProviderType")
        }
    }

    companion object {

        private const val TAG = "RecoverCloudGalleryDialog"
    }

    class CloudAccountRecoveryListener internal constructor(private val activity: AppCompatActivity) : SnackbarHelper.ActionListener {

        override fun onRetry() {
            activity.startActivity(Intent(activity, RecoveryCloudAccountActivity::class.java))
        }

        override fun onDismiss() {

        }
    }
}
