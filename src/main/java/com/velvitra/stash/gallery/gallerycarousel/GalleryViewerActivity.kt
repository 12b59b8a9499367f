/*
 * Shows a swipeable viewer over a chosen set of stash photos and videos, and lets the user move,
 * upload, download, restore or delete the item on screen. The launch helper packs the item keys,
 * the starting key and a sort order into the intent. onCreate loads every item through
 * StashFileController, sorts the list and adds a page for each listed photo or video. selectedItem
 * is the shared state: it is set on load and in loadItem, updateMenuVisibility reads its sync
 * configuration, and every menu action works on it. Thumbnails and previews come from ImageRequest
 * or the controller's file operations and are handed back through the small listener adapters.
 */
package com.velvitra.stash.gallery.gallerycarousel

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.design.widget.Snackbar
import android.support.v4.content.ContextCompat
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import com.velvitra.stash.BaseFragment
import com.velvitra.stash.analytics.trackers.SecureShareTracking
import com.velvitra.stash.cloud.CloudSynchronizationServiceBroadcast
import com.velvitra.stash.cloud.utils.ProviderType
import com.velvitra.stash.data.StashItemInfo
import com.velvitra.stash.encrypt.FileEncryptor
import com.velvitra.stash.fileprovider.FileProvider
import com.velvitra.stash.fileprovider.StashFileController
import com.velvitra.stash.gallery.DecryptDeleteErrorDialog
import com.velvitra.stash.gallery.content.GalleryContentCache
import com.velvitra.stash.gallery.dialogs.filter.Filters
import com.velvitra.stash.gallery.folder.FolderActivity
import com.velvitra.stash.gallery.fragments.NameFolderAlertFragment
import com.velvitra.stash.gallery.move.MoveFileAdapter
import com.velvitra.stash.gallery.move.Option
import com.velvitra.stash.gallery.move.Screen
import com.velvitra.stash.gallery.viewer.ViewerActivity
import com.velvitra.stash.share.activity.SharedFolderActivity
import com.velvitra.stash.util.PermissionHelper
import com.velvitra.stash.util.ThreadHelper
import java.util.Arrays
import java.util.Collections
import unnamed.ConfirmDialogFragment
import unnamed.DeleteConfirmDialog
import unnamed.DeleteDialog
import unnamed.ExitAlertDialog
import unnamed.FileAddCallbacks
import unnamed.FragmentMessenger
import unnamed.ImagePageItem
import unnamed.ImageRequest
import unnamed.InfoDialogFragment
import unnamed.MoveFilesDialog
import unnamed.R
import unnamed.SharedFolder
import unnamed.SharedFolderManager
import unnamed.showStyled
import unnamed.CloudManager
import unnamed.StashFolder
import unnamed.StashUtils
import unnamed.ThumbnailRequest
import unnamed.VideoViewerItem
import unnamed.MenuExtensionsKt.tintMenuIcons

/**
 * Fills the ViewerActivity hooks: loadBitmap for thumbnails, loadPreview for full content and
 * loadItem for tracking the current page.
 */
class GalleryViewerActivity : ViewerActivity() {

    /**
     * Assigned at the start of onCreate's loading step; every menu action and load callback below
     * depends on it, so nothing may use it before onCreate.
     */
    private lateinit var stashFileController: StashFileController

    /**
     * The item behind the page on screen. It is null until the load finds the starting key or
     * loadItem reports a page, and each action shows the no-selection toast while it is null.
     */
    private var selectedItem: StashItemInfo? = null

    /**
     * These four menu items are cached so updateMenuVisibility can toggle them. Upload and
     * download are only cached when a cloud provider exists, so without one they stay null and the
     * ?. calls leave them untouched.
     */
    private var uploadMenuItem: MenuItem? = null
    private var localDeleteMenuItem: MenuItem? = null
    private var downloadMenuItem: MenuItem? = null
    private var moveMenuItem: MenuItem? = null

