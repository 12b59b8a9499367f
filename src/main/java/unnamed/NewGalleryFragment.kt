/*
 * Runs the gallery screen as the view side of a presenter. It forwards presenter requests to a
 * GalleryFilesViewer child, the host activity and a set of dialogs. `onViewCreated` builds the
 * presenter, attaches this view and hands the presenter to the files viewer. It also wires the
 * selection bottom bar and creates a ScreenModeController on the activity's toolbar. Switching
 * between GALLERY_NORMAL and GALLERY_SELECTION changes the filters, the title, the bottom bar, the
 * activity navigation and which menu is inflated. Every dialog it shows is added to `dialogs`, and
 * the visible ones are dismissed in `onDestroyView`, just before the presenter's `onDone`. The
 * presenter's `onStart` runs on every resume.
 */
package unnamed

import unnamed.MenuExtensionsKt.tintMenuIcons
import android.content.Context
import android.os.Bundle
import android.support.design.widget.BottomNavigationView
import android.support.v4.app.DialogFragment
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import com.velvitra.stash.BaseActivity
import com.velvitra.stash.BaseFragment
import com.velvitra.stash.analytics.trackers.GalleryTrackerHelper
import com.velvitra.stash.data.StashItemInfo
import com.velvitra.stash.fileprovider.FileProvider
import com.velvitra.stash.fileprovider.StashFileController
import com.velvitra.stash.gallery.DecryptDeleteErrorDialog
import com.velvitra.stash.gallery.core.GalleryAdapter
import com.velvitra.stash.gallery.core.LayoutGallery
import com.velvitra.stash.gallery.dialogs.filter.Filters
import com.velvitra.stash.gallery.fragments.NameFolderAlertFragment
import com.velvitra.stash.gallery.fragments.newGallery.FilesViewerContract
import com.velvitra.stash.gallery.fragments.newGallery.GalleryFilesViewer
import com.velvitra.stash.gallery.fragments.newGallery.NewGalleryContract
import com.velvitra.stash.gallery.gallerycarousel.GalleryViewerActivity
import com.velvitra.stash.gallery.move.MoveFileAdapter
import com.velvitra.stash.gallery.move.Screen
import com.velvitra.stash.gallery.folder.FolderActivity
import com.velvitra.stash.share.activity.SharedFolderActivity
import com.velvitra.stash.util.PermissionHelper
import com.velvitra.stash.util.ScreenMode
import com.velvitra.stash.util.ToolbarScreen

