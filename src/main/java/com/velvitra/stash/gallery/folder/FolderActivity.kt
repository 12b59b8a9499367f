/*
 * Shows one stash folder: its header name, a per-type item count, the file grid, and the dialogs
 * for import, delete, move, filter and permissions. The folder id comes from the intent or from
 * saved state, and the activity finishes if the id is missing or unknown. A FolderPresenter is
 * built from the loaded folder and attached both as this view's presenter and to the
 * GalleryFilesViewer; it also becomes the listener for the FAB overlay and for media capture. A
 * ScreenModeController owns the current toolbar mode, and each mode change rebuilds the options
 * menu and switches the FAB, filters, bottom navigation and header editability. Dialogs shown
 * through activeDialogs are dismissed when the activity is destroyed.
 */
package com.velvitra.stash.gallery.folder

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.support.annotation.RequiresApi
import android.support.design.widget.BottomNavigationView
import android.support.v4.app.DialogFragment
import android.support.v4.content.ContextCompat
import android.support.v7.widget.Toolbar
import android.text.InputType
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.RelativeLayout
import android.widget.Toast
import com.velvitra.stash.BaseFragment
import com.velvitra.stash.R
import com.velvitra.stash.RequireLoginActivity
import com.velvitra.stash.analytics.trackers.GalleryTrackerHelper
import com.velvitra.stash.cloud.CloudSynchronizationServiceBroadcast
import com.velvitra.stash.data.StashItemInfo
import com.velvitra.stash.fileprovider.FileProvider
import com.velvitra.stash.fileprovider.StashFileController
import com.velvitra.stash.gallery.DecryptDeleteErrorDialog
import com.velvitra.stash.gallery.core.LayoutGallery
import com.velvitra.stash.gallery.dialogs.filter.Filters
import com.velvitra.stash.gallery.fragments.NameFolderAlertFragment
import com.velvitra.stash.gallery.fragments.newGallery.FilesViewerContract
import com.velvitra.stash.gallery.fragments.newGallery.GalleryFilesViewer
import com.velvitra.stash.gallery.gallerycarousel.GalleryViewerActivity
import com.velvitra.stash.gallery.move.MoveFileAdapter
import com.velvitra.stash.gallery.move.Screen
import com.velvitra.stash.gallery.picker.PickerActivity
import com.velvitra.stash.gallery.widget.FabOverlayView
import com.velvitra.stash.media.MediaType
import com.velvitra.stash.premium.data.PremiumManager
import com.velvitra.stash.share.activity.SharedFolderActivity
import com.velvitra.stash.util.PermissionHelper
import com.velvitra.stash.util.ScreenMode
import com.velvitra.stash.util.ToolbarScreen
import com.velvitra.stash.widgets.EditTextRoboto
import com.velvitra.stash.widgets.TextViewRoboto
import java.io.File
import unnamed.ConfirmDialogFragment
import unnamed.DeleteAfterImportDialog
import unnamed.DeleteConfirmDialog
import unnamed.DeleteDialog
import unnamed.DimenUtils
import unnamed.ErrorReporter
import unnamed.ExitAlertDialog
import unnamed.FakePinController
import unnamed.FileChooserIntents
import unnamed.FilterDialog
import unnamed.FilterListener
import unnamed.FilterRepository
import unnamed.FilesViewerPresenter
import unnamed.FolderOptionsFragment
import unnamed.FolderPresenter
import unnamed.ImportAnalytics
import unnamed.FragmentMessenger
import unnamed.InfoDialogFragment
import unnamed.MediaCaptureHelper
import unnamed.MediaCaptureListener
import unnamed.MoveFilesDialog
import unnamed.RemoveAlertDialog
import unnamed.RestoreAlertDialog
import unnamed.ScreenModeController
import unnamed.SharedFolderManager
import unnamed.SharedPreferencesHelper
import unnamed.StashFolder
import unnamed.StashUtils
import unnamed.UpgradeDialogFragment
import unnamed.ActivityExtensionsKt.isActivityActive

