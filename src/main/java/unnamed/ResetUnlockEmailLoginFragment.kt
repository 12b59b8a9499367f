/*
 * Lets the user type a password for the email already stored by AuthenticationController while
 * resetting the unlock, or start email verification instead. onViewCreated builds a
 * ForgotPasswordPresenter from an EmailAuth with Reason.RESET_UNLOCK_RESET and the request code
 * 7553, attaches this fragment as its view and forwards both button taps to it. The navigator
 * comes from the parent fragment or the activity, whichever implements
 * ForgotPasswordContract.PresenterFactory. A result for 7553 with RESULT_OK ends the host activity
 * with RESULT_OK.
 */
package unnamed

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.design.button.MaterialButton
import android.support.v7.widget.AppCompatTextView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.velvitra.stash.BaseFragment
import com.velvitra.stash.account.auth.Reason
import com.velvitra.stash.authentication.AuthenticationController
import com.velvitra.stash.widgets.PasswordTextField

class ResetUnlockEmailLoginFragment : BaseFragment(), ForgotPasswordContract.View {

    private lateinit var presenter: ForgotPasswordPresenter

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(
            inflater,
            container,
            savedInstanceState
        )
        return inflater.inflate(R.layout.fragment_reset_unlock_email, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The email comes from the controller for this context, so the fragment needs no
        // arguments.
        val email = AuthenticationController.getInstance().getEmail(mContext)

        presenter = createPresenter(email)
        presenter.attachView(this)

        this.setActionBarTitleRes(R.string.reset_reset)
        // The message shows a masked form of the email, with 3 characters left
        // visible.
        view.findViewById<AppCompatTextView>(ViewIds.msg).text = email.mask(3)
        view.findViewById<PasswordTextField>(ViewIds.passwordField).resetState()
        view.findViewById<MaterialButton>(ViewIds.loginButton).setOnClickListener {
            // The keyboard is hidden with the tapped view's window token before the presenter
            // starts its work.
            DimenUtils.converter.hideKeyboard(mContext, it.windowToken)
            // The password is read at tap time, so the presenter gets the current field text.
            presenter.resetPassword(view.findViewById<PasswordTextField>(ViewIds.passwordField).text)
        }
        view.findViewById<AppCompatTextView>(ViewIds.forgotPasswordBtn).setOnClickListener {
            DimenUtils.converter.hideKeyboard(mContext, it.windowToken)
            presenter.checkEmailVerification()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results with other request codes, and canceled ones, are ignored here.
        if (requestCode == EMAIL_VERIFIED_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            this.activity?.setResult(Activity.RESULT_OK)
            this.activity?.finish()
        }
    }

    override fun showResetSent() {
        showDialogById(0, true)
    }

    override fun showEmailForm() {
        trackScreen()
    }

    /**
     * The request code given to the presenter is the same constant that onActivityResult checks.
     */
    private fun createPresenter(email: String): ForgotPasswordPresenter {
        val presenter = ForgotPasswordPresenter(
            EmailAuth(
                email,
                this,
                Reason.RESET_UNLOCK_RESET
            ),
            EMAIL_VERIFIED_REQUEST_CODE
        )
        presenter.setNavigator(createNavigator(presenter))
        return presenter
    }

    private fun createNavigator(presenter: ForgotPasswordPresenter): ForgotPasswordContract.Navigator {
        // The parent fragment is checked before the activity; with neither implementing the
        // factory, setup throws IllegalArgumentException.
        return when {
            parentFragment is ForgotPasswordContract.PresenterFactory -> (parentFragment as ForgotPasswordContract.PresenterFactory).createPresenter(
                presenter
            )
            activity is ForgotPasswordContract.PresenterFactory -> (activity as ForgotPasswordContract.PresenterFactory).createPresenter(
                presenter
            )
            else -> throw IllegalArgumentException("Parent must implement ForgotPasswordContract.PresenterFactory")
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * Differs from the 7551 used by ResetUnlockMethodFragment, so the two screens' results are
         * told apart.
         */
        private const val EMAIL_VERIFIED_REQUEST_CODE = 7553
    }
}
