/*
 * Confirmation dialog shown when an email is already registered, worded differently for the email
 * provider and for social providers. newInstance packs the email and provider into arguments, and
 * onCreate validates them and registers the fragment as its own dialog callback. onAttach requires
 * the target fragment to implement ClickListener. Only the negative button reports back, passing
 * the email and provider; confirm and dismiss do nothing. Button colours are applied in onResume,
 * once the dialog's buttons exist.
 */
package unnamed

import android.content.Context
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import com.velvitra.stash.account.auth.Provider

class ProviderAlertFragment : ConfirmDialogFragment(), ConfirmDialogFragment.DialogCallback {

    /**
     * Filled in onCreate from the arguments; the text getters and onCancel read them, so they must
     * not run before onCreate.
     */
    private lateinit var email: String
    private lateinit var provider: Provider

    private var clickListener: ClickListener? = null

    interface ClickListener {
        fun onClick(email: String, provider: Provider)
    }

    /**
     * Callers must set a target fragment implementing ClickListener before showing this dialog;
     * otherwise attaching throws IllegalStateException.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)

        val target = targetFragment
        if (target is ClickListener) {
            clickListener = target
        } else
            throw IllegalStateException("targetFragment must extend from ClickListener")
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Checked in order: the email must be present and not blank, the provider key must be
        // present, and its value must be a Provider. The first failure throws
        // IllegalArgumentException.
        if (arguments?.containsKey(ARG_EMAIL) != true || arguments?.getString(ARG_EMAIL).isNullOrBlank()) {
            throw IllegalArgumentException("Email should be in bundle")
        } else if (arguments?.containsKey(ARG_PROVIDER) != true) {
            throw IllegalArgumentException("Provider should be in bundle")
        } else if (arguments?.getSerializable(ARG_PROVIDER) !is Provider) {
            throw IllegalArgumentException("Argument should be of type Provider")
        } else {
            email = arguments?.getString(ARG_EMAIL)!!
            provider = arguments?.getSerializable(ARG_PROVIDER) as Provider
        }

        // Registers this fragment through setCallback, so button presses come back to onConfirm,
        // onCancel and onDismissed below.
        attachListener()
    }

    override fun onResume() {
        super.onResume()
        // The dialog is already shown by onResume, so getButton returns its buttons; the cast
        // requires the base class to build a support AlertDialog.
        tintButtons()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDetach() {
        super.onDetach()
        // Cleared so that no click reaches the target fragment after detaching.
        clickListener = null
    }

    override fun getTitle(): String {
        return getString(R.string.account_already_registered_alert_title)
    }

    override fun getMessage(): String {

        var message: String? = null
        // Provider.EMAIL selects the email wording and any other provider the social wording, with
        // the provider's displayName placed into the format.
        if (provider === Provider.EMAIL)
            message = String.format(getString(R.string.account_provider_alert_msg_email), provider.displayName)
        else
            message = String.format(getString(R.string.account_provider_alert_msg_social), provider.displayName)

        return message
    }

    override fun getPositiveText(): String {
        return getString(R.string.account_already_registered_alert_change_email_btn)
    }

    override fun getNegativeText(): String {

        var negative: String? = null
        if (provider === Provider.EMAIL)
            negative = String.format(getString(R.string.account_provider_alert_neg_email), provider.displayName)
        else
            negative = String.format(getString(R.string.account_provider_alert_neg_social), provider.displayName)

        return negative
    }

    override fun onConfirm() {}

    /**
     * The negative button is the only path that calls back, with the email and provider read in
     * onCreate.
     */
    override fun onCancel() {
        clickListener?.onClick(email, provider)
    }

    override fun onDismissed() {}

    private fun attachListener() {
        setCallback(this)
    }

    private fun tintButtons() {
        val dialog = dialog as AlertDialog
        val btnNegative = dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
        btnNegative.setTextColor(ContextCompat.getColor(requireContext(), R.color.red))
        val btnPositive = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
        btnPositive.setTextColor(ContextCompat.getColor(requireContext(), R.color.theme_accent))
    }

    companion object {

        private const val ARG_EMAIL = "arg_email"
        private const val ARG_PROVIDER = "arg_provider"

        /**
         * Use this factory so that onCreate finds both required arguments.
         */
        fun newInstance(email: String, provider: Provider): ProviderAlertFragment {
            val fragment = ProviderAlertFragment()
            val arguments = Bundle()
            arguments.putString(ARG_EMAIL, email)
            arguments.putSerializable(ARG_PROVIDER, provider)
            fragment.arguments = arguments
            return fragment
        }
    }

}
