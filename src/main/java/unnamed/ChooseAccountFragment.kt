/*
 * Offers email, Facebook and Google sign-in and forwards each click to a SocialSignInPresenter.
 * The presenter is built and attached in onViewCreated and released through onDone in
 * onDestroyView. It gets its navigator from the parent fragment or activity, which must implement
 * SignInContract.PresenterFactory. A device-conflict alert that cannot be shown is parked as
 * extras on the activity intent and replayed in onResume. The scanned-item count from the intent
 * drives a badge and is also passed to the presenter.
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
import java.lang.ref.WeakReference

class ChooseAccountFragment : BaseFragment(), ProviderAlertFragment.ClickListener, SignInContract.View {

    companion object {
        private const val ARG_ITEM_COUNT = "arg_item_count"
        private const val ARG_RETRIEVED_AUTH_EMAIL = "arg_retrieved_auth_email"
        private const val ARG_RETRIEVED_AUTH_PROVIDER = "arg_retrieved_auth_provider"
    }

    private lateinit var presenter: SignInContract.Presenter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(2131492935, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setActionBarTitleRes(2131755165)
        // The presenter is created here because createPresenter finds the Facebook LoginButton
        // through requireView, which needs the inflated view.
        presenter = createPresenter(savedInstanceState)
        presenter.attachView(this)

        requireView().findViewById<MaterialButton>(R.id.emailButton).setOnClickListener {
            hideKeyboard(it)
            presenter.onSignUp()
        }

        requireView().findViewById<MaterialButton>(R.id.facebookButton).setOnClickListener {
            hideKeyboard(it)
            presenter.onFacebookSignIn()
        }

        requireView().findViewById<MaterialButton>(R.id.googleButton).setOnClickListener {
            hideKeyboard(it)
            presenter.onGoogleSignIn()
        }

        requireView().findViewById<AppCompatTextView>(R.id.whyCreateAccount).setOnClickListener {
            hideKeyboard(it)
            presenter.onEmailSignIn()
        }

        // A missing activity, intent or extra yields 0, which hides the badge in setFileCount.
        val totalScannedItems = activity?.intent?.getIntExtra(ARG_ITEM_COUNT, 0) ?: 0
        setFileCount(totalScannedItems)
    }

    override fun onResume() {
        super.onResume()
        presenter.onBack()
        // A conflict that showDeviceConflict parked while state was saved is shown here, once the
        // fragment is resumed.
        if (hasPendingAuthResult()) {
            handlePendingAuthResult()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        presenter.onDone()
    }

    /**
     * Every result is wrapped and passed on without filtering on requestCode or resultCode.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        presenter.handleAuthResult(AuthActivityResult(requestCode, resultCode, data))
    }

    override fun hideLoading() {
        showDialogById(0, true)
    }

    override fun showLoading() {
        trackScreen()
    }

    override fun showDeviceConflict(email: String, provider: Provider) {
        val alertFragment = ProviderAlertFragment.newInstance(email, provider).apply {
            setTargetFragment(this@ChooseAccountFragment, 999)
        }
        // A null fragmentManager also takes this branch, since `!= false` is true for null. In
        // that case, or after state is saved, the conflict goes into the intent, because show()
        // would throw IllegalStateException.
        if (!isActivityUsable() || fragmentManager?.isStateSaved != false) {
            storeAuthResult(email, provider)
        } else {
            alertFragment.show(fragmentManager, "alert_dialog_tag")
        }
    }

    /**
     * Called back from the alert: email continues with the given address, and the social providers
     * restart their sign-in. Any other provider is ignored.
     */
    override fun onClick(email: String, provider: Provider) {
        when (provider) {
            Provider.EMAIL -> presenter.onEmailEntered(email)
            Provider.GOOGLE -> presenter.onGoogleSignIn()
            Provider.FACEBOOK -> presenter.onFacebookSignIn()
            else -> Unit
        }
    }

    /**
     * Both auth helpers use Reason.CREATE_ACCOUNT. The Facebook button is held through a
     * WeakReference, and GoogleAuth receives savedState.
     */
    private fun createPresenter(savedState: Bundle?): SignInContract.Presenter {
        return SocialSignInPresenter(
            FacebookAuth(
                this,
                WeakReference(requireView().findViewById<LoginButton>(R.id.facebookSdkBtn)),
                Reason.CREATE_ACCOUNT
            ),
            GoogleAuth(
                this,
                Reason.CREATE_ACCOUNT,
                savedState
            ),
            SocialOnboardingTracker(requireContext()),
            activity?.intent?.getIntExtra(ARG_ITEM_COUNT, 0) ?: 0
        ).apply {
            setNavigator(createNavigator(this))
        }
    }

    /**
     * The parent fragment is checked before the activity. If neither implements the factory, an
     * IllegalArgumentException ends view creation.
     */
    private fun createNavigator(presenter: SocialSignInPresenter): SignInContract.Navigator {
        return when {
            parentFragment is SignInContract.PresenterFactory ->
                (parentFragment as SignInContract.PresenterFactory).createPresenter(presenter)
            activity is SignInContract.PresenterFactory ->
                (activity as SignInContract.PresenterFactory).createPresenter(presenter)
            else ->
                throw IllegalArgumentException("Parent must implement SignInContract.PresenterFactory")
        }
    }

    /**
     * For example, 0 hides the badge and sets its text to "0", while 12 shows it with "12".
     */
    private fun setFileCount(totalScannedItems: Int) {
        requireView().findViewById<AppCompatTextView>(R.id.fileCountBadge).apply {
            visibility = if (totalScannedItems == 0) View.GONE else View.VISIBLE
        }
        requireView().findViewById<AppCompatTextView>(R.id.fileCountBadge).text = "" + totalScannedItems
    }

    private fun storeAuthResult(email: String, provider: Provider) {
        activity?.intent?.putExtra(ARG_RETRIEVED_AUTH_EMAIL, email)
        activity?.intent?.putExtra(ARG_RETRIEVED_AUTH_PROVIDER, provider)
    }

    /**
     * Both extras must exist, and a missing activity or intent gives false.
     */
    private fun hasPendingAuthResult(): Boolean {
        return activity?.intent?.hasExtra(ARG_RETRIEVED_AUTH_EMAIL) ?: false
                && activity?.intent?.hasExtra(ARG_RETRIEVED_AUTH_PROVIDER) ?: false
    }

    private fun handlePendingAuthResult() {
        // Both values are read, then both extras are removed before showing, so each parked
        // conflict is replayed once. If state is saved again, showDeviceConflict parks it anew.
        val email: String? = activity?.intent?.getStringExtra(ARG_RETRIEVED_AUTH_EMAIL)
        val provider: Provider? = activity?.intent?.getSerializableExtra(ARG_RETRIEVED_AUTH_PROVIDER) as Provider?

        activity?.intent?.removeExtra(ARG_RETRIEVED_AUTH_EMAIL)
        activity?.intent?.removeExtra(ARG_RETRIEVED_AUTH_PROVIDER)

        if (email != null && provider != null) {
            showDeviceConflict(email, provider)
        }
    }

}
