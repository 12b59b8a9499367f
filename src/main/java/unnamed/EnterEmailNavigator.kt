/*
 * Carries out sign-up navigation on an AppCompatActivity: it opens fragments in content_frame,
 * shows an auth error dialog, or finishes the activity with a setup flow. Each fragment or dialog
 * move first checks whether the fragment manager has saved its state. If it has, the move's
 * argument is parked in the activity intent under a key for that move and nothing else happens.
 * navigateBack later replays one parked move through the same method, which again defers it if
 * state is still saved.
 */
package unnamed

import android.app.Activity
import android.content.Intent
import android.support.v7.app.AppCompatActivity
import com.velvitra.stash.account.SetupFlow
import com.velvitra.stash.account.auth.AuthError

class EnterEmailNavigator(private val activity: AppCompatActivity) : SignUpContract.Navigator {
    companion object {
        /**
         * The keys start with the class name so they stay apart from other extras on the same
         * activity intent.
         */
        private const val PENDING_AUTH_ERROR_KEY = "EnterEmailNavigator_pending_auth_error"
        private const val PENDING_DEVICE_CONFLICT_KEY = "EnterEmailNavigator_pending_device_conflict"
        private const val PENDING_SIGNUP_EMAIL_KEY = "EnterEmailNavigator_pending_signup_email"
        private const val PENDING_LOGIN_EMAIL_KEY = "EnterEmailNavigator_pending_login_email"
        private const val ARG_SETUP_FLOW_TYPE = "arg_setup_flow_type"
    }

    // Replays a navigation that was postponed while the fragment state was saved.
    override fun navigateBack() {
        // Only the first matching key is replayed per call, in the order error, device conflict,
        // sign-up email, login email; if an error and an email are both parked, the email waits
        // for the next call.
        when {
            activity.intent.hasExtra(PENDING_AUTH_ERROR_KEY) -> {
                showAuthError(activity.intent.getSerializableExtra(PENDING_AUTH_ERROR_KEY) as AuthError)
                activity.intent.removeExtra(PENDING_AUTH_ERROR_KEY)
            }
            activity.intent.hasExtra(PENDING_DEVICE_CONFLICT_KEY) -> {
                // Device conflict data is parked as a Bundle by navigateToDeviceConflict and
                // rebuilt here with fromBundle.
                navigateToDeviceConflict(DeviceConflictData.fromBundle(activity.intent.getBundleExtra(PENDING_DEVICE_CONFLICT_KEY)))
                activity.intent.removeExtra(PENDING_DEVICE_CONFLICT_KEY)
            }
            activity.intent.hasExtra(PENDING_SIGNUP_EMAIL_KEY) -> {
                navigateToEmail(activity.intent.getStringExtra(PENDING_SIGNUP_EMAIL_KEY))
                activity.intent.removeExtra(PENDING_SIGNUP_EMAIL_KEY)
            }
            activity.intent.hasExtra(PENDING_LOGIN_EMAIL_KEY) -> {
                showEmailError(activity.intent.getStringExtra(PENDING_LOGIN_EMAIL_KEY))
                activity.intent.removeExtra(PENDING_LOGIN_EMAIL_KEY)
            }
        }
    }

    override fun showAuthError(error: AuthError) {
        // Showing a dialog or committing a transaction after the state has been saved throws
        // IllegalStateException, so the move is deferred instead.
        if (activity.supportFragmentManager.isStateSaved) {
            activity.intent.putExtra(PENDING_AUTH_ERROR_KEY, error)
        } else {
            AuthErrorDialog.newInstance(error).show(activity.supportFragmentManager, "alert_dialog_tag")
        }
    }

    override fun navigateToEmail(email: String) {
        if (activity.supportFragmentManager.isStateSaved) {
            activity.intent.putExtra(PENDING_SIGNUP_EMAIL_KEY, email)
        } else {
            // Replacing the content and adding the transaction to the back stack under the
            // fragment's class name lets back return to the previous screen.
            activity.supportFragmentManager.beginTransaction()
                .replace(R.id.content_frame, SignupFragment.newInstance(email))
                .addToBackStack(SignupFragment::class.java.simpleName)
                .commit()
        }
    }

    override fun showEmailError(email: String) {
        if (activity.supportFragmentManager.isStateSaved) {
            activity.intent.putExtra(PENDING_LOGIN_EMAIL_KEY, email)
        } else {
            activity.supportFragmentManager.beginTransaction()
                .replace(R.id.content_frame, AccountAccessFragment.newInstance(email))
                .addToBackStack(AccountAccessFragment::class.java.simpleName)
                .commit()
        }
    }

    override fun navigateToSetup(flow: SetupFlow) {
        // Unlike the other moves, this one has no state check; it returns RESULT_OK with the flow
        // under ARG_SETUP_FLOW_TYPE and finishes the activity.
        activity.setResult(Activity.RESULT_OK, Intent().apply { putExtra(ARG_SETUP_FLOW_TYPE, flow) })
        activity.finish()
    }

    override fun navigateToDeviceConflict(data: DeviceConflictData) {
        if (activity.supportFragmentManager.isStateSaved) {
            activity.intent.putExtra(PENDING_DEVICE_CONFLICT_KEY, data.toBundle())
        } else {
            activity.supportFragmentManager.beginTransaction()
                .replace(R.id.content_frame, DeviceConflictFragment.newInstance(data))
                .addToBackStack(DeviceConflictFragment::class.java.simpleName)
                .commit()
        }
    }
}
