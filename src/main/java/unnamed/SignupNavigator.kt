/*
 * Carries out sign-up navigation for an AppCompatActivity and defers any step it cannot take after
 * the fragment manager has saved its state. Deferred steps are kept as extras on the activity's
 * intent and replayed by navigateBack. A finished sign-up returns RESULT_OK with the SIGNUP flow
 * type and closes the activity.
 */
package unnamed

import android.app.Activity
import android.content.Intent
import android.support.v7.app.AppCompatActivity
import com.velvitra.stash.account.SetupFlow
import com.velvitra.stash.account.auth.AuthError

class SignupNavigator(private val activity: AppCompatActivity) : SignUpContract2.Navigator {
    // Replays an auth error or device conflict that was deferred while the fragment state was saved
    override fun navigateBack() {
        // Only one pending step is replayed per call: an auth error takes precedence, and a stored
        // device conflict waits for a later call.
        if (activity.intent.hasExtra("SignupNavigator_pending_auth_error")) {
            val pendingError = activity.intent.getSerializableExtra("SignupNavigator_pending_auth_error") as AuthError

            showAuthError(pendingError)
            // Removing the extra keeps the same error from being shown again on a later call.
            activity.intent.removeExtra("SignupNavigator_pending_auth_error")

        } else if (activity.intent.hasExtra("SignupNavigator_pending_device_conflict")) {
            val pendingConflict = activity.intent.getBundleExtra("SignupNavigator_pending_device_conflict")

            navigateToAccountSetup(DeviceConflictData.fromBundle(pendingConflict))
            activity.intent.removeExtra("SignupNavigator_pending_device_conflict")
        }
    }

    override fun showAuthError(error: AuthError) {
        // A fragment transaction committed after state is saved throws IllegalStateException, so
        // the error is parked on the intent until navigateBack.
        if (activity.supportFragmentManager.isStateSaved) {
            activity.intent.putExtra("SignupNavigator_pending_auth_error", error)
        } else {
            val dialog = AuthErrorDialog.newInstance(error)
            dialog.show(activity.supportFragmentManager, "alert_dialog_tag")
        }
    }

    override fun navigateToAccountSetup(data: DeviceConflictData) {
        if (activity.supportFragmentManager.isStateSaved) {
            // DeviceConflictData is stored as a Bundle and rebuilt with fromBundle when it is
            // replayed.
            activity.intent.putExtra("SignupNavigator_pending_device_conflict", data.toBundle())

        } else {
            activity.supportFragmentManager.beginTransaction()
                    .replace(R.id.content_frame, DeviceConflictFragment.newInstance(data))
                    .addToBackStack(DeviceConflictFragment::class.java.simpleName)
                    .commit()
        }
    }

    override fun navigateToLogin() {
        val data = Intent()
        data.putExtra("arg_setup_flow_type", SetupFlow.SIGNUP)
        activity.setResult(Activity.RESULT_OK, data)
        activity.finish()
    }

}
