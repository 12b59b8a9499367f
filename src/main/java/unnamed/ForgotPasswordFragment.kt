/*
 * Shows the password-reset screen for an email passed in the fragment arguments, with a presenter
 * doing the reset work. The email must be set through newInstance, and onCreateView rejects a
 * missing argument before inflating. In onViewCreated the presenter is built with a tracker and a
 * navigator from the parent fragment or host activity, and attached to this view. It then supplies
 * the masked email shown on screen, and the send button forwards clicks to it. onDestroyView tells
 * the presenter it is done, which relies on presenter having been set in onViewCreated.
 */
package unnamed

import android.os.Bundle
import android.support.design.button.MaterialButton
import android.support.v7.widget.AppCompatTextView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.velvitra.stash.BaseFragment
import unnamed.PasswordResetContracts.PasswordResetNavigator
import unnamed.PasswordResetContracts.PasswordResetNavigatorFactory
import unnamed.PasswordResetContracts.PasswordResetPresenter
import unnamed.PasswordResetContracts.PasswordResetView

class ForgotPasswordFragment : BaseFragment(), PasswordResetView {

    private lateinit var presenter: PasswordResetPresenter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // Failing here means the non-null assertion on the same key in createPresenter does not
        // throw later in onViewCreated.
        if (!hasArgument("arg_email")) {
            throw IllegalArgumentException("Email shouldn't be null")
        }

        return inflater.inflate(R.layout.fragment_forgot_your_password, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setActionBarTitleRes(R.string.login_forgot_your_password)

        presenter = createPresenter()
        presenter.attachView(this)

        view.findViewById<AppCompatTextView>(R.id.emailTextView)
                .text = presenter.getMaskedEmail()

        view.findViewById<MaterialButton>(R.id.sendLinkButton).setOnClickListener { presenter.onResetClicked() }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        presenter.onDone()
    }

    private fun createPresenter(): PasswordResetPresenterImpl {
        val email = arguments?.getString("arg_email")!!
        val tracker = PasswordResetTracker(mContext)
        val presenter = PasswordResetPresenterImpl(email, tracker)
        // The navigator factory receives the presenter itself, so the navigator is set after
        // construction instead of being passed to the constructor.
        presenter.setNavigator(createNavigator(presenter))
        return presenter
    }

    private fun createNavigator(presenter: PasswordResetPresenterImpl): PasswordResetNavigator {
        val parent = parentFragment
        // The parent fragment is checked before the host activity, so it wins when both implement
        // the factory; if neither does, the screen cannot start.
        if (parent is PasswordResetNavigatorFactory) {
            return parent.createNavigator(presenter)
        }

        val host = activity
        if (host is PasswordResetNavigatorFactory) {
            return host.createNavigator(presenter)
        }

        throw IllegalArgumentException("Parent must implement ForgotPasswordContract.NavigatorProvider")
    }

    companion object {
        fun newInstance(email: String): ForgotPasswordFragment {
            val fragment = ForgotPasswordFragment()
            val args = Bundle()
            args.putString("arg_email", email)
            fragment.arguments = args
            return fragment
        }
    }
}
