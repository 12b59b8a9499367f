/*
 * Shows an AuthError in a confirm dialog. newInstance puts the error into the arguments, onCreate
 * reads it back into authError, and the text getters turn its resource ids into strings.
 */
package unnamed

import android.os.Bundle
import com.velvitra.stash.account.auth.AuthError

class AuthErrorDialog : ConfirmDialogFragment() {
    companion object {
        private const val ARG_ERROR = "arg_error"

        /**
         * Use this factory rather than the constructor, because onCreate fails its check when the
         * arguments lack ARG_ERROR.
         */
        fun newInstance(error: AuthError): AuthErrorDialog {
            val dialog = AuthErrorDialog()
            dialog.arguments = Bundle().apply {
                putSerializable(ARG_ERROR, error)
            }
            return dialog
        }
    }

    private lateinit var authError: AuthError

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // After recreation the saved bundle holds the error under the same key, so it is copied
        // into the arguments, creating them if absent, before the checks read them.
        if (savedInstanceState != null && savedInstanceState.containsKey(ARG_ERROR)) {
            if (arguments == null) {
                arguments = Bundle()
            }
            arguments?.putAll(savedInstanceState)
        }

        // A missing key throws IllegalStateException, and a value of another type throws
        // IllegalArgumentException from require.
        check(arguments?.containsKey(ARG_ERROR) == true) {
            "Error argument shouldn't be null"
        }
        require(arguments?.getSerializable(ARG_ERROR)!! is AuthError) { "Argument should be of type AuthError" }

        authError = arguments?.getSerializable(ARG_ERROR)!! as AuthError
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putSerializable(ARG_ERROR, arguments?.getSerializable(ARG_ERROR))
        super.onSaveInstanceState(outState)
    }

    override fun getTitle(): String = getString(authError.title)

    override fun getMessage(): String = getString(authError.msg)

    override fun getPositiveText(): String = getString(authError.positiveBtn)

    /**
     * A negativeBtn of -1 gives an empty string instead of a resource lookup.
     */
    override fun getNegativeText(): String = if (authError.negativeBtn != -1) getString(authError.negativeBtn) else ""

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
