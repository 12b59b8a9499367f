/*
 * Runs the sign-up entry screen, where the email, Facebook and Google buttons each hide the
 * keyboard and hand off to a SignUpPresenter. That presenter is built with Facebook and Google
 * auth helpers, a tracker and an item count read from the activity intent, and it receives every
 * activity result as an AuthActivityResult. When the presenter reports that an account exists with
 * some provider, a ProviderAlertFragment is shown. If the fragment manager has already saved its
 * state, the email and provider are parked as activity intent extras and replayed on the next
 * onResume. The alert's choice comes back through onClick and is routed to the matching presenter
 * call.
 */
package unnamed

import android.content.Intent
import android.os.Bundle
import android.support.design.button.MaterialButton
import android.support.v7.widget.AppCompatTextView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.facebook.login.widget.LoginButton
import com.velvitra.stash.BaseFragment
import com.velvitra.stash.account.auth.Provider
import com.velvitra.stash.account.auth.Reason
import com.velvitra.stash.account.auth.google.GoogleAuth
import com.velvitra.stash.widgets.TextField
import java.lang.ref.WeakReference

class EnterEmailFragment : BaseFragment(), ProviderAlertFragment.ClickListener, SignUpContract.View {

    companion object {
        private const val ARG_ITEM_COUNT = "arg_item_count"
        private const val ARG_RETRIEVED_AUTH_EMAIL = "arg_retrieved_auth_email"
        private const val ARG_RETRIEVED_AUTH_PROVIDER = "arg_retrieved_auth_provider"
    }

    /**
     * Set in onViewCreated and used by onResume, onActivityResult and onDestroyView, so those
     * calls assume the view was created first.
     */
    private lateinit var presenter: SignUpPresenter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(2131492976, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setActionBarTitleRes(2131755337)
        // createPresenter looks up the Facebook SDK button with requireView, so it can only run
        // once the view exists; savedInstanceState is passed on to GoogleAuth.
        presenter = createPresenter(savedInstanceState).apply { attachView(this@EnterEmailFragment) }

        requireView().findViewById<MaterialButton>(R.id.emailButton)
            .setOnClickListener {
                hideKeyboard(it)
                // The field's text is read when the button is clicked, not when the view is set
                // up.
                presenter.onEmailEntered(requireView().findViewById<TextField>(R.id.emailField).text)
            }

        requireView().findViewById<MaterialButton>(R.id.facebookButton)
            .setOnClickListener {
                hideKeyboard(it)
                presenter.onFacebookSignIn()
            }

        requireView().findViewById<MaterialButton>(R.id.googleButton)
            .setOnClickListener {
                hideKeyboard(it)
                presenter.onGoogleSignIn()
            }

        // A missing intent extra or a missing activity both give 0, which hides the badge.
        setFileCount(activity?.intent?.getIntExtra(ARG_ITEM_COUNT, 0) ?: 0)
    }

    override fun onResume() {
        super.onResume()
        // Pending alert data is checked after presenter.onBack, so an alert deferred while state
        // was saved appears once the screen is resumed.
        presenter.onBack()
        if (hasPendingAuthResult()) restorePendingAuthResult()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        presenter.onDone()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The request code, result code and intent are bundled into one AuthActivityResult and
        // passed to the presenter unfiltered.
        presenter.handleAuthResult(AuthActivityResult(requestCode, resultCode, data))
    }

    override fun showError() = showDialogById(0, true)

    override fun showLoading() = trackScreen()

    override fun hideLoading() {
        trackScreen()
        requireView().findViewById<TextField>(R.id.emailField).setError(2131755166)
    }

    override fun showDeviceConflict(email: String, provider: Provider) {
        // This fragment is set as the alert's target with request code 999 before the choice of
        // showing or storing is made.
        val alert = ProviderAlertFragment.newInstance(email, provider)
            .also { it.setTargetFragment(this, 999) }

        when {
            // If fragmentManager is null, isStateSaved evaluates to null, the comparison with
            // false fails, and the email and provider are stored instead of shown.
            isActivityUsable() && fragmentManager?.isStateSaved == false ->
                alert.show(fragmentManager, "alert_dialog_tag")
            else -> storeAuthResult(email, provider)
        }
    }

    override fun onClick(email: String, provider: Provider) {
        when (provider) {
            // An EMAIL choice hands the address back to the presenter, while the social providers
            // restart their own sign-in.
            Provider.EMAIL -> presenter.onEmailInvalid(email)
            Provider.FACEBOOK -> presenter.onFacebookSignIn()
            Provider.GOOGLE -> presenter.onGoogleSignIn()
        }
    }

    private fun createPresenter(savedInstanceState: Bundle?): SignUpPresenter {
        val facebookAuth = FacebookAuth(this, WeakReference(requireView().findViewById<LoginButton>(R.id.facebookSdkBtn)), Reason.CREATE_ACCOUNT)
        val googleAuth = GoogleAuth(this, Reason.CREATE_ACCOUNT, savedInstanceState)
        val tracker = SignUpTracker(mContext)
        // Uses the same extra and default as the badge in onViewCreated, so the presenter and the
        // badge start from the same count.
        val fileCount = activity?.intent?.getIntExtra(ARG_ITEM_COUNT, 0) ?: 0
        return SignUpPresenter(facebookAuth, googleAuth, tracker, fileCount).also { it.setNavigator(createNavigator(it)) }
    }

    private fun createNavigator(presenter: SignUpPresenter): SignUpContract.Navigator {
        return when {
            // The parent fragment takes precedence over the activity; if neither is a factory,
            // presenter creation throws.
            parentFragment is SignUpContract.PresenterFactory -> (parentFragment as SignUpContract.PresenterFactory).createPresenter(presenter)
            activity is SignUpContract.PresenterFactory -> (activity as SignUpContract.PresenterFactory).createPresenter(presenter)
            else -> throw IllegalArgumentException("Parent must implement SignUpContract.PresenterFactory")
        }
    }

    private fun setFileCount(count: Int) {
        requireView().findViewById<AppCompatTextView>(R.id.fileCountBadge).apply {
            // A count of 0 hides the badge, while 3 shows "3"; any other value, negative ones
            // included, is shown as text.
            visibility = if (count == 0) View.GONE else View.VISIBLE
            text = count.toString()
        }
    }

    // Keeps the result on the activity intent until the dialog can be shown.
    private fun storeAuthResult(email: String, provider: Provider) {
        activity?.intent?.putExtra(ARG_RETRIEVED_AUTH_EMAIL, email)
        activity?.intent?.putExtra(ARG_RETRIEVED_AUTH_PROVIDER, provider)
    }

    private fun hasPendingAuthResult(): Boolean {
        return activity?.intent?.let {
            // Both extras must be present; having only one of them counts as nothing pending.
            it.hasExtra(ARG_RETRIEVED_AUTH_EMAIL) && it.hasExtra(ARG_RETRIEVED_AUTH_PROVIDER)
        } ?: false
    }

    private fun restorePendingAuthResult() {
        val email = activity?.intent?.getStringExtra(ARG_RETRIEVED_AUTH_EMAIL)
        val provider = activity?.intent?.getSerializableExtra(ARG_RETRIEVED_AUTH_PROVIDER) as Provider?

        activity?.intent?.removeExtra(ARG_RETRIEVED_AUTH_EMAIL)
        activity?.intent?.removeExtra(ARG_RETRIEVED_AUTH_PROVIDER)

        // If either value cannot be read back, the pending alert is dropped without being shown.
        if (email != null && provider != null) {
            showDeviceConflict(email, provider)
        }
    }
}
