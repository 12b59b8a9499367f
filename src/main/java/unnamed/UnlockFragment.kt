/*
 * Base for unlock-method fragments. It keeps the UnlockReason in the arguments Bundle, requires it
 * in onCreate and saves it again in onSaveInstanceState. When the attached context is a
 * LoginMethodListener, requestUnlock reports this fragment's unlock method to it.
 */
package unnamed

import android.content.Context
import android.os.Bundle
import com.velvitra.stash.BaseFragment
import com.velvitra.stash.login.LoginController
import com.velvitra.stash.unlock.UnlockReason

abstract class UnlockFragment(private val unlockMethod: LoginController.LoginMethods) : BaseFragment() {

    protected lateinit var loginController: LoginController
    protected lateinit var unlockReason: UnlockReason
    private var listener: LoginMethodListener? = null

    companion object {
        private val ARG_UNLOCK_REASON = "arg_unlock_reason"
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)

        // Contexts that don't implement the listener leave it null, so requestUnlock then does
        // nothing.
        if (context is LoginMethodListener) {
            this.listener = context
        }
        activity?.invalidateOptionsMenu()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        loginController = LoginController(mContext)

        // Saved state is merged into the arguments, so after recreation the reason is found in one
        // place whether it came from putUnlockReason or from onSaveInstanceState.
        if (savedInstanceState != null) {
            if (arguments == null) {
                arguments = Bundle()
            }
            arguments?.putAll(savedInstanceState)
        }

        // putUnlockReason must run before the fragment is created. Otherwise this throws
        // IllegalStateException, and a value of the wrong type throws IllegalArgumentException.
        if (!hasArgument(ARG_UNLOCK_REASON)) {
            throw IllegalStateException("Unlock Reason should not be null")
        }

        if (arguments?.getSerializable(ARG_UNLOCK_REASON)!! !is UnlockReason) {
            throw IllegalArgumentException("Argument should be of type UnlockReason")
        }

        unlockReason = arguments?.getSerializable(ARG_UNLOCK_REASON) as UnlockReason
    }

    override fun onDetach() {
        super.onDetach()

        listener = null
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putSerializable(ARG_UNLOCK_REASON, unlockReason)
        super.onSaveInstanceState(outState)
    }

    protected fun requestUnlock() {
        listener?.onLoginMethodSelected(unlockMethod)
    }

    /**
     * Creates the arguments Bundle if needed, so it can be called right after construction, before
     * the fragment is added.
     */
    fun putUnlockReason(reason: UnlockReason) {
        if (arguments == null) {
            arguments = Bundle()
        }

        arguments?.putSerializable(ARG_UNLOCK_REASON, reason)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