/**
 * Most FolderView methods only turn presenter decisions into views or dialogs, and each dialog is
 * shown only while isActivityActive reports the activity as usable.
 */
class FolderActivity : RequireLoginActivity(), FolderContract.FolderView, UpgradeDialogFragment.DialogListener, ScreenModeController.OnModeChangeListener, FilterListener {
    private val fileController: StashFileController by lazy { StashFileController.getInstance(baseContext) }
    private var presenter: FolderContract.Presenter? = null
    private var headerBackground: Drawable? = null
    /**
     * Set in onCreate before createPresenter and setupContent read it, so those must keep running
     * after the assignment.
     */
    private lateinit var stashFolder: StashFolder
    private var screenModeController: ScreenModeController? = null
    private var mediaCreator: MediaCaptureHelper? = null
    /**
     * Options dialog created by setFolderId; onResume dismisses it and clears the reference so the
     * next call builds a new one.
     */
    private var detailsDialog: FolderOptionsFragment? = null
    /**
     * Dialogs tracked so onDestroy can dismiss any still visible; entries are added but not
     * removed here.
     */
    private val activeDialogs = ArrayList<DialogFragment>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_folder)

        // Saved state wins over the intent, because onSaveInstanceState writes the same "folderId"
        // key that the launchers in the companion put in the intent.
        val extras = savedInstanceState ?: intent.extras
        if (extras == null || !extras.containsKey("folderId")) {
            finish()
            return
        }

        // An id that the file controller cannot resolve to a folder also ends the activity before
        // any view setup.
        val stashFolder = fileController.getFolder(extras.getLong("folderId")) ?: run {
            finish()
            return
        }

        this.stashFolder = stashFolder

        setSupportActionBar(findViewById<View>(R.id.toolbar) as Toolbar)
        supportActionBar?.title = ""
        val toolbar = findViewById<View>(R.id.toolbar) as Toolbar
        // Created before showNormalMode, because the mode setters do nothing while the controller
        // is null.
        screenModeController = ScreenModeController(toolbar, ToolbarScreen.REGULAR_FOLDER, this)
        showNormalMode()
        // The presenter must exist before setupContent, which casts it to FabOverlayView.Listener
        // and MediaCaptureListener.
        presenter = createPresenter()
        presenter?.attachView(this)
        findViewById<GalleryFilesViewer>(R.id.galleryFilesViewer).attachPresenter(presenter)
        setupContent()
    }

    override fun onResume() {
        super.onResume()
        presenter?.onStart()
        // Returning to the screen closes an options dialog left open and drops it.
        detailsDialog?.run {
            dismissAllowingStateLoss()
            detailsDialog = null
        }
    }

    @RequiresApi(api = 23)
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Request code 10002 is the camera request sent by requestPermission; every other code,
        // including 10001, is reported to the presenter as WRITE_STORAGE.
        PermissionHelper.onRequestPermissionsResult(this, requestCode, permissions, grantResults)
        when (requestCode) {
            10002 -> {
                presenter?.handlePermission(PermissionHelper.PERMISSION.CAMERA)
            }
            else -> {
                presenter?.handlePermission(PermissionHelper.PERMISSION.WRITE_STORAGE)
            }
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        super.onPrepareOptionsMenu(menu)
        // The menu is rebuilt from scratch on each invalidation: normal mode gets menu_folder,
        // edit-name mode gets menu_folder_edit_name, and selection mode shows no items.
        menu.clear()
        val menuInflater = menuInflater
        if (screenModeController?.mode == ScreenMode.FOLDER_NORMAL) {
            menuInflater.inflate(R.menu.menu_folder, menu)
        } else if (screenModeController?.mode == ScreenMode.FOLDER_EDIT_NAME) {
            menuInflater.inflate(R.menu.menu_folder_edit_name, menu)
        }
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        activeDialogs.forEach {
            if (it.isVisible) {
                it.dismissAllowingStateLoss()
            }
        }
        presenter?.onDone()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_rename_folder -> {
                // Passes the current header text to the presenter's openFolder; a null header
                // gives the string "null".
                presenter?.openFolder(findViewById<EditTextRoboto>(R.id.headerFolderName)?.text.toString())
                true
            }
            R.id.action_save -> {
                presenter?.onConfirm()
                true
            }
            R.id.action_cancel -> {
                // Cancel informs the presenter and then still returns the superclass result
                // instead of true.
                presenter?.onCancel()
                super.onOptionsItemSelected(item)
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun setToolbarStyle(toolbarStyle: FolderContract.ToolbarStyle) {
        // NORMAL locks the header and hides the keyboard; any other style makes it editable,
        // focuses it and places the cursor after the last character, e.g. position 6 for a
        // six-letter name, or 0 when the text is null.
        if (toolbarStyle == FolderContract.ToolbarStyle.NORMAL) {
            setHeaderEditable(false)
            DimenUtils.converter.hideKeyboard(this, findViewById<EditTextRoboto>(R.id.headerFolderName).windowToken)
            showNormalMode()
        } else {
            showEditNameMode()
            setHeaderEditable(true)
            findViewById<EditTextRoboto>(R.id.headerFolderName).requestFocus()
            findViewById<EditTextRoboto>(R.id.headerFolderName).setSelection(findViewById<EditTextRoboto>(R.id.headerFolderName).text?.length ?: 0)
            DimenUtils.converter.showKeyboard(this)
        }
    }

    override fun setFolderId(id: Long) {
        // When the options dialog reports a count, the shared folder screen is opened with that
        // count and this activity closes.
        detailsDialog = FolderOptionsFragment.factory.newInstance(id, object : FolderOptionsFragment.CountListener {
            override fun onCountChanged(count: Int) {
                SharedFolderActivity.open(this@FolderActivity, count)
                finish()
            }
        })
        // If the activity is not active the dialog is still stored but not shown, and onResume
        // later clears it.
        if (isActivityActive(this)) {
            detailsDialog?.show(supportFragmentManager, "details_alert")
        }
    }

    override fun onStart() {
        super.onStart()
        val prefs = SharedPreferencesHelper.getInstance(applicationContext)
        // A path stored under "key_view_temp_file" names a leftover temporary file; it is deleted
        // each time the activity starts, and any error is only printed. The preference value
        // itself is not changed here.
        val string = prefs.getStringOrDefault("key_view_temp_file", "")
        if (!TextUtils.isEmpty(string)) {
            try {
                val file = File(string!!)
                if (file.exists()) {
                    file.delete()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Written before the superclass call so onCreate can restore the same folder after
        // recreation.
        outState.putLong("folderId", stashFolder.id)
        super.onSaveInstanceState(outState)
    }

    override fun syncRemovedItem(itemRemoved: StashItemInfo) {
        CloudSynchronizationServiceBroadcast.enqueueRemovedItem(this, itemRemoved)
    }

    override fun notifySignInRequired() {
        CloudSynchronizationServiceBroadcast.sendSignInRequired(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any cancelled or failed result is ignored for every request code.
        if (resultCode != Activity.RESULT_OK) {
            return
        }

        when (requestCode) {
            // internal picker result
            10210 -> {
                data?.getStringArrayListExtra("selected_files")?.let {
                    presenter?.onSelectionResult(FolderContract.InternalPickerResult(it))
                }
            }
            // media capture results
            11000, 11001 -> {
                // Both capture codes go to the media helper, with true passed only for 11001.
                mediaCreator?.handleResult(data, requestCode == 11001)
            }
        }
    }

    override fun setLoading(limitReached: Boolean) {
        // limitReached chooses the importing variant of the upgrade dialog; otherwise the default
        // instance is used.
        val upgradeDialog = if (limitReached) UpgradeDialogFragment.factory.importingInstance() else UpgradeDialogFragment.factory.newInstance()

        // Showing a fragment on a finishing or destroyed activity is skipped, and a failure while
        // showing is reported instead of crashing.
        if (!isFinishing && !isDestroyed) {
            try {
                upgradeDialog.show(supportFragmentManager, "dialog_free_limited_reached")
            } catch (throwable: Exception) {
                ErrorReporter.report(throwable)
            }
        }
    }

    override fun showPicker(type: FolderContract.PickerType) {
        when (type) {
            // EXTERNAL uses the system file chooser; every other picker type opens PickerActivity.
            FolderContract.PickerType.EXTERNAL -> FileChooserIntents.startFilePicker(this, null)
            else -> PickerActivity.launcher.start(this)
        }
    }

    override fun showMediaType(media: MediaType) {
        mediaCreator?.capture(this, media)
    }

    override fun onBackPressed() {
        // Back is consumed whenever the presenter's hasMoreItems returns true; with no presenter,
        // or a false result, the default back handling runs.
        if (presenter?.hasMoreItems() != true) {
            super.onBackPressed()
        }
    }

    override fun setRefreshing(show: Boolean) {
        // true switches the toolbar to selection mode, false back to normal mode.
        if (show) {
            showSelectionMode()
        } else {
            showNormalMode()
        }
    }

    override fun applySortAndFilter(keyFilesList: Set<String>, selectedItemKey: String, orderBy: Filters.SortBy) {
        if (isActivityActive(this)) {
            GalleryViewerActivity.launch(this, keyFilesList, selectedItemKey, orderBy)
        }
    }

    override fun showFilter(filterView: FilesViewerContract.FilterView) {
        findViewById<GalleryFilesViewer>(R.id.galleryFilesViewer).setFilterState(filterView)
    }

    override fun setResultsVisibility(dataVisibility: FilesViewerContract.ResultsVisibility) {
        // Exactly one of the empty layout and the file viewer is visible; any value other than
        // DATA_VIEW shows the empty layout.
        if (dataVisibility == FilesViewerContract.ResultsVisibility.DATA_VIEW) {
            findViewById<RelativeLayout>(R.id.layoutEmpty).visibility = View.GONE
            findViewById<GalleryFilesViewer>(R.id.galleryFilesViewer).visibility = View.VISIBLE
        } else {
            findViewById<RelativeLayout>(R.id.layoutEmpty).visibility = View.VISIBLE
            findViewById<GalleryFilesViewer>(R.id.galleryFilesViewer).visibility = View.GONE
        }
    }

    override fun showGallery(layoutGallery: LayoutGallery) {
        findViewById<GalleryFilesViewer>(R.id.galleryFilesViewer).setGalleryLayout(layoutGallery)
    }

    override fun showFilesState(listener: FilterListener) {
        // Tracked in activeDialogs so onDestroy can close it; the dialog calls back into the
        // passed FilterListener.
        val filterDialog = FilterDialog.COMPANION.newInstance(listener)
        if (isActivityActive(this)) {
            activeDialogs.add(filterDialog)
            filterDialog.show(supportFragmentManager, "dialog_show_view_tools")
        }
    }

    /**
     * FilterListener callback: items are reloaded only when the presenter is a FolderPresenter,
     * and nothing happens otherwise.
     */
    override fun onApply() { (presenter as? FolderPresenter)?.reloadItems() }

    override fun onDismiss() {}

    override fun setEmptyState(emptyState: Boolean) {
        findViewById<GalleryFilesViewer>(R.id.galleryFilesViewer).setFiltersVisible(emptyState)
    }

    override fun refreshItems() {
        findViewById<GalleryFilesViewer>(R.id.galleryFilesViewer).refreshAdapter()
    }

    override fun refreshItem(position: Int) {
        findViewById<GalleryFilesViewer>(R.id.galleryFilesViewer).refreshItem(position)
    }

    override fun onModeChanged(mode: ScreenMode) {
        // Called through the OnModeChangeListener registered with the controller in onCreate; the
        // menu is invalidated and the views are switched for the new mode.
        invalidateOptionsMenu()

        applyScreenMode(mode)
    }

    override fun showTitle(name: String) {
        findViewById<EditTextRoboto>(R.id.headerFolderName).setText(name)
    }

    override fun showFilteredCount(items: FolderContract.FilteredItemsCount) {
        // Each count is paired with a singular or plural string resource, chosen by whether the
        // count is exactly 1.
        val photos = "${items.photos} ${if (items.photos == 1) getString(R.string.photo) else getString(R.string.photos)}"
        val videos = "${items.videos} ${if (items.videos == 1) getString(R.string.video) else getString(R.string.videos)}"
        val others = "${items.others} ${if (items.others == 1) getString(R.string.other_type) else getString(R.string.others)}"

        val total = items.photos + items.videos + items.others

        var counterString = ""
        // Only non-zero types are appended, each followed by ", ", and the final two characters
        // are cut off. For example, photos 2, videos 0 and others 1 gives "2 " + photos string +
        // ", 1 " + other_type string.
        counterString += if (items.photos > 0) "$photos, " else ""
        counterString += if (items.videos > 0) "$videos, " else ""
        counterString += if (items.others > 0) "$others, " else ""

        // When every count is zero the old text is left in place, but the line below hides the
        // view because total is 0.
        if (counterString.isNotEmpty()) {
            counterString = counterString.substring(0, counterString.length - 2)
            findViewById<TextViewRoboto>(R.id.headerFolderContent).text = counterString
        }
        findViewById<TextViewRoboto>(R.id.headerFolderContent).visibility = if (total > 0) View.VISIBLE else View.GONE
        findViewById<TextViewRoboto>(R.id.headerFolderContent).inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_WORDS
    }

    override fun refresh() {
        // Closes any options dialog and then ends the activity.
        detailsDialog?.dismissAllowingStateLoss()

        finish()
    }

    override fun showViewerError(error: FilesViewerContract.FilesViewerError) {
        if (isActivityActive(this)) {
            // ITEM_NOT_SYNCED shows a toast, EXTERNAL_MEMORY_OUT the restore alert and
            // WRONG_FILE_EXT the remove alert; other errors show nothing. Both alerts use the
            // "fragment_alert" tag.
            when (error) {
                FilesViewerContract.FilesViewerError.ITEM_NOT_SYNCED -> Toast.makeText(baseContext, R.string.file_not_synced_body, Toast.LENGTH_SHORT).show()
                FilesViewerContract.FilesViewerError.EXTERNAL_MEMORY_OUT -> {
                    RestoreAlertDialog().show(supportFragmentManager, "fragment_alert")
                }
                FilesViewerContract.FilesViewerError.WRONG_FILE_EXT -> {
                    RemoveAlertDialog().show(supportFragmentManager, "fragment_alert")
                }
                else -> {
                }
            }
        }
    }

    override fun showError(error: FolderContract.GalleryError, filesErrors: Map<StashItemInfo, FileProvider.DeleteRestoreError>?) {
        // filesErrors is only used for DECRYPT_DELETE_ERROR, which passes it to
        // DecryptDeleteErrorDialog; unlisted errors are ignored.
        when (error) {
            FolderContract.GalleryError.EXTERNAL_MEMORY_OUT -> showAlertDialog(BaseFragment.ErrorDialog.EXTERNAL_MEMORY_OUT)
            FolderContract.GalleryError.SHARED_LIMIT_REACHED -> Toast.makeText(baseContext, R.string.shared_folder_limit_reached, Toast.LENGTH_LONG).show()
            FolderContract.GalleryError.GENERIC_ERROR -> Toast.makeText(baseContext, R.string.generic_error_message, Toast.LENGTH_LONG).show()
            FolderContract.GalleryError.DECRYPT_DELETE_ERROR -> DecryptDeleteErrorDialog.showErrorDialog(this, filesErrors)
            else -> {
            }
        }
    }

    override fun showSuccess(dialog: FolderContract.SuccessDialog) {
        // UNSTASH and DELETE each show a toast, and every other value shows nothing.
        when (dialog) {
            FolderContract.SuccessDialog.UNSTASH -> Toast.makeText(baseContext, R.string.file_was_removed, Toast.LENGTH_SHORT).show()
            FolderContract.SuccessDialog.DELETE -> Toast.makeText(baseContext, R.string.files_were_deleted, Toast.LENGTH_LONG).show()
            else -> {
            }
        }
    }

    override fun showConfirmation(deleteAlert: FolderContract.ConfirmationWindow, listener: DeleteDialog.DeleteStrategyCallback) {
        // MULTI_PROVIDER gets DeleteDialog; every other window type gets DeleteConfirmDialog, and
        // both receive the same delete strategy callback.
        val fragment: ConfirmDialogFragment = when (deleteAlert) {
            FolderContract.ConfirmationWindow.MULTI_PROVIDER -> DeleteDialog.newInstance(listener)
            else -> DeleteConfirmDialog.factory.newInstance(listener)
        }
        if (isActivityActive(this)) {
            activeDialogs.add(fragment)
            fragment.show(supportFragmentManager, "fragment_alert")
        }
    }

    override fun showFileMove(numberOfItems: Int, listener: MoveFileAdapter.MoveTargetListener) {
        // The move dialog is opened for the GALLERY screen with the number of selected items.
        val moveFilesAlertFragment = MoveFilesDialog.newInstance(Screen.GALLERY, numberOfItems, listener)
        if (isActivityActive(this)) {
            activeDialogs.add(moveFilesAlertFragment)
            moveFilesAlertFragment.show(supportFragmentManager, "move_files_alert")
        }
    }

    override fun showNameFolderAlert(alertType: NameFolderAlertFragment.AlertType, listener: NameFolderAlertFragment.OnFinishListener) {
        val fragment = NameFolderAlertFragment.newInstance(alertType, listener)
        if (isActivityActive(this)) {
            activeDialogs.add(fragment)
            fragment.show(supportFragmentManager, "move_shared_folder_alert")
        }
    }

    override fun isEditing(): Boolean {
        // Returns the device's network connectivity state from StashUtils.
        return StashUtils.isNetworkConnected(baseContext)
    }

    override fun hasPermission(permission: PermissionHelper.PERMISSION): Boolean {
        return PermissionHelper.hasPermission(permission)
    }

    override fun requestPermission(permission: PermissionHelper.PERMISSION) {
        // The request codes used here, 10001 and 10002, are the ones onRequestPermissionsResult
        // maps back to WRITE_STORAGE and CAMERA; any other permission throws
        // IllegalArgumentException.
        when (permission) {
            PermissionHelper.PERMISSION.WRITE_STORAGE -> {
                PermissionHelper.requestPermission(PermissionHelper.SOURCE.FOLDER, this, 10001, PermissionHelper.PERMISSION.WRITE_STORAGE)
            }
            PermissionHelper.PERMISSION.CAMERA -> {
                PermissionHelper.requestPermission(PermissionHelper.SOURCE.FOLDER, this, 10002, PermissionHelper.PERMISSION.CAMERA)
            }
            else -> {
                throw IllegalArgumentException("permission request ($permission) does not implemented on folder activity")
            }
        }
    }

    override fun showExitAlert(listener: ConfirmDialogFragment.DialogCallback) {
        val exitAlertDialog = ExitAlertDialog()
        exitAlertDialog.setCallback(listener)
        if (isActivityActive(this)) {
            activeDialogs.add(exitAlertDialog)
            exitAlertDialog.show(supportFragmentManager, "fragment_alert")
        }
    }

    override fun showMessage(textResID: Int) {
        val infoDialogFragment = InfoDialogFragment.newInstance(textResID)
        if (isActivityActive(this)) {
            activeDialogs.add(infoDialogFragment)
            infoDialogFragment.show(supportFragmentManager, "fragment_alert")
        }
    }

    override fun setLoadingTitle(resource: Int) {
        // Loading state lives in FragmentMessenger, and this activity's loader is keyed by
        // "folderActivityName".
        FragmentMessenger.INSTANCE.updateProgress(resource)
    }

    override fun showDeleteAfterImportDialog(onClickListener: () -> Unit) {
        // Not added to activeDialogs, so onDestroy does not dismiss it; the lambda runs only when
        // the dialog is confirmed, through ActionCallback.
        val fragment = DeleteAfterImportDialog()
        fragment.setListener(ActionCallback(onClickListener))
        if (isActivityActive(this)) {
            fragment.show(supportFragmentManager, "delete_after_import")
        }
    }

    override fun hideLoading() {
        // Uses the same "folderActivityName" tag that showLoading registers, so only this
        // activity's loader is dismissed.
        FragmentMessenger.INSTANCE.dismiss("folderActivityName")
    }

    override fun showLoading(loadingStyle: FilesViewerContract.LoadingStyle, cancellable: Boolean, loadingText: FilesViewerContract.LoadingText) {
        // The style enum is turned into the integer that FragmentMessenger takes: HORIZONTAL
        // becomes 1 and SPINNER becomes 0.
        val outgoingStyle = when (loadingStyle) {
            FilesViewerContract.LoadingStyle.HORIZONTAL -> 1
            FilesViewerContract.LoadingStyle.SPINNER -> 0
        }
        FragmentMessenger.INSTANCE.showLoadingResource(this, outgoingStyle, cancellable, "folderActivityName")
        // Only IMPORT_REMAINING_FILES replaces the default message.
        if (loadingText == FilesViewerContract.LoadingText.IMPORT_REMAINING_FILES) {
            FragmentMessenger.INSTANCE.updateMessage(getString(R.string.gallery_import_remaining_files))
        }
    }

    override fun onImportStopped() {
        presenter?.onImportStopped()
    }

    private fun showNormalMode() {
        screenModeController?.mode = ScreenMode.FOLDER_NORMAL
    }

    private fun showSelectionMode() {
        screenModeController?.mode = ScreenMode.FOLDER_SELECTION
    }

    private fun showEditNameMode() {
        screenModeController?.mode = ScreenMode.FOLDER_EDIT_NAME
    }

    private fun setHeaderEditable(editable: Boolean) {
        // Editable mode puts back the drawable saved in setupContent, and locked mode paints the
        // background transparent; clickable and both focus flags follow the same value.
        if (editable) {
            findViewById<EditTextRoboto>(R.id.headerFolderName).background = headerBackground
        } else {
            findViewById<EditTextRoboto>(R.id.headerFolderName).setBackgroundColor(ContextCompat.getColor(baseContext, R.color.transparent))
        }
        findViewById<EditTextRoboto>(R.id.headerFolderName).isClickable = editable
        findViewById<EditTextRoboto>(R.id.headerFolderName).isFocusable = editable
        findViewById<EditTextRoboto>(R.id.headerFolderName).isFocusableInTouchMode = editable
    }

    private fun createPresenter(): FolderPresenter {
        // A separate FakePinController goes to FolderPresenter from the one held by
        // FilterRepository, and the files presenter is scoped to this folder.
        val fileProtectionPolicy = FakePinController(baseContext)
        val sharedPreference = SharedPreferencesHelper.getInstance(baseContext)
        val filtersRepository = FilterRepository(fileProtectionPolicy, sharedPreference)
        val filesPresenter = FilesViewerPresenter(stashFolder, baseContext, fileController)

        return FolderPresenter(stashFolder, fileController, SharedPreferencesHelper.getInstance(baseContext), filesPresenter, FakePinController(baseContext), filtersRepository, SharedFolderManager.getInstance(baseContext), PremiumManager(baseContext),
                GalleryTrackerHelper.getInstance(), ImportAnalytics(baseContext))
    }

    private fun setupContent() {
        // The header starts transparent and shows the folder name; the background stored for edit
        // mode is read after the color is set.
        findViewById<EditTextRoboto>(R.id.headerFolderName).setBackgroundColor(resources.getColor(R.color.transparent))
        findViewById<EditTextRoboto>(R.id.headerFolderName).setText(stashFolder.name)
        headerBackground = findViewById<EditTextRoboto>(R.id.headerFolderName).background
        // The FAB overlay and media helper report to the presenter, so the cast requires the
        // presenter to implement both listener interfaces.
        findViewById<FabOverlayView>(R.id.fabOverlayView).addThirdAction()
        findViewById<FabOverlayView>(R.id.fabOverlayView).setListener(presenter as FabOverlayView.Listener)
        mediaCreator = MediaCaptureHelper(this)
        mediaCreator?.setListener(presenter as MediaCaptureListener)
        setupBottomNavigation()
    }

    private fun setupBottomNavigation() {
        findViewById<BottomNavigationView>(R.id.bottomNavigationSelection).setOnNavigationItemSelectedListener(object : BottomNavigationView.OnNavigationItemSelectedListener {
            override fun onNavigationItemSelected(menuItem: MenuItem): Boolean {
                // Cancel goes to the presenter's onCancel, share to onPause and delete to
                // onResume; other items do nothing, and returning true marks the item as selected.
                when (menuItem.itemId) {
                    R.id.action_cancel -> presenter?.onCancel()
                    R.id.action_share -> presenter?.onPause()
                    R.id.action_delete -> presenter?.onResume()
                    else -> {
                    }
                }
                return true
            }
        })
    }

    private fun applyScreenMode(newMode: ScreenMode) {
        // Normal mode shows the FAB actions and filters, locks the header and hides the bottom
        // bar; selection mode hides the FAB actions and filters and shows the bottom bar;
        // edit-name mode hides all three. Other modes change nothing.
        when (newMode) {
            ScreenMode.FOLDER_NORMAL -> {
                findViewById<FabOverlayView>(R.id.fabOverlayView).actionsMenu.visibility = View.VISIBLE
                findViewById<GalleryFilesViewer>(R.id.galleryFilesViewer).setFiltersVisible(true)
                setHeaderEditable(false)
                invalidateOptionsMenu()
                findViewById<BottomNavigationView>(R.id.bottomNavigationSelection).visibility = View.GONE
            }
            ScreenMode.FOLDER_SELECTION -> {
                findViewById<FabOverlayView>(R.id.fabOverlayView).actionsMenu.visibility = View.GONE
                invalidateOptionsMenu()
                findViewById<GalleryFilesViewer>(R.id.galleryFilesViewer).setFiltersVisible(false)
                findViewById<BottomNavigationView>(R.id.bottomNavigationSelection).visibility = View.VISIBLE
            }
            ScreenMode.FOLDER_EDIT_NAME -> {
                findViewById<FabOverlayView>(R.id.fabOverlayView).actionsMenu.visibility = View.GONE
                invalidateOptionsMenu()
                findViewById<GalleryFilesViewer>(R.id.galleryFilesViewer).setFiltersVisible(false)
                findViewById<BottomNavigationView>(R.id.bottomNavigationSelection).visibility = View.GONE
            }
            else -> {
            }
        }
    }

    companion object {
        /**
         * Both launchers put the "folderId" extra that onCreate requires; without it the activity
         * finishes at once.
         */
        @JvmStatic
        fun openFolder(context: Context, folderId: Long) {
            val intent = Intent(context, FolderActivity::class.java)
            intent.putExtra("folderId", folderId)
            context.startActivity(intent)
        }

        /**
         * Same intent as openFolder, started so the caller gets a result back under its own
         * requestCode.
         */
        fun startFolderForResult(activity: Activity, folderId: Long, requestCode: Int) {
            val intent = Intent(activity, FolderActivity::class.java)
            intent.putExtra("folderId", folderId)
            activity.startActivityForResult(intent, requestCode)
        }
    }
}
