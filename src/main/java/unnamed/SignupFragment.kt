/*
 * Shows the account-creation screen for an email passed through newInstance, with SignUpPresenter2
 * handling validation and sign-up. In onViewCreated the presenter is built from an EmailAuth for
 * that email with reason CREATE_ACCOUNT, a tracker and an item count read from the activity
 * intent. It is then given a navigator from the parent fragment or activity and attached. The
 * create button sends both password fields to signUp, and the presenter answers through
 * showInvalidPassword and showPasswordMismatch. The same intent count also drives the file-count
 * badge.
 */
package unnamed

import android.os.Bundle
import android.support.design.button.MaterialButton
import android.support.v7.widget.AppCompatTextView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.velvitra.stash.BaseFragment
import com.velvitra.stash.account.auth.Reason
import com.velvitra.stash.widgets.PasswordTextField

class SignupFragment : BaseFragment(), SignUpContract2.View2 {

    private lateinit var presenter: SignUpPresenter2

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_signup_noemail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setActionBarTitleRes(R.string.signup_title)

        presenter = createPresenter()
        presenter.attachView(this)

        view.findViewById<MaterialButton>(R.id.createAccountButton)
                .setOnClickListener {
                    // Calls onFocusLost on both fields and hides the keyboard before the presenter
                    // runs, so any error the presenter sets in response is applied after this
                    // step.
                    clearPasswordFields()
                    DimenUtils.converter.hideKeyboard(mContext, view.findViewById<AppCompatTextView>(R.id.msg).windowToken)

                    presenter.signUp(
                            view.findViewById<PasswordTextField>(R.id.passwordField).getText(),
                            view.findViewById<PasswordTextField>(R.id.passwordConfirmField).getText()
                    )
                }

        // A missing extra or a missing activity both give 0, which hides the badge.
        val count = activity?.intent?.getIntExtra("arg_item_count", 0) ?: 0
        showFileCount(count)

    }


    override fun onResume() {
        super.onResume()
        presenter.onBackClicked()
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

    override fun showInvalidPassword() {
        // An invalid password marks the first field, while showPasswordMismatch marks the confirm
        // field.
        view!!.findViewById<PasswordTextField>(R.id.passwordField)
                .setError(R.string.password_min_10_characters_error)
    }

    override fun showPasswordMismatch() {
        view!!.findViewById<PasswordTextField>(R.id.passwordConfirmField)
                .setError(R.string.password_mismatch_error)
    }

    private fun clearPasswordFields() {
        view!!.findViewById<PasswordTextField>(R.id.passwordField).onFocusLost()
        view!!.findViewById<PasswordTextField>(R.id.passwordConfirmField).onFocusLost()
    }

    private fun createPresenter(): SignUpPresenter2 {
        // The !! throws when the fragment was not created through newInstance; unlike
        // ForgotPasswordFragment, nothing checks the argument earlier.
        val email = arguments?.getString("arg_email")!!
        val emailAuth = EmailAuth(
                email,
                this,
                Reason.CREATE_ACCOUNT
        )

        val tracker = SignUpTracker2(mContext)
        // This is the same read as in onViewCreated, so the badge and the presenter see one value;
        // an intent carrying 3 shows "3" and gives the presenter 3.
        val count = activity?.intent?.getIntExtra("arg_item_count", 0) ?: 0
        val presenter = SignUpPresenter2(emailAuth, tracker, count)
        presenter.setNavigator(createNavigator(presenter))
        return presenter
    }

    private fun createNavigator(presenter: SignUpPresenter2): SignUpContract2.Navigator {
        val parent = parentFragment
        // The factory method is named createPresenter but returns the navigator. The parent
        // fragment is checked before the activity, and if neither implements the factory,
        // onViewCreated throws.
        if (parent is SignUpContract2.PresenterFactory) {
            return parent.createPresenter(presenter)
        }

        val host = activity
        if (host is SignUpContract2.PresenterFactory) {
            return host.createPresenter(presenter)
        }

        throw IllegalArgumentException("Parent must implement SignupContract.NavigatorProvider")
    }

    private fun showFileCount(fileCount: Int) {
        // The badge is GONE only at exactly 0; any other value, negatives included, is shown. For
        // example, 5 makes it visible with the text "5".
        view!!.findViewById<AppCompatTextView>(R.id.fileCountBadge)
                .visibility = if (fileCount == 0) View.GONE else View.VISIBLE
        view!!.findViewById<AppCompatTextView>(R.id.fileCountBadge)
                .text = fileCount.toString()
    }

    companion object {
        fun newInstance(email: String): SignupFragment {
            val fragment = SignupFragment()
            val args = Bundle()
            args.putString("arg_email", email)
            fragment.arguments = args
            return fragment
        }
    }
}
