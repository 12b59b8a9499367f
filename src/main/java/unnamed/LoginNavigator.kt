/*
 * Performs the login flow's navigation on one AppCompatActivity: auth error dialogs, the
 * forgot-password screen, a device-conflict fragment, and handing a chosen setup flow back to the
 * caller. When the fragment manager has already saved its state, the dialog or fragment is stored
 * as an extra on the activity's intent instead. A later navigateBack call replays one stored item
 * and removes its extra so it is not shown twice.
 */
package unnamed

import android.app.Activity
import android.content.Intent
import android.support.v7.app.AppCompatActivity

import com.velvitra.stash.account.SetupFlow
import com.velvitra.stash.account.auth.AuthError
import com.velvitra.stash.authentication.forgot.ForgotPasswordActivity

class LoginNavigator(private val activity: AppCompatActivity) : ResetPasswordContract.Navigator {

    override fun navigateBack() {
        if (activity.intent.hasExtra(ARG_PENDING_AUTH_ERROR)) {
            // A pending auth error wins: when both extras exist, one call replays only the error
            // and leaves the device conflict for the next call.
            showAuthError(activity.intent.getSerializableExtra(ARG_PENDING_AUTH_ERROR) as AuthError)
            activity.intent.removeExtra(ARG_PENDING_AUTH_ERROR)
        } else if (activity.intent.hasExtra(ARG_PENDING_DEVICE_CONFLICT)) {
            navigateToDeviceConflict(
                DeviceConflictData.fromBundle(
                    activity.intent.getBundleExtra(
                        ARG_PENDING_DEVICE_CONFLICT
                    )
                )
            )
            activity.intent.removeExtra(ARG_PENDING_DEVICE_CONFLICT)
        }
    }

    override fun showAuthError(error: AuthError) {
        // Showing a dialog fragment or committing a transaction after the state is saved throws
        // IllegalStateException, hence the deferral.
        if (activity.supportFragmentManager.isStateSaved) {
            activity.intent.putExtra(ARG_PENDING_AUTH_ERROR, error)
        } else {
            AuthErrorDialog.newInstance(error).show(activity.supportFragmentManager, "alert_dialog_tag")
        }
    }

    override fun navigateToEmail(email: String) {
        ForgotPasswordActivity.start(activity, email)
    }

    companion object {
        private const val ARG_PENDING_AUTH_ERROR = "LoginNavigator_pending_auth_error"
        private const val ARG_PENDING_DEVICE_CONFLICT = "LoginNavigator_pending_device_conflict"
    }

    override fun navigateToDeviceConflict(data: DeviceConflictData) {
        if (activity.supportFragmentManager.isStateSaved) {
            // The data is stored as a Bundle and rebuilt with DeviceConflictData.fromBundle in
            // navigateBack.
            activity.intent.putExtra(ARG_PENDING_DEVICE_CONFLICT, data.toBundle())
        } else {
            // The replace is added to the back stack, so Back returns to the fragment that was in
            // content_frame.
            activity.supportFragmentManager
                .beginTransaction()
                .replace(
                    R.id.content_frame,
                    DeviceConflictFragment.newInstance(data),
                    null
                )
                .addToBackStack(DeviceConflictFragment::class.java.simpleName)
                .commit()
        }
    }

    override fun navigateToSetup(flow: SetupFlow) {
        val data = Intent().apply {
            putExtra(
                "arg_setup_flow_type",
                flow
            )
        }
        // The flow goes back to the caller under "arg_setup_flow_type", and finishing closes this
        // screen.
        activity.setResult(Activity.RESULT_OK, data)
        activity.finish()
    }
}
