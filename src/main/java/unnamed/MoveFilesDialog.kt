/*
 * Shows a bottom-anchored, full-screen dialog that lists move targets for a number of files and
 * reports the user's pick back to a caller. `newInstance` stores the target screen and file count
 * in the arguments and keeps the callback in a field. `onCreate` counts the visible and shared
 * folders, and `onViewCreated` uses those counts to size the list and builds the adapter from the
 * screen's options. The adapter calls back into this dialog, which forwards each choice to the
 * stored listener and dismisses itself.
 */
package unnamed

import android.os.Bundle
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.velvitra.stash.fileprovider.StashFileController
import com.velvitra.stash.gallery.move.MoveFileAdapter
import com.velvitra.stash.gallery.move.Option
import com.velvitra.stash.gallery.move.Screen

class MoveFilesDialog : ConfigurableDialogFragment(), MoveFileAdapter.MoveTargetListener {
    /**
     * Holds the number of visible folders from StashFileController, read in onCreate; with
     * sharedFolderCount it decides whether the list gets a fixed height.
     */
    private var totalFileCount: Int = 0
    private var sharedFolderCount: Int = 0
    private var adapter: MoveFileAdapter? = null

    /**
     * Kept only as a field, not in the arguments bundle; every callback reaches it through `?.`,
     * so a null listener still lets the dialog dismiss.
     */
    private var listener: MoveFileAdapter.MoveTargetListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setFullScreen(true)
        setGravity(Gravity.BOTTOM)
        val appContext = context!!.applicationContext
        val controller = StashFileController.getInstance(appContext)
        totalFileCount = controller.visibleFolders.size
        sharedFolderCount = SharedFolderManager.getInstance(appContext).folders.size
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_file_move, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val title = String.format(resources.getString(R.string.move_files_alert_title), arguments?.getInt("file_count", 0))
        view.findViewById<AppCompatTextView>(R.id.title)!!.text = title

        view.findViewById<RecyclerView>(R.id.recyclerView)!!.setHasFixedSize(true)
        view.findViewById<RecyclerView>(R.id.recyclerView)!!.layoutManager = LinearLayoutManager(context)

        // Give the list a taller area when there are folders to pick from
        if (totalFileCount + sharedFolderCount > 0) {
            val layoutParams = view.findViewById<RecyclerView>(R.id.recyclerView)!!.layoutParams
            // Takes the larger of half the screen height and 192dp; e.g. a 1920px screen where
            // 192dp is 576px gives max(960, 576) = 960px.
            layoutParams.height = Math.max(ScreenUtils.getScreenHeight(activity) / 2, ScreenUtils.dpToPx(context, 192f))
            view.findViewById<RecyclerView>(R.id.recyclerView)!!.layoutParams = layoutParams
        }

        (arguments?.getSerializable("key_screen") as Screen).let {
            adapter = MoveFileAdapter(context!!, it.options)
            adapter?.setListener(this)
            view.findViewById<RecyclerView>(R.id.recyclerView)!!.adapter = adapter
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clears both callback links once the view is gone, so adapter clicks after this point
        // reach neither this dialog nor the caller.
        adapter?.setListener(null)
        listener = null
    }

    override fun onOptionSelected(option: Option) {
        listener?.onOptionSelected(option)
        dismiss()
    }

    override fun onFolderSelected(folder: StashFolder) {
        listener?.onFolderSelected(folder)
        dismiss()
    }

    override fun onSharedFolderSelected(folder: SharedFolder) {
        listener?.onSharedFolderSelected(folder)
        dismiss()
    }

    companion object {

        /**
         * Because fileCount has a default, Java callers also get a newInstance(screen,
         * clickListener) overload; Kotlin callers must name clickListener to skip fileCount.
         */
        @JvmOverloads
        fun newInstance(screen: Screen, fileCount: Int = 1, clickListener: MoveFileAdapter.MoveTargetListener): MoveFilesDialog {
            val fragment = MoveFilesDialog()
            fragment.listener = clickListener
            val bundle = Bundle()
            bundle.putSerializable("key_screen", screen)
            bundle.putInt("file_count", fileCount)
            fragment.arguments = bundle
            return fragment
        }
    }
}
