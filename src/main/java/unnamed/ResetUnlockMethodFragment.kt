/*
 * Asks the user to sign in again with the provider recorded by AuthenticationController (email,
 * Facebook or Google) before the unlock is reset. onViewCreated builds a ProviderLoginPresenter
 * from that provider, a FacebookAuth, a GoogleAuth and the request code 7551, attaches this
 * fragment and sends each button tap to it. The presenter picks the form through showEmailForm,
 * showFacebookLogin or showGoogleLogin, each leaving exactly one of the three buttons visible.
 * Results for 7551 end the host activity; every other activity result is wrapped in an
 * AuthActivityResult and passed to the presenter.
 */
package unnamed

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.design.button.MaterialButton
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.facebook.login.widget.LoginButton
import com.velvitra.stash.BaseFragment
import com.velvitra.stash.LogExceptionController
import com.velvitra.stash.account.auth.Reason
import com.velvitra.stash.account.auth.google.GoogleAuth
import com.velvitra.stash.authentication.AuthenticationController
import com.velvitra.stash.login.LoginController

import java.lang.ref.WeakReference

class ResetUnlockMethodFragment : BaseFragment(), LoginContract2.View2 {

    companion object {
        private const val ARG_AUTO_LOGIN = "arg_auto_login"
        /**
         * Only results with this code finish the activity; ResetUnlockEmailLoginFragment uses
         * 7553.
         */
        private const val AUTH_REQUEST_CODE = 7551

        fun newInstance(autoLogin: Boolean): ResetUnlockMethodFragment {
            return ResetUnlockMethodFragment().apply {
                arguments = Bundle().apply { putBoolean(ARG_AUTO_LOGIN, autoLogin) }
            }
        }
    }

    private lateinit var presenter: ProviderLoginPresenter

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_reset_unlock_method, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        presenter =
                createPresenter(
                    savedInstanceState
                )
        presenter.attachView(this)
        // The email button calls onSignUpClicked; the other two start the Facebook or Google
        // login.
        view.findViewById<MaterialButton>(ViewIds.emailBtn).setOnClickListener { presenter.onSignUpClicked() }
        view.findViewById<MaterialButton>(ViewIds.facebookButton).setOnClickListener { presenter.loginWithFacebook() }
        view.findViewById<MaterialButton>(ViewIds.googleBtn).setOnClickListener { presenter.loginWithGoogle() }
        // The auto-login flag fires onContinueClicked once, then is cleared in the arguments, so a
        // recreated view does not start the login again.
        if (arguments?.getBoolean(ARG_AUTO_LOGIN, false) == true) {
            presenter.onContinueClicked()
            arguments?.putBoolean(ARG_AUTO_LOGIN, false)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A non-OK result for this code is ignored and the screen stays open.
        if (requestCode == AUTH_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                this.activity?.setResult(Activity.RESULT_OK)
                this.activity?.finish()
            }
        } else {
            // Any other request code is handed to the presenter, which lets the Facebook and
            // Google helpers see their own results.
            presenter.handleAuthResult(
                AuthActivityResult(
                    requestCode,
                    resultCode,
                    data
                )
            )
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        presenter.onDone()
    }

    override fun hideProgress() {
        showDialogById(0, true)
    }

    override fun showProgress() {
        trackScreen()
    }

    override fun showEmailForm() {
        // Requires a live view, since view!! throws when called after onDestroyView.
        view!!.findViewById<MaterialButton>(ViewIds.emailBtn).visibility = View.VISIBLE
        view!!.findViewById<View>(ViewIds.facebookButton).visibility = View.GONE
        view!!.findViewById<MaterialButton>(ViewIds.googleBtn).visibility = View.GONE
    }

    override fun showFacebookLogin() {
        view!!.findViewById<MaterialButton>(ViewIds.emailBtn).visibility = View.GONE
        view!!.findViewById<MaterialButton>(ViewIds.facebookButton).visibility = View.VISIBLE
        view!!.findViewById<MaterialButton>(ViewIds.googleBtn).visibility = View.GONE
    }

    override fun showGoogleLogin() {
        view!!.findViewById<MaterialButton>(ViewIds.emailBtn).visibility = View.GONE
        view!!.findViewById<MaterialButton>(ViewIds.facebookButton).visibility = View.GONE
        view!!.findViewById<MaterialButton>(ViewIds.googleBtn).visibility = View.VISIBLE
    }

    private fun createPresenter(savedInstanceState: Bundle?): ProviderLoginPresenter {
        // With no recorded provider, it logs whether a non-blank PIN or password is stored, then
        // throws, so the screen cannot open without a provider; for example, PIN "1234" with no
        // password logs true.
        val authProvider = AuthenticationController.getInstance().getProvider(mContext) ?: run {
            val loginController = LoginController(requireContext())
            LogExceptionController.logGalleryOpenUnlockMethod(!loginController.pin.isNullOrBlank() || !loginController.password.isNullOrBlank())
            throw IllegalStateException("Auth method cannot be null")
        }

        val presenter =
            ProviderLoginPresenter(
                authProvider, FacebookAuth(
                    this,
                    WeakReference<LoginButton>(view?.findViewById(ViewIds.facebookSdkBtn)),
                    Reason.RESET_UNLOCK_RESET
                ), GoogleAuth(
                    this,
                    Reason.RESET_UNLOCK_RESET,
                    savedInstanceState
                ), AUTH_REQUEST_CODE
            )
        presenter.setNavigator(createNavigator(presenter))
        return presenter
    }

    private fun createNavigator(presenter: ProviderLoginPresenter): LoginContract2.Navigator {
        // The parent fragment is checked before the activity; if neither implements
        // LoginContract2.PresenterFactory, setup throws IllegalArgumentException.
        return when {
            parentFragment is LoginContract2.PresenterFactory -> (parentFragment as LoginContract2.PresenterFactory).createPresenter(
                presenter
            )
            activity is LoginContract2.PresenterFactory -> (activity as LoginContract2.PresenterFactory).createPresenter(
                presenter
            )
            else -> throw IllegalArgumentException("Parent must implement LoginContract2.PresenterFactory")
        }
    }
}
