/*
 * Implements SignInContract.Navigator for a host AppCompatActivity. It swaps fragments in
 * R.id.content_frame, shows dialogs, or finishes the activity with a setup-flow result. When the
 * fragment manager has saved state, the auth error, device-conflict data or login email is put on
 * the activity intent instead. navigateBack later replays that extra and removes it.
 */
package unnamed

import android.app.Activity
import android.content.Intent
import android.support.v7.app.AppCompatActivity
import com.velvitra.stash.account.SetupFlow
import com.velvitra.stash.account.auth.AuthError

class ChooseAccountNavigator(
    private val activity: AppCompatActivity
) : SignInContract.Navigator {

    companion object {
        private const val PENDING_DEVICE_CONFLICT_DATA = "ChooseAccountNavigator_pending_device_conflict"
        private const val PENDING_LOGIN_EMAIL = "ChooseAccountNavigator_pending_login_email"
        private const val ARG_PENDING_AUTH_ERROR = "ChooseAccountNavigator_pending_auth_error"
    }

    /**
     * Replays at most one pending action per call, checked in the order auth error, device
     * conflict, then login email. Any other extras wait for a later call.
     */
    override fun navigateBack() {
        when {
            activity.intent.hasExtra(ARG_PENDING_AUTH_ERROR) -> {
                val error = activity.intent.getSerializableExtra(ARG_PENDING_AUTH_ERROR)
                showAuthError(error as AuthError)
                activity.intent.removeExtra(ARG_PENDING_AUTH_ERROR)
            }
            activity.intent.hasExtra(PENDING_DEVICE_CONFLICT_DATA) -> {
                val data = DeviceConflictData.fromBundle(activity.intent.getBundleExtra(PENDING_DEVICE_CONFLICT_DATA))
                navigateToDeviceConflict(data)
                activity.intent.removeExtra(PENDING_DEVICE_CONFLICT_DATA)
            }
            activity.intent.hasExtra(PENDING_LOGIN_EMAIL) -> {
                val email = activity.intent.getStringExtra(PENDING_LOGIN_EMAIL)
                activity.intent.removeExtra(PENDING_LOGIN_EMAIL)
                if (email != null) navigateToEmail(email)
            }
        }
    }

    override fun showAuthError(error: AuthError) {
        // Checking isStateSaved keeps show() from throwing after onSaveInstanceState. Because
        // AuthError is Serializable, it can be parked in the intent.
        if (activity.supportFragmentManager.isStateSaved) {
            activity.intent.putExtra(ARG_PENDING_AUTH_ERROR, error)
        } else {
            AuthErrorDialog
                .newInstance(error)
                .show(activity.supportFragmentManager, "alert_dialog_tag")
        }
    }

    override fun navigateToEmailSignIn() {
        // The reason dialog is shown only while isActivityActive reports the activity active;
        // otherwise the call does nothing.
        if (ActivityExtensionsKt.isActivityActive(activity)) {
            val reasonFragment = CreateAccountReasonDialog()
            reasonFragment.show(activity.supportFragmentManager, "why_create_account_tag")
        }
    }

    override fun navigateToSignUp() {
        // Adding the transaction to the back stack lets Back pop it to the previous content.
        activity.supportFragmentManager.beginTransaction()
            .replace(R.id.content_frame, EnterEmailFragment(), null)
            .addToBackStack(SignupFragment::class.java.simpleName)
            .commit()
    }

    override fun navigateToEmail(email: String) {
        when {
            activity.supportFragmentManager.isStateSaved -> {
                // The email is stored under PENDING_LOGIN_EMAIL and replayed by navigateBack.
                activity.intent.putExtra(PENDING_LOGIN_EMAIL, email)
            }
            else -> {
                // The back-stack entry is named after AccountAccessFragment's simple name.
                activity.supportFragmentManager.beginTransaction()
                    .replace(R.id.content_frame, AccountAccessFragment.newInstance(email), null)
                    .addToBackStack(AccountAccessFragment::class.java.simpleName)
                    .commit()
            }
        }
    }

    override fun navigateToSetup(flow: SetupFlow) {
        // The flow is returned to the caller under arg_setup_flow_type with RESULT_OK, and finish
        // ends this activity.
        activity.setResult(Activity.RESULT_OK, Intent().apply { putExtra("arg_setup_flow_type", flow) })
        activity.finish()
    }

    override fun navigateToDeviceConflict(data: DeviceConflictData) {
        if (activity.supportFragmentManager.isStateSaved) {
            // The data is stored as a Bundle via toBundle and rebuilt with
            // DeviceConflictData.fromBundle in navigateBack.
            activity.intent.putExtra(PENDING_DEVICE_CONFLICT_DATA, data.toBundle())
        } else {
            activity.supportFragmentManager.beginTransaction()
                .replace(R.id.content_frame, DeviceConflictFragment.newInstance(data), null)
                .addToBackStack(DeviceConflictFragment::class.java.simpleName)
                .commit()
        }
    }
}
