/*
 * Fingerprint unlock screen. onViewCreated builds a FingerprintPresenter with a login controller,
 * authenticator and intruder camera, attaches this view, and gives the presenter a navigator from
 * the parent fragment or activity. The presenter then drives the screen through the
 * FingerprintView callbacks. The scan is reset on every resume, and the presenter is closed when
 * the view is destroyed.
 */
package unnamed

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.content.res.AppCompatResources
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.velvitra.stash.login.LoginController
import com.velvitra.stash.unlock.fingerprint.FingerprintState
import kotlinx.android.synthetic.main.fragment_fingerprint_unlock.*

class FingerprintUnlockFragment : UnlockFragment(LoginController.LoginMethods.FINGERPRINT), FingerprintView {

    private lateinit var presenter: FingerprintPresenter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_fingerprint_unlock, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        presenter = createPresenter(view)
        presenter.attachView(this)

        // The button label fills the use_unlock_method string with the toolbar text of the
        // presenter's login method.
        useUnlockMethodBtn.text = String.format(getString(R.string.use_unlock_method),
                getString(presenter.getLoginMethod().toolbarText))

        useUnlockMethodBtn.setOnClickListener {
            presenter.onUseFallback()
        }
    }

    override fun onResume() {
        super.onResume()

        // Runs on every resume, including after returning from another screen, so each visit
        // starts a fresh scan.
        presenter.resetScan()
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // onDone is called here, matching the presenter built in onViewCreated, so each view gets
        // its own presenter.
        presenter.onDone()
    }

    override fun onFingerprintSuccess() {
        useUnlockMethodBtn.visibility = View.GONE
    }

    override fun onFingerprintStateChanged(state: FingerprintState) {
        icon.setImageDrawable(AppCompatResources.getDrawable(mContext, state.icon))
        msg.text = getString(state.msg)
        msg.setTextColor(ContextCompat.getColor(mContext, state.msgColor))
    }

    override fun onFingerprintFailed() {
        // Hands control back through UnlockFragment.requestUnlock, which passes FINGERPRINT to the
        // attached listener, if any.
        requestUnlock()
    }

    private fun createPresenter(view: View): FingerprintPresenter {
        val loginController = LoginController(mContext)
        val authenticator = FingerprintAuthenticator(mContext)
        val camera = IntruderCamera(mContext, view)

        return FingerprintPresenter(unlockReason, loginController, authenticator, camera).apply {
            setNavigator(createNavigator(this))
        }
    }

    private fun createNavigator(presenter: FingerprintPresenter): UnlockView {
        // A parent fragment that implements UnlockViewFactory takes priority over the activity. If
        // neither implements it, the fragment throws while its view is being set up.
        if (parentFragment is UnlockViewFactory) {
            return (parentFragment as UnlockViewFactory).createUnlockView(presenter)
        }
        if (activity !is UnlockViewFactory) {
            throw IllegalArgumentException("Parent must implement FingerprintContract.NavigatorProvider")
        }
        return (activity as UnlockViewFactory).createUnlockView(presenter)
    }

}
