/*
 * Shows the security options list and a fingerprint switch, with SecurityOptionsPresenter holding
 * the logic and calling back through the UnlockView methods. onViewCreated sets up the
 * RecyclerView and builds the presenter from a LoginController, a repository over it, unlock
 * actions from the parent fragment or activity, and a tracker; it then attaches the view. onResume
 * asks the presenter to reload options, which come back through showLoginOptions. Row taps return
 * through onOptionSelected. presenter stays null until onViewCreated, so lifecycle callbacks use
 * safe calls, while the view setters assume a live view.
 */
package unnamed

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.velvitra.stash.appsettings.SettingsController
import com.velvitra.stash.appsettings.security.SecurityOptionsRepository
import com.velvitra.stash.appsettings.security.dialogs.FingerprintConfirmDialog
import com.velvitra.stash.login.LoginController
import com.velvitra.stash.widgets.SwitchCustom
import com.velvitra.stash.widgets.VaultSimpleDialog

class SecurityOptionsFragment : SettingsOptionFragment(SettingsController.SettingsOptions.SECURITY),
        UnlockMethodAdapter.OnLoginOptionClickListener, UnlockContracts.UnlockView {

    /**
     * Nullable, so the safe calls in onResume, onDestroyView, consumesBack and onOptionSelected do
     * nothing while it is unset.
     */
    private var presenter: SecurityOptionsPresenter? = null
    private var adapter: UnlockMethodAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_settings_security_options, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setupRecycler()

        // One LoginController instance is shared by the repository and the presenter, and the same
        // context feeds the tracker.
        val appContext = context!!
        val loginController = LoginController(appContext)
        val securityOptionsRepository = SecurityOptionsRepository(appContext, loginController)
        val unlockActions = createNavigator()
        val unlockMethodTracker = UnlockMethodTracker(appContext)
        val presenter = SecurityOptionsPresenter(
                securityOptionsRepository,
                loginController,
                unlockActions,
                unlockMethodTracker
        )
        this.presenter = presenter
        presenter.attachView(this)

        view.findViewById<SwitchCustom>(R.id.switchFingerprint)
                .setOnCheckedChangeListener { _, isChecked -> this.presenter!!.onToggleChanged(isChecked) }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        presenter?.onDone()
    }

    override fun onResume() {
        super.onResume()
        presenter?.loadOptions()
    }

    /**
     * Reports the back press to the presenter but returns false, so the back press is not treated
     * as consumed here.
     */
    override fun consumesBack(): Boolean {
        presenter?.onNavigateRequested()
        return false
    }

    override fun onOptionSelected(option: SecurityOptionsRepository.SecurityOptions) {
        presenter?.onOptionClicked(option)
    }

    override fun showLoginOptions(availableSecurityOptions: List<SecurityOptionsRepository.SecurityOptions>) {
        // A new adapter is built for every load, replacing the previous list instead of updating
        // it in place.
        this.adapter = UnlockMethodAdapter(availableSecurityOptions, this)
        view!!.findViewById<RecyclerView>(R.id.recyclerSecurityOptions).adapter = adapter
    }

    override fun dismissView() {
        // Redraws the current rows; before the first showLoginOptions the adapter is null and
        // nothing happens.
        adapter?.notifyDataSetChanged()
    }

    override fun showProgress(show: Boolean) {
        // true makes the switch and its description VISIBLE; false removes both with GONE.
        val viewVisibility = if (show) View.VISIBLE else View.GONE
        view!!.findViewById<SwitchCustom>(R.id.switchFingerprint).visibility = viewVisibility
        view!!.findViewById<TextView>(R.id.textFingerprintDescription).visibility = viewVisibility
    }

    override fun showError(enabled: Boolean) {
        view!!.findViewById<SwitchCustom>(R.id.switchFingerprint).isEnabled = enabled
        // When disabled, the warning copies the switch's current visibility, so if
        // showProgress(false) already hid the switch the warning stays GONE too; the order of the
        // two calls matters.
        view!!.findViewById<TextView>(R.id.textFingerprintWarning).visibility =
                if (enabled) View.GONE else view!!.findViewById<SwitchCustom>(R.id.switchFingerprint).visibility
        view!!.findViewById<TextView>(R.id.textFingerprintDescription)
                .setTextColor(ContextCompat.getColor(context!!, if (enabled) R.color.black_87_alpha else R.color.black_38_alpha))
    }

    override fun setCancelable(checked: Boolean) {
        view!!.findViewById<SwitchCustom>(R.id.switchFingerprint).isChecked = checked
    }

    override fun showAlertDialog(listener: ConfirmDialogFragment.DialogCallback) {
        val dialog = UnlockVaultDialog()
        dialog.setCallback(listener)

        // Outside a usable activity the dialog is built and given the callback but never shown.
        if (isActivityUsable()) {
            dialog.show(fragmentManager, "unlock_vault_dialog")
        }
    }

    override fun showFingerprintConfirmDialog(listener: VaultSimpleDialog.ButtonListener) {
        val fingerprintDialog = FingerprintConfirmDialog()
        fingerprintDialog.setDismissListener(listener)

        if (isActivityUsable()) {
            fingerprintDialog.show(fragmentManager, "fingerprint_confirmation_dialog")
        }
    }

    private fun setupRecycler() {
        // The list is vertical through LinearLayoutManager, and fixed size tells RecyclerView that
        // adapter changes do not alter its own size.
        view!!.findViewById<RecyclerView>(R.id.recyclerSecurityOptions).setHasFixedSize(true)
        view!!.findViewById<RecyclerView>(R.id.recyclerSecurityOptions).layoutManager = LinearLayoutManager(context)
    }

    private fun createNavigator(): UnlockContracts.UnlockActions {
        val parent = parentFragment
        // The parent fragment is checked before the activity; if neither provides actions,
        // onViewCreated throws.
        if (parent is UnlockContracts.UnlockActionsProvider) {
            return parent.getActions()
        }

        val host = activity
        if (host is UnlockContracts.UnlockActionsProvider) {
            return host.getActions()
        }

        throw IllegalArgumentException("Parent must implement SecurityOptionsContract.NavigatorProvider")
    }

}