class NewGalleryFragment : GalleryFragment(), FilesViewerContract.FilesView, NewGalleryContract.NewGalleryView, ScreenModeController.OnModeChangeListener, FilterListener {
    /**
     * Set only when the host context implements GalleryView; onViewCreated dereferences it with
     * !!, so the hosting activity must implement that interface.
     */
    private var activityListener: GalleryView? = null
    private var presenter: NewGalleryContract.NewGalleryPresenter? = null
    /**
     * Collects every dialog this fragment shows, so onDestroyView can close any that are still
     * visible.
     */
    private val dialogs = ArrayList<DialogFragment>()
    private var toolbarController: ScreenModeController? = null
    /**
     * Used both as the tag for the loading dialog and as the screen name tracked in hideLoading.
     */
    private val allFilesKey = "new_gallery_all_files"

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is GalleryView) {
            activityListener = context
        }
    }

    override fun onResume() {
        super.onResume()
        presenter?.onStart()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity ?: return
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_gallery_new, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Builds a new presenter each time the view is created, so the tracking call inside
        // createPresenter also runs again each time.
        presenter = createPresenter()
        presenter?.attachView(this)
        view.findViewById<GalleryFilesViewer>(R.id.galleryFilesViewer).attachPresenter(presenter as FilesViewerContract.FilesPresenter?)
        setupBottomNavigation()
        // Created last, after the presenter and the bottom bar, because onCreateOptionsMenu and
        // isSelectionMode read this controller.
        toolbarController = ScreenModeController(activityListener!!.toolbar, ToolbarScreen.GALLERY, this)
    }

    /**
     * Builds the presenter's dependencies. The filter repository combines the pin controller with
     * the shared preferences, and the same storage, prefs and pin controller instances are also
     * passed to GalleryPresenter directly. Before returning, it records an ALL_FILES data
     * selection with the tracker.
     */
    private fun createPresenter(): GalleryPresenter {
        val pinController = FakePinController(context)
        val storage = StashFileController.getInstance(context)
        val prefs = SharedPreferencesHelper.getInstance(context)
        val filterRepository = FilterRepository(pinController, prefs)
        val temp = GalleryPresenter2(requireContext(), storage)
        val gtk = GalleryTrackerHelper.getInstance()
        gtk.trackDataSelection(GalleryAdapter.DATA.ALL_FILES, false, false)
        val sharedFolderAdapter = SharedFolderManager.getInstance(context)

        return GalleryPresenter(storage, prefs, temp, pinController, filterRepository, gtk, sharedFolderAdapter, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        for (dialog in dialogs) {
            if (dialog.isVisible) {
                // Uses dismissAllowingStateLoss because the view can be torn down after the
                // fragment state was saved, when a plain dismiss would throw.
                dialog.dismissAllowingStateLoss()
            }
        }
        presenter?.onDone()
    }

    override fun onDetach() {
        super.onDetach()
        activityListener = null
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        // The gallery menu is inflated only in normal mode, so selection mode shows no gallery
        // actions, while icon tinting runs in both modes; the !! needs onViewCreated to have
        // created the controller.
        if (toolbarController!!.mode == ScreenMode.GALLERY_NORMAL
                && inflater != null) {
            inflater.inflate(R.menu.menu_gallery, menu)
        }
        if (menu != null) {
            tintMenuIcons(menu, ContextCompat.getColor(requireContext(), R.color.white_95))
        }
    }

    override fun consumesBack(): Boolean {
        // The presenter's hasMoreItems decides whether back is consumed; super decides only when
        // no presenter exists.
        return presenter?.hasMoreItems() ?: super.consumesBack()
    }

    /**
     * Undoes every change of enterSelectionMode: the filters, the gallery title, the hidden bottom
     * bar and the activity navigation.
     */
    private fun exitSelectionMode() {
        toolbarController?.setMode(ScreenMode.GALLERY_NORMAL)
        requireView().findViewById<GalleryFilesViewer>(R.id.galleryFilesViewer).setFiltersVisible(true)
        setActionBarTitleRes(R.string.gallery)
        requireView().findViewById<BottomNavigationView>(R.id.bottomNavigationSelection).visibility = View.GONE
        activityListener?.setNavigationVisible(true)
    }

    private fun enterSelectionMode() {
        toolbarController?.setMode(ScreenMode.GALLERY_SELECTION)
        requireView().findViewById<GalleryFilesViewer>(R.id.galleryFilesViewer).setFiltersVisible(false)
        setActionBarTitle("")
        requireView().findViewById<BottomNavigationView>(R.id.bottomNavigationSelection).visibility = View.VISIBLE
        activityListener?.setNavigationVisible(false)
    }

    override fun isSelectionMode(): Boolean {
        // Returns false before onViewCreated, when the controller is still null.
        return toolbarController?.mode == ScreenMode.GALLERY_SELECTION
    }

    override fun onModeChanged(mode: ScreenMode) {
        // Refreshing makes onCreateOptionsMenu run again, so the menu follows the new mode; the
        // activity is then told whether selection mode is on.
        refreshOptionsMenu()
        (mode == ScreenMode.GALLERY_SELECTION).let { activityListener?.setSelectionMode(it) }
    }

    override fun showFilesState(listener: FilterListener) {
        val filterDialog = FilterDialog.COMPANION.newInstance(listener)
        if (isActivityUsable) {
            dialogs.add(filterDialog)
            // Sets this fragment as the target so the filter dialog can reach it as well as the
            // listener passed in.
            filterDialog.setTargetFragment(this, 0)
            filterDialog.show(fragmentManager, "dialog_show_view_tools")
        }
    }

    /**
     * The `as?` cast yields null when the presenter is not a FilesViewerPresenter2, and then
     * nothing is reloaded.
     */
    override fun onApply() { (presenter as? FilesViewerPresenter2)?.reloadItems() }

    override fun onDismiss() {}

    override fun setRefreshing(show: Boolean) {
        if (show) {
            enterSelectionMode()
            activityListener?.setMenuEnabled(false)
        } else {
            exitSelectionMode()
            activityListener?.setMenuEnabled(true)
        }
    }

    override fun showViewerError(error: FilesViewerContract.FilesViewerError) {
        if (isActivityUsable) {
            // All three errors are checked only while the activity is usable; the two dialog cases
            // share the "fragment_alert" tag.
            when (error) {
                FilesViewerContract.FilesViewerError.ITEM_NOT_SYNCED -> Toast.makeText(requireContext(), R.string.item_not_synced, Toast.LENGTH_SHORT).show()
                FilesViewerContract.FilesViewerError.EXTERNAL_MEMORY_OUT -> RestoreAlertDialog().show(fragmentManager, "fragment_alert")
                FilesViewerContract.FilesViewerError.WRONG_FILE_EXT -> RemoveAlertDialog().show(fragmentManager, "fragment_alert")
            }
        }
    }

    override fun applySortAndFilter(keyFilesList: Set<String>, selectedItemKey: String, orderBy: Filters.SortBy) {
        if (isActivityUsable) {
            GalleryViewerActivity.launch(requireContext(), keyFilesList, selectedItemKey, orderBy)
        }
    }

    override fun showFilter(filterView: FilesViewerContract.FilterView) {
        requireView().findViewById<GalleryFilesViewer>(R.id.galleryFilesViewer).setFilterState(filterView)
    }

    override fun setResultsVisibility(dataVisibility: FilesViewerContract.ResultsVisibility) {
        requireView().findViewById<GalleryFilesViewer>(R.id.galleryFilesViewer).setResultsVisibility(dataVisibility)
    }

    override fun showLoading(loadingStyle: FilesViewerContract.LoadingStyle, cancellable: Boolean, loadingText: FilesViewerContract.LoadingText) {
        // 1 selects the horizontal loading dialog, 0 the default one
        val style = when (loadingStyle) {
            FilesViewerContract.LoadingStyle.HORIZONTAL -> 1
            else -> 0
        }
        // Posts the loading dialog under allFilesKey with the chosen style and cancellable flag.
        postDialogWithTag(style, cancellable, allFilesKey)
        // Only IMPORT_REMAINING_FILES changes the message; other LoadingText values leave the
        // loading message as it is.
        if (loadingText == FilesViewerContract.LoadingText.IMPORT_REMAINING_FILES) {
            FragmentMessenger.INSTANCE.updateMessage(getString(R.string.gallery_import_remaining_files))
        }
    }

    override fun hideLoading() {
        super.trackScreenName(allFilesKey)
    }

    override fun showMessage(messageResId: Int) {
        FragmentMessenger.INSTANCE.updateProgress(messageResId)
    }

    override fun showGallery(layoutGallery: LayoutGallery) {
        requireView().findViewById<GalleryFilesViewer>(R.id.galleryFilesViewer).setGalleryLayout(layoutGallery)
    }

    override fun setEmptyState(show: Boolean) {
        requireView().findViewById<GalleryFilesViewer>(R.id.galleryFilesViewer).setFiltersVisible(show)
    }

    override fun refreshItem(position: Int) {
        requireView().findViewById<GalleryFilesViewer>(R.id.galleryFilesViewer).refreshItem(position)
    }

    override fun refreshItems() {
        requireView().findViewById<GalleryFilesViewer>(R.id.galleryFilesViewer).refreshAdapter()
    }

    override fun showCount(mSelectedCount: Int) {
        // Chooses the singular or plural string by count: 1 uses selected_file_title, while 3 uses
        // selected_files_title formatted with 3.
        val message = if (mSelectedCount == 1) R.string.selected_file_title else R.string.selected_files_title
        val test = String.format(getString(message), mSelectedCount)
        setActionBarTitle(test)
    }

    override fun showSheet(dismissListener: ConfirmDialogFragment.DialogCallback) {
        val dialog = ExitAlertDialog()
        dialog.setCallback(dismissListener)
        if (isActivityUsable) {
            dialogs.add(dialog)
            dialog.show(fragmentManager, "fragment_alert")
        }
    }

    override fun showTitle(resTitle: Int) {
        val dialog = InfoDialogFragment.newInstance(resTitle)

        if (isActivityUsable) {
            dialogs.add(dialog)
            dialog.show(fragmentManager, "fragment_alert")
        }
    }

    override fun hasPermission(permission: PermissionHelper.PERMISSION): Boolean {
        return PermissionHelper.hasPermission(PermissionHelper.PERMISSION.WRITE_STORAGE)
    }

    override fun requestPermission(permission: PermissionHelper.PERMISSION) {
        // Always requests WRITE_STORAGE from this fragment, with request code 10001 and the
        // GALLERY source.
        PermissionHelper.requestPermissions(PermissionHelper.SOURCE.GALLERY, this, 10001, arrayOf(PermissionHelper.PERMISSION.WRITE_STORAGE))
    }

    override fun showError(error: NewGalleryContract.GalleryError, errors: Map<StashItemInfo, FileProvider.DeleteRestoreError>?) {
        // EXTERNAL_MEMORY_OUT needs an activity that is a BaseActivity. Every error not listed
        // falls through to the decrypt/delete dialog, which gets the errors map even when it is
        // null.
        when (error) {
            NewGalleryContract.GalleryError.EXTERNAL_MEMORY_OUT -> {
                (activity as BaseActivity).showAlertDialog(BaseFragment.ErrorDialog.EXTERNAL_MEMORY_OUT)
            }
            NewGalleryContract.GalleryError.SHARED_LIMIT_REACHED -> Toast.makeText(mContext, R.string.share_max_folders_message, Toast.LENGTH_LONG).show()
            NewGalleryContract.GalleryError.GENERIC_ERROR -> Toast.makeText(mContext, R.string.error_message_generic, Toast.LENGTH_LONG).show()
            else -> DecryptDeleteErrorDialog.showErrorDialog(activity as BaseActivity?, errors)

        }
    }

    override fun showSuccess(dialog: NewGalleryContract.SuccessDialog) {
        // A statement `when` without else, so SuccessDialog values other than UNSTASH and DELETE
        // show nothing.
        when (dialog) {
            NewGalleryContract.SuccessDialog.UNSTASH -> Toast.makeText(context, R.string.files_success_unstash_message, Toast.LENGTH_SHORT).show()
            NewGalleryContract.SuccessDialog.DELETE -> Toast.makeText(requireContext(), R.string.gallery_success_delete_message, Toast.LENGTH_LONG).show()
        }
    }

    override fun showConfirmation(deleteAlert: NewGalleryContract.ConfirmationWindow, listener: DeleteDialog.DeleteStrategyCallback) {
        // MULTI_PROVIDER gets DeleteDialog, which takes the delete-strategy callback; every other
        // window gets DeleteConfirmDialog. Both are typed as ConfirmDialogFragment, so they share
        // the tracking and show path below.
        val dialog: ConfirmDialogFragment = when (deleteAlert) {
            NewGalleryContract.ConfirmationWindow.MULTI_PROVIDER -> DeleteDialog.newInstance(listener)
            else -> DeleteConfirmDialog.factory.newInstance(listener)
        }

        if (isActivityUsable) {
            dialogs.add(dialog)
            dialog.show(fragmentManager, "fragment_alert")
        }
    }

    override fun showMoveDialog(fileCount: Int, listener: MoveFileAdapter.MoveTargetListener) {
        // Screen.GALLERY selects which options the move dialog's adapter lists; the listener goes
        // straight to the dialog, so the picks reach the presenter's callback and not this
        // fragment.
        val dialog = MoveFilesDialog.newInstance(Screen.GALLERY, fileCount, listener)
        if (isActivityUsable) {
            dialogs.add(dialog)
            dialog.show(fragmentManager, "move_files_alert")
        }
    }

    override fun showFileAction(folder: StashFolder) {
        FolderActivity.openFolder(requireContext(), folder.id)
    }

    override fun showSharedFolder(folder: SharedFolder, dialog: Boolean) {
        // The flag picks the shared folder screen that opens with auto share over the plain one;
        // both use only the folder id.
        if (dialog) {
            SharedFolderActivity.openWithAutoShare(requireContext(), folder.id)
        } else {
            SharedFolderActivity.open(requireContext(), folder.id)
        }
    }

    override fun showNameFolderAlert(alertType: NameFolderAlertFragment.AlertType, listener: NameFolderAlertFragment.OnFinishListener) {
        val dialog = NameFolderAlertFragment.newInstance(alertType, listener)
        if (isActivityUsable) {
            dialogs.add(dialog)
            dialog.show(fragmentManager, "move_shared_folder_alert")
        }
    }

    override fun isEmptyState(): Boolean {
        return StashUtils.isNetworkConnected(context)
    }

    override fun showData(data: GalleryAdapter.DATA) {
        activityListener?.showItem(data)
    }

    private fun setupBottomNavigation() {
        // Returning true for every item, including ids not listed, marks the tapped item as
        // selected in the BottomNavigationView. The three ids map in order to onFileAction,
        // onFolderAction and onSelectionAction.
        requireView().findViewById<BottomNavigationView>(R.id.bottomNavigationSelection)
                .setOnNavigationItemSelectedListener { item ->
                    when (item.itemId) {
                        R.id.action_file_selection -> presenter?.onFileAction()
                        R.id.action_duplicate -> presenter?.onFolderAction()
                        R.id.action_remove_files -> presenter?.onSelectionAction()
                    }
                    true
                }
    }

}
