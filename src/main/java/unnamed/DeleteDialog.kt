/*
 * Shows a confirmation dialog with a checkable local row and a checkable cloud row, and turns the
 * checked rows into a StashFileController.DeleteStrategy. onCreate builds the list, installs the
 * dialog's own callback and keeps selectedOptions in step with the checkmarks. onCreateDialog then
 * puts that list into the alert. On confirm, the flags go to the DeleteStrategyCallback given to
 * newInstance; on cancel, onCancel is forwarded to it.
 */
package unnamed

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.CheckedTextView
import android.widget.ListView
import com.velvitra.stash.fileprovider.StashFileController

class DeleteDialog : ConfirmDialogFragment() {

    /**
     * Set only by newInstance. Every call on it is null-checked, so without a listener, confirm
     * and cancel reach nobody.
     */
    private var listener: DeleteStrategyCallback? = null
    private lateinit var modeList: ListView
    /**
     * Index 0 follows the local row and index 1 the cloud row, matching the order of options in
     * onCreate. Both start unchecked.
     */
    private val selectedOptions = booleanArrayOf(false, false)
    private lateinit var listAdapter: OptionsAdapter

    override fun getMessage(): String? = null

    override fun getTitle(): String = getString(R.string.gallery_delete_alert_title)

    override fun getPositiveText(): String = getString(R.string.gallery_delete_alert_accept_button_text)

    override fun getNegativeText(): String = getString(R.string.gallery_delete_alert_dismiss_button_text)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val options = arrayOf(
            getString(R.string.gallery_delete_alert_option_local),
            getString(R.string.gallery_delete_alert_option_cloud)
        )

        listAdapter = OptionsAdapter(requireContext(), options)
        modeList = ListView(context)
        modeList.choiceMode = ListView.CHOICE_MODE_MULTIPLE
        modeList.adapter = listAdapter
        modeList.divider = null
        modeList.setPadding(16, 26, 16, 18)

        // This callback is the only one the base class ever gets, because the setCallback override
        // below ignores any other.
        setupStrategyCallback()

        // In CHOICE_MODE_MULTIPLE the ListView toggles the row before calling this listener, so
        // isChecked already holds the new state. Clicking the cloud row once sets
        // selectedOptions[1] to true.
        modeList.onItemClickListener = AdapterView.OnItemClickListener { _, view, position, _ ->
            selectedOptions[position] = (view as CheckedTextView).isChecked
        }

    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = getAlertBuilder()
        // modeList already exists here, because the fragment runs onCreate before onCreateDialog.
        builder.setView(modeList)
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }

    private fun setupStrategyCallback() {
        super.setCallback(object : ConfirmDialogFragment.DialogCallback {
            override fun onDismissed() {

            }

            // With nothing selected no strategy is chosen, and the listener gets neither onStrategySelected
            // nor onCancel.
            override fun onConfirm() {
                var delete: StashFileController.DeleteStrategy? = null
                // Checking both rows gives one LOCAL_AND_CLOUD strategy, not two separate calls.
                if (selectedOptions[0] && selectedOptions[1]) {
                    delete = StashFileController.DeleteStrategy.LOCAL_AND_CLOUD
                } else if (selectedOptions[0]) {
                    delete = StashFileController.DeleteStrategy.LOCAL
                } else if (selectedOptions[1]) {
                    delete = StashFileController.DeleteStrategy.CLOUD
                }

                delete?.let { listener?.onStrategySelected(it) }
            }

            override fun onCancel() {
                listener?.onCancel()
            }
        })
    }

    /**
     * Callers cannot replace the callback, so results leave this dialog only through
     * DeleteStrategyCallback.
     */
    override fun setCallback(listener: ConfirmDialogFragment.DialogCallback) {
        // do nothing
    }

    interface DeleteStrategyCallback {
        fun onStrategySelected(strategy: StashFileController.DeleteStrategy)
        fun onCancel()
    }

    /**
     * Uses the platform multiple-choice row. Since isEnabled is always true, every row stays
     * enabled and clickable.
     */
    private inner class OptionsAdapter(
        context: Context,
        options: Array<String>
    ) : ArrayAdapter<String>(context, android.R.layout.simple_list_item_multiple_choice, options) {

        private val isEnabled = true

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val view = super.getView(position, convertView, parent)
            view.isEnabled = isEnabled(position)
            return view
        }

        override fun isEnabled(position: Int): Boolean {
            return isEnabled
        }

        override fun areAllItemsEnabled(): Boolean {
            return true
        }
    }

    companion object {

        fun newInstance(listener: DeleteStrategyCallback): DeleteDialog {
            val dialog = DeleteDialog()
            dialog.listener = listener
            return dialog
        }
    }

}
