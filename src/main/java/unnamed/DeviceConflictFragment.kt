/*
 * Shows a device name taken from its arguments and offers two buttons: confirm, which sends the
 * stored sign-up values to a LoginPresenter, and cancel, which wipes the app's local data.
 * newInstance packs a DeviceConflictData into the arguments bundle, and every later read comes
 * from that bundle rather than from fields. The presenter is built and attached in onViewCreated,
 * gets its navigator from the parent fragment or the activity, and is released in onDestroyView. A
 * login error opens a dialog whose dismissal leads to the same data wipe as cancel.
 */
package unnamed

import android.app.ActivityManager
import android.content.Context
import android.os.Bundle
import android.support.design.button.MaterialButton
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.AppCompatTextView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.velvitra.stash.BaseFragment

class DeviceConflictFragment : BaseFragment(), LoginContract.View {

    companion object {
        private const val ARG_DEVICE_NAME = "arg_device_name"
        private const val ARG_EMAIL2 = "arg_email"
        private const val ARG_HASH = "arg_hash"
        private const val ARG_UUID = "arg_uuid"
        private const val ARG_TOKEN = "arg_token"
        private const val ARG_PROVIDER_ID = "arg_provider_id"

        /**
         * Each DeviceConflictData field is copied under its own key, so the values travel with the
         * fragment's arguments and can be read again after the fragment is recreated.
         */
        fun newInstance(conflictData: DeviceConflictData): DeviceConflictFragment {
            val bundle = Bundle().apply {
                putString(ARG_DEVICE_NAME, conflictData.deviceName)
                putString(ARG_EMAIL2, conflictData.email)
                putString(ARG_HASH, conflictData.hash)
                putString(ARG_UUID, conflictData.uuid)
                putString(ARG_TOKEN, conflictData.pushToken)
                putString(ARG_PROVIDER_ID, conflictData.providerId)
            }
            return DeviceConflictFragment().apply { arguments = bundle }
        }
    }

    /**
     * Assigned only in onViewCreated, so onDestroyView and both click handlers depend on that
     * method having run first.
     */
    private lateinit var presenter: LoginPresenter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(2131492962, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupActionBar()

        // The presenter is attached before any button gets a listener, so a click always finds an
        // initialised presenter.
        presenter = createPresenter().apply { attachView(this@DeviceConflictFragment) }

        requireView().findViewById<AppCompatTextView>(R.id.deviceName).text =
            arguments?.getString(ARG_DEVICE_NAME)

        requireView().findViewById<MaterialButton>(R.id.confirmBtn)
            .setOnClickListener { onConfirmClick() }

        requireView().findViewById<MaterialButton>(R.id.cancelBtn)
            .setOnClickListener { onCancelClick() }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with attachView in onViewCreated, ending the presenter's link to this view.
        presenter.onDone()
    }

    override fun showLoading() = showDialogById(0, true)

    override fun hideLoading() = trackScreen()

    /**
     * The dialog's confirm and cancel callbacks do nothing, so only its dismissal reaches
     * onCancelClick and clears the app data.
     */
    override fun showLoginError() = showConfirmDialog()

    private fun createPresenter(): LoginPresenter {
        return LoginPresenter().apply { setNavigator(createNavigator(this)) }
    }

    /**
     * The parent fragment is checked before the activity, so a factory parent fragment wins even
     * when the activity is also a factory; with neither, view setup fails with
     * IllegalArgumentException.
     */
    private fun createNavigator(presenter: LoginPresenter): LoginContract.Navigator {
        return when {
            parentFragment is LoginContract.PresenterFactory ->
                (parentFragment as LoginContract.PresenterFactory).createPresenter(presenter)
            activity is LoginContract.PresenterFactory ->
                (activity as LoginContract.PresenterFactory).createPresenter(presenter)
            else -> throw IllegalArgumentException("Parent must implement LoginContract.PresenterFactory")
        }
    }

    private fun setupActionBar() {
        val activity = activity
        if (activity is AppCompatActivity) {
            activity.supportActionBar?.apply {
                setTitle(2131755282)
                setDisplayHomeAsUpEnabled(false)
                setHomeButtonEnabled(false)
            }
        }
    }

    /**
     * The values are read from the arguments at click time, and any key that is absent is passed
     * on as null.
     */
    private fun submitConflictResolution() {
        presenter.signUp(
            arguments?.getString(ARG_EMAIL2),
            arguments?.getString(ARG_HASH),
            arguments?.getString(ARG_UUID),
            arguments?.getString(ARG_TOKEN),
            arguments?.getString(ARG_PROVIDER_ID)
        )
    }

    private fun showConfirmDialog() {
        ErrorCodeDialog().apply {
            setCallback(object : ConfirmDialogFragment.DialogCallback {
                override fun onConfirm() {}

                override fun onCancel() {}

                override fun onDismissed() {
                    onCancelClick()
                }
            })
            show(this@DeviceConflictFragment.fragmentManager, "alert_dialog_tag")
        }
    }

    // Wipes all local data of the app.
    private fun clearAppData() {
        (activity?.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).clearApplicationUserData()
    }

    private fun onConfirmClick() {
        submitConflictResolution()
    }

    private fun onCancelClick() {
        // Cancel does not pop the back stack or navigate; it goes straight to the data wipe.
        clearAppData()
    }
}
