/*
 * Shows the fingerprint-migration screen and hands its unlock button clicks and activity results
 * to an UnlockPresenterImpl. The presenter's navigator comes from the parent fragment if it
 * implements UnlockContract.NavigatorProvider, or else from the activity. If neither implements
 * it, onViewCreated throws. The presenter is created after the click listener is set, so a click
 * or result that arrives while it is still null is ignored.
 */
package unnamed

import android.content.Intent
import android.os.Bundle
import android.support.design.button.MaterialButton
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.velvitra.stash.BaseFragment

class FingerprintMigrationFragment: BaseFragment() {
    private var presenter: UnlockContract.UnlockPresenter? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_fingerprint_migration, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupUnlockButton()
        // resolveNavigator throws IllegalArgumentException here if neither the parent fragment nor
        // the activity is a NavigatorProvider.
        presenter = UnlockPresenterImpl(resolveNavigator())
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun setupUnlockButton() {
        val buttonSetUnlock = requireView().findViewById<MaterialButton>(R.id.buttonSetUnlockMethod)
        buttonSetUnlock.setOnClickListener {
            // The presenter is read when the click happens, not when the listener is set, so
            // assigning it after setupUnlockButton still works.
            presenter?.onUnlockRequested()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only the request and result codes reach the presenter; the result Intent is not passed
        // on.
        presenter?.onActivityResult(requestCode, resultCode)
    }

    private fun resolveNavigator(): UnlockContract.UnlockNavigator {
        // The parent fragment is checked first, so a nested fragment uses its parent's navigator
        // even if the activity is also a provider.
        return if (parentFragment is UnlockContract.NavigatorProvider) {
            (parentFragment as UnlockContract.NavigatorProvider).getNavigator()
        } else if (activity is UnlockContract.NavigatorProvider) {
            (activity as UnlockContract.NavigatorProvider).getNavigator()
        } else {
            throw IllegalArgumentException("Parent must implement FingerprintMigrationContract.NavigatorProvider")
        }
    }
}
