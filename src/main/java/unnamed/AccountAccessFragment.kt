/*
 * Shows a password screen for one account email, given through newInstance, and hands every user
 * action to an EmailLoginPresenter. onViewCreated builds that presenter from an EmailAuth with
 * Reason.CREATE_ACCOUNT, a tracker and an item count taken from the host activity's intent, then
 * attaches this fragment as its view. The presenter's navigator comes from the parent fragment or
 * the activity, whichever implements ResetPasswordContract.PresenterFactory. onResume and
 * onDestroyView use the lateinit presenter, so they depend on onViewCreated having run first.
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

class AccountAccessFragment : BaseFragment(), ResetPasswordContract.View {

    companion object {
        private const val ARG_EMAIL = "arg_email"
        private const val ARG_ITEM_COUNT = "arg_item_count"

        fun newInstance(email: String): AccountAccessFragment {
            val fragment = AccountAccessFragment()
            fragment.arguments = Bundle().apply {
                putString(ARG_EMAIL, email)
            }
            return fragment
        }
    }

    private lateinit var presenter: EmailLoginPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // createPresenter later reads the email with !!, so a fragment whose arguments lack the
        // key, as when it is not made through newInstance, is stopped here.
        if (!hasArgument(ARG_EMAIL)) throw IllegalArgumentException("Email shouldn't be null")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_account_access, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setActionBarTitleRes(R.string.account_access)
        presenter = createPresenter()
        presenter.attachView(this)
        view.findViewById<MaterialButton>(R.id.accessAccountBtn).setOnClickListener {
            hideKeyboard(it)
            // The password is read when the button is tapped, so the presenter gets whatever is
            // typed at that moment.
            presenter.loginWithPassword(view.findViewById<PasswordTextField>(R.id.passwordField).text)
        }

        view.findViewById<AppCompatTextView>(R.id.forgotPasswordBtn).setOnClickListener {
            hideKeyboard(it)
            presenter.onForgotPasswordClicked()
        }
        // The count comes from the activity intent, not from the fragment arguments, which
        // newInstance never fills with it; no activity or no extra gives 0, which hides the badge.
        updateFileCountBadge(this.activity?.intent?.getIntExtra(ARG_ITEM_COUNT, 0) ?: 0)
    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume, not only the first, so onBackClicked is called each time the
        // screen returns to the foreground.
        presenter.onBackClicked()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        presenter.onDone()
    }

    override fun showError() {
        showDialogById(0, true)
    }

    override fun hideLoading() {
        trackScreen()
    }

    private fun createPresenter(): EmailLoginPresenter {
        val presenter = EmailLoginPresenter(
            EmailAuth(
                arguments?.getString(ARG_EMAIL)!!,
                this,
                Reason.CREATE_ACCOUNT
            ),
            OnboardingLoginTracker(mContext),
            this.activity?.intent?.getIntExtra(ARG_ITEM_COUNT, 0) ?: 0
        )
        presenter.setNavigator(createNavigator(presenter))
        return presenter
    }

    private fun createNavigator(presenter: EmailLoginPresenter): ResetPasswordContract.Navigator {
        // The parent fragment is checked before the activity, so a factory in a nesting fragment
        // wins; with neither, building the presenter throws IllegalArgumentException.
        return when {
            parentFragment is ResetPasswordContract.PresenterFactory -> (parentFragment as ResetPasswordContract.PresenterFactory).createPresenter(
                presenter
            )
            activity is ResetPasswordContract.PresenterFactory -> (activity as ResetPasswordContract.PresenterFactory).createPresenter(
                presenter
            )
            else -> throw IllegalArgumentException("Parent must implement ResetPasswordContract.PresenterFactory")
        }
    }

    private fun updateFileCountBadge(count: Int) {
        // For example, 0 hides the badge and 5 shows it with the text "5"; the text is set even
        // while hidden.
        view!!.findViewById<AppCompatTextView>(R.id.fileCountBadge).visibility =
                if (count == 0) View.GONE else View.VISIBLE
        view!!.findViewById<AppCompatTextView>(R.id.fileCountBadge).text = count.toString()
    }
}