    companion object {

        /**
         * Opens the viewer over the given item keys, starting at selectedKey and paging in the
         * given sort order.
         */
        fun launch(
            context: Context,
            items: Set<String>,
            selectedKey: String,
            order: Filters.SortBy
        ) {
            context.startActivity(createIntent(context, items, selectedKey, order))
        }

        /**
         * The extra names here must match the reads in onCreate.
         */
        private fun createIntent(
            context: Context,
            items: Set<String>,
            selectedKey: String,
            order: Filters.SortBy
        ): Intent {
            val intent = Intent(context, GalleryViewerActivity::class.java)
            // Despite the "position" name, this extra holds the unique key of the starting item,
            // not an index; onCreate compares it with each item's uniqueKey.
            intent.putExtra("position", selectedKey)
            // The Set is sent as a String array, because that is the array type the intent reads
            // back with getStringArrayExtra.
            intent.putExtra("key_files_to_load", items.toTypedArray())
            // Sent as a Serializable and cast back to Filters.SortBy in onCreate.
            intent.putExtra("order", order)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Clears the title so the action bar shows only the menu icons.
        supportActionBar?.title = ""

        val position = intent.getStringExtra("position")
        val keysToLoad = intent.getStringArrayExtra("key_files_to_load")
        val order = intent.getSerializableExtra("order") as Filters.SortBy

        stashFileController = StashFileController.getInstance(baseContext)
        // Loads everything the controller knows about; only onAllLoaded is used, so pages are
        // built once, from the complete list.
        stashFileController.load(object : StashFileController.LoadCallback {
            override fun onProviderLoaded(
                filesLoaded: MutableList<StashItemInfo>?,
                providerType: ProviderType?
            ) {
                // Don't Care
            }

            override fun onAllLoaded(
                stashItemInfos: MutableList<StashItemInfo>?,
                stashFolders: MutableList<StashFolder>?
            ) {

                // A null or empty result closes the viewer, because there is nothing to page
                // through.
                if (!stashItemInfos.isNullOrEmpty()) {
                    // Sorts the whole list in place with the caller's order before filtering, so
                    // the pages keep that order. For example, with keys {a, c} and the sorted list
                    // a, b, c, the pages are a then c.
                    Collections.sort(stashItemInfos, order.getStashItemSort())

                    stashItemInfos.forEach {
                        // keysToLoad is an array, so contains scans it once for each loaded item.
                        if (keysToLoad.contains(it.uniqueKey)) {
                            // Only photos and videos get a page; any other file type is skipped.
                            when (it.fileType) {
                                FileEncryptor.FILE_TYPE.PHOTO -> {
                                    val imagePageItem = ImagePageItem().createRequest(it)
                                    addItem(imagePageItem)
                                }
                                FileEncryptor.FILE_TYPE.VIDEO -> {
                                    val itemView = VideoViewerItem().createRequest(it)
                                    addItem(itemView)
                                }
                                else -> {}
                            }
                            // Hands the starting item to showReference and records it as the
                            // selection. With keys {a, b, c} and "position" equal to "b", b
                            // becomes selectedItem.
                            if (it.uniqueKey == position) {
                                showReference(it)
                                selectedItem = it
                            }
                        }
                    }

                    // If the starting key matched no loaded item, the viewer falls back to the
                    // first page.
                    if (selectedItem == null) {
                        selectPosition(0)
                    }
                } else {
                    finish()
                }
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the shared gallery content cache when the viewer goes away.
        GalleryContentCache.clear(false)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.gallery_viewer_menu, menu)

        // The delete and move items are always cached, whether or not a cloud provider exists.
        localDeleteMenuItem = menu?.findItem(R.id.action_delete_local)
        moveMenuItem = menu?.findItem(R.id.action_move)

        val cloudManager = CloudManager.getInstance(applicationContext)
        // Upload and download only make sense with a cloud provider, so they are captured for
        // toggling only in that case.
        if (cloudManager.hasAnyProvider()) {
            uploadMenuItem = menu?.findItem(R.id.action_upload)
            downloadMenuItem = menu?.findItem(R.id.action_download)
        }

        // Tints every icon in the menu with the primary color; this step is skipped when the menu
        // is null.
        if (menu != null)
            tintMenuIcons(menu, ContextCompat.getColor(baseContext, R.color.primary))

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // action_delete_local runs restoreItem and action_delete_recycle_bin runs deleteItem.
        // After the dispatch, the base class still gets the event.
        when (item.itemId) {
            R.id.action_download -> downloadItem()
            R.id.action_move -> moveItem()
            R.id.action_upload -> uploadItem()
            R.id.action_delete_local -> restoreItem()
            R.id.action_delete_recycle_bin -> deleteItem()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Sets which of the delete, upload and download items are shown, based on the selection's sync
     * configuration. A null selection or an unknown value changes nothing, and the move item is
     * never touched here. For example, configuration 1 shows only download of the three.
     */
    private fun updateMenuVisibility() {
        val configuration = selectedItem?.syncConfiguration

        // Sync configuration: 0 = local only, 1 = cloud only, 2 = local and cloud
        when (configuration) {

            2 -> {
                // cloudProvider may be null; the == true test treats a null provider the same as
                // an item that is not held there.
                val cacheRegistryManager = stashFileController.cloudProvider
                // For configuration 2, visibility is only changed when the provider holds the
                // item; otherwise the menu keeps its previous state.
                if (cacheRegistryManager?.contains(selectedItem, false) == true) {
                    localDeleteMenuItem?.isVisible = true
                    uploadMenuItem?.isVisible = false
                    downloadMenuItem?.isVisible = false
                }
            }

            1 -> {
                localDeleteMenuItem?.isVisible = false
                uploadMenuItem?.isVisible = false
                downloadMenuItem?.isVisible = true
            }

            0 -> {
                localDeleteMenuItem?.isVisible = true
                uploadMenuItem?.isVisible = true
                downloadMenuItem?.isVisible = false
            }
        }
    }

    /**
     * Moves the selected item to a folder chosen in MoveFilesDialog. It needs a selection and a
     * local copy of the item.
     */
    private fun moveItem() {
        val itemInfo = selectedItem ?: run {
            showNoSelectionToast()
            return
        }

        // An item that still has to be downloaded cannot be moved; the user gets a toast and the
        // dialog is not shown.
        if (stashFileController.needsDownload(itemInfo)) {
            Toast.makeText(this, R.string.item_need_download_move, Toast.LENGTH_SHORT).show()
            return
        }

        // A one-element list shared by all the dialog callbacks, so the same folder helpers can
        // handle any number of items.
        val items = mutableListOf(itemInfo)

        val alertFragment = MoveFilesDialog.newInstance(
            Screen.GALLERY,
            clickListener = object : MoveFileAdapter.MoveTargetListener {

                override fun onFolderSelected(folder: StashFolder) {
                    moveToFolder(items, folder)
                }

                override fun onSharedFolderSelected(folder: SharedFolder) {
                    moveToSharedFolder(items, folder, false)
                }

                override fun onOptionSelected(option: Option) {
                    when (option) {
                        Option.NEW_FOLDER -> createFolderAndMove(items)
                        // A new shared folder is only offered while the network is up; without it
                        // an error toast is shown. Other options do nothing.
                        Option.NEW_SHARED_FOLDER ->
                            if (StashUtils.isNetworkConnected(baseContext)) {
                                createSharedFolderAndMove(items)
                            } else {
                                StashUtils.showErrorToast(baseContext)
                            }
                        else -> {}
                    }
                }
            })

        alertFragment.show(supportFragmentManager, "move_item_alert")
    }

    /**
     * Adds the items to a shared folder through SharedFolderManager. The showSnackbar flag only
     * selects the snackbar text: true, which createSharedFolderAndMove passes, gives the
     * new-folder message. onError gives the user no feedback.
     */
    private fun moveToSharedFolder(items: List<StashItemInfo>, folder: SharedFolder, showSnackbar: Boolean) {
        val sharedFolderManager = SharedFolderManager.getInstance(applicationContext)
        sharedFolderManager.addItems(
                folder.id,
                items,
                object : FileAddCallbacks.AddCallback {
                    override fun onSuccess(successList: List<StashItemInfo>, errorList: Map<StashItemInfo, FileProvider.AddError>) {

                        // Sends one tracking event for each item that was added, using that item's
                        // own file type.
                        successList.forEach {
                            SecureShareTracking.Companion.sendFileAdded(
                                    SecureShareTracking.Companion.toAddFileType(it.fileType),
                                    SecureShareTracking.SharedFolderAddFileAction.MOVE_FILES,
                                    SecureShareTracking.SharedFolderAddFileOrigin.OUTSIDE
                            )
                        }

                        // One SHARED_LIMIT_REACHED error anywhere in the map replaces the snackbar
                        // with the limit toast, even when other items were added. Other kinds of
                        // error still lead to the snackbar.
                        if (errorList.containsValue(FileProvider.AddError.SHARED_LIMIT_REACHED)) {
                            Toast.makeText(baseContext, R.string.error_account_shared_space_limit, Toast.LENGTH_LONG).show()
                        } else {
                            showMoveToSharedFolderSnackbar(folder, showSnackbar)
                        }
                    }

                    override fun onError() {

                    }
                }
        )
    }

    /**
     * Moves the items through the controller, then shows the snackbar at once; the move call
     * returns no result that is checked.
     */
    private fun moveToFolder(items: List<StashItemInfo>, folder: StashFolder) {
        stashFileController.moveItemsToFolder(items, folder.id)

        showMoveToFolderSnackbar(folder, false)
    }

    /**
     * Runs through runInMain so it can be called from callbacks on any thread. undo only selects
     * the text: true is passed when a folder has just been created.
     */
    private fun showMoveToFolderSnackbar(folder: StashFolder, undo: Boolean) {
        ThreadHelper.runInMain(Runnable {
            val strRes = if (undo) R.string.move_to_folder_undo else R.string.move_to_folder
            // The snackbar is anchored on layoutContainer, so that view must exist in the
            // ViewerActivity layout.
            val snackbar = Snackbar.make(
                    findViewById<ConstraintLayout>(R.id.layoutContainer),
                    getString(strRes, folder.name),
                    Snackbar.LENGTH_LONG
            )

            snackbar.setAction(
                    R.string.view,
                    object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            // Opens the folder with request code 125, then finishes the viewer so
                            // it is not left under the folder screen.
                            FolderActivity.startFolderForResult(this@GalleryViewerActivity, folder.id, 125)
                            this@GalleryViewerActivity.finish()
                        }
                    }
            )

            snackbar.showStyled(this)
        })
    }

    /**
     * Works the same way as the folder snackbar, but the View action opens SharedFolderActivity
     * for the folder's id.
     */
    private fun showMoveToSharedFolderSnackbar(folder: SharedFolder, undo: Boolean) {
        ThreadHelper.runInMain(Runnable {
            val strRes = if (undo) R.string.move_to_new_shared_folder else R.string.move_to_shared_folder
            val snackbar = Snackbar.make(
                    findViewById<ConstraintLayout>(R.id.layoutContainer),
                    getString(strRes, folder.name),
                    Snackbar.LENGTH_LONG
            )
            snackbar.setAction(
                    R.string.view,
                    object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            SharedFolderActivity.open(this@GalleryViewerActivity, folder.id)
                            this@GalleryViewerActivity.finish()
                        }
                    }
            )

            snackbar.showStyled(this)
        })
    }

    /**
     * Asks for a folder name, then creates the folder with the items in it in one controller call,
     * and shows the snackbar with its new-folder text.
     */
    private fun createFolderAndMove(items: List<StashItemInfo>) {
        val alert = NameFolderAlertFragment.newInstance(
            NameFolderAlertFragment.AlertType.REGULAR_FOLDER,
            object : NameFolderAlertFragment.OnFinishListener {

                override fun onFinish(name: String) {
                    val stashFolder = stashFileController.createFolderWithItems(name, items)
                    showMoveToFolderSnackbar(stashFolder, true)
                }
            })

        alert.show(supportFragmentManager, "create_new_folder_and_move")
    }

    /**
     * Asks for a name, then creates the shared folder by indexing that name. On success it records
     * the creation with the item count and moves the items into the folder found by the returned
     * id. onError gives no feedback.
     */
    private fun createSharedFolderAndMove(items: List<StashItemInfo>) {
        val alertFragment = NameFolderAlertFragment.newInstance(NameFolderAlertFragment.AlertType.SHARED_FOLDER, object : NameFolderAlertFragment.OnFinishListener {

            override fun onFinish(name: String) {
                val sharedFolderManager = SharedFolderManager.getInstance(applicationContext)
                sharedFolderManager.indexFile(name, object : FileAddCallbacks.IndexCallback {
                    override fun onSuccess(id: Int) {
                        SecureShareTracking.trackSharedFolderCreated(
                                SecureShareTracking.SharedFolderCreationOrigin.GALLERY,
                                items.size
                        )
                        // The folder is expected to be known to the manager once indexing has
                        // succeeded; the !! throws if it is not.
                        val sharedFolder = sharedFolderManager.getFolder(id)!!
                        moveToSharedFolder(items, sharedFolder, true)
                    }

                    override fun onError() {
                    }
                })
            }
        })

        alertFragment.show(supportFragmentManager!!, "create_new_shared_and_move_files")
    }

    /**
     * Restores the selected item out of the stash; the action_delete_local menu item runs it. The
     * guards run in order: skip while stopped, request write storage and return (the user must tap
     * again once it is granted), then require a selection.
     */
    private fun restoreItem() {

        if (isStopped) {
            return
        }

        if (!PermissionHelper.hasPermission(PermissionHelper.PERMISSION.WRITE_STORAGE)) {
            PermissionHelper.requestPermission(PermissionHelper.SOURCE.GALLERY,
                    this, 10001, PermissionHelper.PERMISSION.WRITE_STORAGE)
            return
        }

        val item = selectedItem ?: run {
            showNoSelectionToast()
            return
        }

        // A cloud-only item (configuration 1) gets an info dialog instead of a restore.
        if (item.syncConfiguration == 1) {
            val alertFragment = InfoDialogFragment.newInstance(1)
            alertFragment.show(supportFragmentManager, "fragment_alert")
        } else {
            // The loading indicator is shown before the confirm dialog. Both exits close it:
            // onComplete or onCancel dismisses "alert_tag".
            FragmentMessenger.INSTANCE.showLoadingResource(applicationContext, 0, false, "alert_tag")

            val alert = ExitAlertDialog()
            alert.setCallback(object : ConfirmDialogFragment.DialogCallback {
                override fun onConfirm() {
                    // Reads selectedItem when the user confirms, not when the dialog was opened.
                    stashFileController.restoreItems(Arrays.asList(selectedItem), object : FileProvider.DeleteRestoreCallback {
                        override fun onProgress(itemsProcessed: Int, totalItems: Int, progress: Float) {
                        }

                        override fun onComplete(successList: MutableList<StashItemInfo>, errorList: MutableMap<StashItemInfo, FileProvider.DeleteRestoreError>) {
                            if (successList.isNotEmpty()) {
                                // Removes whichever page is current when the result arrives.
                                removeItem(currentPosition)
                            } else if (errorList.isNotEmpty()) {
                                // Running out of space gets its own memory dialog; any other mix
                                // of errors goes to the shared error dialog.
                                if (errorList.containsValue(FileProvider.DeleteRestoreError.NO_SPACE_LEFT)) {
                                    showAlertDialog(BaseFragment.ErrorDialog.EXTERNAL_MEMORY_OUT)
                                } else {
                                    DecryptDeleteErrorDialog.showErrorDialog(this@GalleryViewerActivity, errorList)
                                }
                            }

                            FragmentMessenger.INSTANCE.dismiss("alert_tag")
                        }
                    })
                }

                override fun onCancel() {
                    FragmentMessenger.INSTANCE.dismiss("alert_tag")
                }

                override fun onDismissed() {}
            })

            alert.show(supportFragmentManager, "fragment_alert")
        }
    }

    /**
     * Deletes the selected item from the recycle bin, using the same stopped, permission and
     * selection guards as restoreItem. An item held both locally and in the cloud lets the user
     * pick a strategy; any other item goes through a plain confirm dialog.
     */
    private fun deleteItem() {

        if (isStopped) {
            return
        }

        if (!PermissionHelper.hasPermission(PermissionHelper.PERMISSION.WRITE_STORAGE)) {
            PermissionHelper.requestPermission(PermissionHelper.SOURCE.GALLERY,
                    this, 10001, PermissionHelper.PERMISSION.WRITE_STORAGE)
            return
        }

        if (selectedItem == null) {
            showNoSelectionToast()
            return
        }

        // The loading indicator is shown before either dialog. The completion callbacks and both
        // onCancel handlers dismiss it.
        FragmentMessenger.INSTANCE.showLoadingResource(applicationContext, 0, false, "alert_tag")

        val provider = stashFileController.cloudProvider

        // The strategy dialog appears only when all three hold: configuration 2, a cloud provider
        // exists, and the provider holds the item.
        if (selectedItem?.syncConfiguration == 2 &&
                provider != null &&
                provider.contains(selectedItem, false)
        ) {
            val alert = DeleteDialog.newInstance(
                    object : DeleteDialog.DeleteStrategyCallback {
                        override fun onStrategySelected(deleteStrategy: StashFileController.DeleteStrategy) {
                            stashFileController.deleteItemsWithStrategy(
                                    Arrays.asList(selectedItem),
                                    deleteStrategy,
                                    object : FileProvider.DeleteRestoreCallback {

                                        override fun onProgress(itemsProcessed: Int, totalItems: Int, progress: Float) {
                                            // Progress is cut to an int, so 42.9 shows as 42.
                                            FragmentMessenger.INSTANCE.updateProgress(progress.toInt())
                                        }

                                        override fun onComplete(successList: MutableList<StashItemInfo>?, errorList: MutableMap<StashItemInfo, FileProvider.DeleteRestoreError>?) {
                                            FragmentMessenger.INSTANCE.dismiss("alert_tag")

                                            if (!successList.isNullOrEmpty()) {
                                                // Deleting both copies removes the page and queues
                                                // the cloud removal of selectedItem for the sync
                                                // service.
                                                if (deleteStrategy == StashFileController.DeleteStrategy.LOCAL_AND_CLOUD) {
                                                    CloudSynchronizationServiceBroadcast.enqueueRemovedItem(
                                                            applicationContext,
                                                            selectedItem
                                                    )
                                                    removeItem(currentPosition)
                                                } else if (deleteStrategy == StashFileController.DeleteStrategy.LOCAL && selectedItem?.syncConfiguration == 0) {
                                                    removeItem(currentPosition)
                                                } else if (deleteStrategy == StashFileController.DeleteStrategy.CLOUD && selectedItem?.syncConfiguration == 1) {
                                                    removeItem(currentPosition)
                                                } else {
                                                    // A partial delete leaves the other copy in place:
                                                    // deleting from the cloud leaves 0, deleting locally
                                                    // leaves 1. The menu is refreshed to match.
                                                    selectedItem?.syncConfiguration =
                                                        if (deleteStrategy == StashFileController.DeleteStrategy.CLOUD) 0 else 1
                                                    updateMenuVisibility()
                                                }

                                                // Runs after every successful delete, whatever the
                                                // strategy.
                                                stashFileController.uploadMap(null)
                                            } else if (!errorList.isNullOrEmpty()) {
                                                // Runs only when nothing was deleted: running out of
                                                // space gets the memory dialog, and any other errors
                                                // go to the shared error dialog.
                                                if (errorList.containsValue(FileProvider.DeleteRestoreError.NO_SPACE_LEFT)) {
                                                    showAlertDialog(BaseFragment.ErrorDialog.EXTERNAL_MEMORY_OUT)
                                                } else {
                                                    DecryptDeleteErrorDialog.showErrorDialog(this@GalleryViewerActivity, errorList)
                                                }
                                            }
                                        }
                                    })
                        }

                        override fun onCancel() {
                            FragmentMessenger.INSTANCE.dismiss("alert_tag")
                        }
                    })

            // The dialog is only shown when a fragment manager is available.
            if (supportFragmentManager != null)
                alert.show(supportFragmentManager, "fragment_alert")
        } else {
            // The confirm dialog takes its listener through its factory (its setCallback ignores
            // the callback); confirming always picks LOCAL_AND_CLOUD.
            val alert = DeleteConfirmDialog.factory.newInstance(object : DeleteDialog.DeleteStrategyCallback {
                override fun onStrategySelected(strategy: StashFileController.DeleteStrategy) {
                    // The strategy argument is ignored; LOCAL_AND_CLOUD is always passed.
                    stashFileController.deleteItemsWithStrategy(Arrays.asList(selectedItem), StashFileController.DeleteStrategy.LOCAL_AND_CLOUD, object : FileProvider.DeleteRestoreCallback {

                        override fun onProgress(itemsProcessed: Int, totalItems: Int, progress: Float) {
                        }

                        override fun onComplete(successList: MutableList<StashItemInfo>?, errorList: MutableMap<StashItemInfo, FileProvider.DeleteRestoreError>?) {
                            // The indicator is dismissed before the result is handled, so the
                            // follow-up dialogs appear without it.
                            FragmentMessenger.INSTANCE.dismiss("alert_tag")

                            if (!successList.isNullOrEmpty()) {
                                removeItem(currentPosition)
                            } else if (!errorList.isNullOrEmpty()) {
                                if (errorList.containsValue(FileProvider.DeleteRestoreError.NO_SPACE_LEFT)) {
                                    showAlertDialog(BaseFragment.ErrorDialog.EXTERNAL_MEMORY_OUT)
                                } else {
                                    DecryptDeleteErrorDialog.showErrorDialog(this@GalleryViewerActivity, errorList)
                                }
                            }
                        }
                    })
                }

                override fun onCancel() {
                    FragmentMessenger.INSTANCE.dismiss("alert_tag")
                }
            })

            // The dialog is not shown while the activity is finishing.
            if (!isFinishing)
                alert.show(supportFragmentManager, "fragment_alert")
        }
    }

    /**
     * Marks the selected item as local-and-cloud (2) through the controller, queues an UPLOAD for
     * the sync service, and then refreshes the menu from selectedItem's configuration.
     */
    private fun uploadItem() {
        val itemInfo = selectedItem ?: run {
            showNoSelectionToast()
            return
        }

        stashFileController.setSyncConfiguration(2, itemInfo)
        CloudSynchronizationServiceBroadcast.enqueueAddedItem(
                applicationContext,
                StashFileController.SyncFunction.UPLOAD,
                itemInfo
        )
        updateMenuVisibility()
    }

    /**
     * Works like uploadItem, except configuration 2 is set through CloudManager and a DOWNLOAD is
     * queued.
     */
    private fun downloadItem() {
        val itemInfo = selectedItem ?: run {
            showNoSelectionToast()
            return
        }

        CloudManager.getInstance(applicationContext)
            .updateItemSyncConfiguration(2, itemInfo)
        CloudSynchronizationServiceBroadcast.enqueueAddedItem(
                applicationContext,
                StashFileController.SyncFunction.DOWNLOAD,
                itemInfo
        )
        updateMenuVisibility()
    }

    private fun showNoSelectionToast() {
        Toast.makeText(this, R.string.no_selection_warning, Toast.LENGTH_LONG).show()
    }

    /**
     * Starts a thumbnail request for the page's item. The tag must be a StashItemInfo, or the cast
     * throws. The bitmap reaches the listener on whatever thread ImageRequest calls back on, and
     * position is not used.
     */
    override fun loadBitmap(thumbnailRequest: ThumbnailRequest, position: Int, listener: (Bitmap?) -> Unit) {
        val stashItemInfo = thumbnailRequest.tag as StashItemInfo
        ImageRequest.create().setThumbnailInfo(stashItemInfo).setCallback(BitmapListener(listener))
    }

    /**
     * Photos are decoded into a Bitmap, and any other type is opened as a Uri. Both results are
     * posted to the main thread, which is why the listener takes Any.
     */
    override fun loadPreview(thumbnailRequest: ThumbnailRequest, position: Int, listener: (Any) -> Unit) {
        val stashItemInfo = thumbnailRequest.tag as StashItemInfo

        if (stashItemInfo.fileType == FileEncryptor.FILE_TYPE.PHOTO) {
            ImageRequest
                .create()
                .setInfo(stashItemInfo)
                .setCallback(MainThreadBitmapListener(listener))
        } else { // Video
            stashFileController.fileOperations.loadUri(applicationContext, stashItemInfo, MainThreadUriListener(listener))
        }
    }

    /**
     * Records the item behind the given page as the selection and updates the menu for its sync
     * configuration.
     */
    override fun loadItem(thumbnailRequest: ThumbnailRequest) {
        selectedItem = thumbnailRequest.tag as StashItemInfo
        updateMenuVisibility()
    }
}
