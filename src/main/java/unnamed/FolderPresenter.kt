/*
 * Runs the screen for one gallery folder on top of the shared files presenter. It turns user
 * actions (FAB choices, picker results, move targets, delete strategies, permission results) into
 * file-controller calls, then updates the view. The current folder lives in stashFolder and is
 * read again from the controller after renames, imports, moves and restores, so the title and
 * contents match what is stored. Long operations report back through callbacks: the view shows
 * loading first, and the callback hides it, shows success or the first matching error, leaves
 * selection mode and reloads. attachView must run first so that _view is set and the item listener
 * is registered; onDone unregisters that listener.
 */
package unnamed

import com.velvitra.stash.analytics.trackers.GalleryTrackerHelper
import com.velvitra.stash.analytics.trackers.SecureShareTracking
import com.velvitra.stash.cloud.managers.googledrive.GoogleDriveAPI
import com.velvitra.stash.data.StashItemInfo
import com.velvitra.stash.encrypt.FileEncryptor
import com.velvitra.stash.fab.FabAction
import com.velvitra.stash.fileprovider.CloudFileProvider
import com.velvitra.stash.fileprovider.FileProvider
import com.velvitra.stash.fileprovider.FileProvider.AddError
import com.velvitra.stash.fileprovider.StashFileController
import com.velvitra.stash.fileprovider.StashFileController.DeleteStrategy
import com.velvitra.stash.gallery.GalleryActivity.ImportActionOrigin
import com.velvitra.stash.gallery.GalleryActivity.ImportType
import com.velvitra.stash.gallery.core.GalleryAdapter
import com.velvitra.stash.gallery.core.GenericFile
import com.velvitra.stash.gallery.folder.FolderContract
import com.velvitra.stash.gallery.folder.FolderContract.ConfirmationWindow
import com.velvitra.stash.gallery.folder.FolderContract.GalleryError
import com.velvitra.stash.gallery.folder.FolderContract.PickerType
import com.velvitra.stash.gallery.folder.FolderContract.SuccessDialog
import com.velvitra.stash.gallery.folder.FolderContract.ToolbarStyle
import com.velvitra.stash.gallery.fragments.NameFolderAlertFragment
import com.velvitra.stash.gallery.fragments.NameFolderAlertFragment.AlertType
import com.velvitra.stash.gallery.fragments.newGallery.FilesViewerContract
import com.velvitra.stash.gallery.fragments.newGallery.FilesViewerContract.LoadingStyle
import com.velvitra.stash.gallery.fragments.newGallery.FilesViewerContract.LoadingText
import com.velvitra.stash.gallery.move.MoveFileAdapter
import com.velvitra.stash.gallery.move.Option
import com.velvitra.stash.gallery.widget.FabOverlayView
import com.velvitra.stash.media.MediaType
import com.velvitra.stash.premium.data.PremiumManager
import com.velvitra.stash.util.PermissionHelper
import com.velvitra.stash.util.PermissionHelper.PERMISSION
import com.velvitra.stash.util.ThreadHelper

/**
 * Constructor parameters without val go straight to the base presenter. Only the shared folder
 * manager, the premium manager and the two trackers are kept as fields here.
 */
class FolderPresenter(
    stashFolder: StashFolder,
    stashFileController: StashFileController,
    sharedPreferencesHelper: SharedPreferencesHelper,
    repository: FilesViewerContract.FilesDataSource,
    fakePINController: FakePinController,
    filtersRepository: FilterRepository,
    private val sharedFolderController: SharedFolderManager,
    private val premiumManager: PremiumManager,
    private val galleryTrackerHelper: GalleryTrackerHelper,
    private val galleryTracker: ImportAnalytics
) : FilesViewerPresenter2(
    stashFileController,
    sharedPreferencesHelper,
    repository,
    fakePINController,
    filtersRepository
), StashFileController.ItemListener, FolderContract.Presenter {

    /**
     * Read publicly but replaced only by reloadStashFolder, which fetches a fresh copy under the
     * same id, so the id stays fixed for the presenter's lifetime.
     */
    var stashFolder: StashFolder = stashFolder
        private set

    /**
     * Stays null until attachView receives a FolderView. Every view call goes through ?., so calls
     * made before attach, or with a plain FilesView, do nothing.
     */
    private var _view: FolderContract.FolderView? = null
    /**
     * Set when onPause has to request storage permission or when a camera permission result
     * arrives granted. onStart consumes it once to show the stored media type again.
     */
    private var pendingRefresh = false
    /**
     * Last media type chosen through TAKE_PHOTO or RECORD_VIDEO, PHOTO by default. onStart replays
     * it when pendingRefresh is set.
     */
    private var mediaType: MediaType = MediaType.PHOTO
    private var cameraRequested = false
    /**
     * Cleared by openFolder and by hasMoreItems; the latter also restores the normal toolbar and
     * the counts when it clears it.
     */
    private var renaming = false

    /**
     * The base class attaches first. The listener is registered even when the view is not a
     * FolderView, so item events still arrive while _view is null.
     */
    override fun attachView(view: FilesViewerContract.FilesView) {
        super.attachView(view)

        if (view is FolderContract.FolderView) {
            _view = view
        }

        stashFileController.addItemListener(this)
    }

    /**
     * Pairs with attachView. Without this removal, the controller would keep calling a finished
     * presenter.
     */
    override fun onDone() {
        super.onDone()
        stashFileController.removeItemListener(this)
    }

    /**
     * Order on start: replay a pending media type, refresh the title and counts, import any
     * deferred files, then record the folders data selection.
     */
    override fun onStart() {
        super.onStart()

        if (pendingRefresh) {
            pendingRefresh = false
            _view?.showMediaType(mediaType)
        }

        updateCounts()
        importRemainingFiles()

        galleryTrackerHelper.trackDataSelection(GalleryAdapter.DATA.FOLDERS, false, false)
    }

    /**
     * Needs write permission and a non-empty item list from the base class. An item counts as
     * editable when syncConfiguration is 1.
     */
    override fun onResume() {
        if (_view?.hasPermission(PERMISSION.WRITE_STORAGE) == true) {
            val items = getFileItemInfos()

            if (items.isEmpty()) {
                return
            }

            val editables = items.filter { it.syncConfiguration == 1 }

            // If every item is editable, only a message with the count is shown. Otherwise a
            // confirm dialog runs unstashItems. Example: 3 items, 2 with config 1, gives the
            // dialog; on confirm all 3 are restored and the editable count of 2 is passed along.
            if (editables.size == items.size) {
                _view?.showMessage(editables.size)
            } else {
                _view?.showExitAlert(object : ConfirmDialogFragment.DialogCallback {
                    override fun onConfirm() {
                        unstashItems(items, editables)
                    }

                    override fun onCancel() {}
                    override fun onDismissed() {}
                })
            }
        } else {
            _view?.requestPermission(PERMISSION.WRITE_STORAGE)
        }
    }

    /**
     * With permission and at least one item, this asks for a delete strategy. The dialog kind
     * comes from getConfirmationWindow. Without permission, it requests permission and marks a
     * refresh for the next onStart.
     */
    override fun onPause() {
        if (_view?.hasPermission(PERMISSION.WRITE_STORAGE) == true) {
            val items = getFileItemInfos()

            if (items.isEmpty()) {
                return
            }

            // The timer starts before the dialog, so the measured time includes the user's choice.
            galleryTrackerHelper.startImportTimer()
            _view?.showConfirmation(getConfirmationWindow(items), object : DeleteDialog.DeleteStrategyCallback {
                override fun onStrategySelected(strategy: StashFileController.DeleteStrategy) {
                    deleteItems(strategy)
                }

                override fun onCancel() {}
            })
        } else {
            _view?.requestPermission(PERMISSION.WRITE_STORAGE)
            pendingRefresh = true
        }
    }

    /**
     * The items list is captured once here. Every target below acts on this same list, even if the
     * selection changes while the picker is open.
     */
    override fun onCancel() {
        val items = getFileItemInfos()

        if (items.isEmpty()) {
            return
        }

        _view?.showFileMove(items.size, object : MoveFileAdapter.MoveTargetListener {
            override fun onOptionSelected(option: Option) {
                when (option) {
                    Option.NEW_FOLDER -> moveToNewFolder(items)
                    Option.NEW_SHARED_FOLDER -> {
                        // A new shared folder is created only when the view's isEditing returns
                        // true; otherwise the view gets the NO_CONNECTION error.
                        if (_view?.isEditing() == true) {
                            createSharedFolder(items)
                        } else {
                            _view?.showError(GalleryError.NO_CONNECTION)
                        }
                    }
                    else -> {
                    }
                }
            }

            override fun onFolderSelected(folder: StashFolder) {
                moveItemsToFolder(items, folder)
            }

            override fun onSharedFolderSelected(folder: SharedFolder) {
                moveToSharedFolder(items, folder)
            }
        })
    }

    override fun requestCameraPermission() {
        // Recorded before the request goes out; this presenter does not read it again.
        cameraRequested = true
        _view?.requestPermission(PERMISSION.CAMERA)
    }

    override fun requestStoragePermission() {
        _view?.requestPermission(PERMISSION.WRITE_STORAGE)
    }

    /**
     * An empty list is ignored. Otherwise the files are imported with the default loading text,
     * and mediaCreation is carried through to the delete-after-import choice.
     */
    override fun showFiles(filePaths: ArrayList<GenericFile>, mediaCreation: Boolean) {
        if (filePaths.size > 0) {
            importFiles(filePaths, LoadingText.DEFAULT, mediaCreation)
        }
    }

    /**
     * Returns the current write permission state. When permission is missing, it also requests it,
     * so a false result starts a permission prompt.
     */
    override fun canCollapse(): Boolean {
        val hasWritePermission = _view?.hasPermission(PERMISSION.WRITE_STORAGE) == true
        if (!hasWritePermission) {
            _view?.requestPermission(PERMISSION.WRITE_STORAGE)
        }

        return hasWritePermission
    }

    /**
     * Device import, photo and video share one gate: they go ahead only when isLimitReached()
     * returns true, and otherwise the view gets setLoading(false). Vault gallery import skips the
     * gate, and any other action is ignored.
     */
    override fun onActionSelected(action: FabAction) {
        when (action) {
            FabAction.IMPORT_FROM_DEVICE -> {
                val limitReached = stashFileController.isLimitReached()
                if (limitReached) {
                    galleryTrackerHelper.setMediaSource(GalleryTrackerHelper.MEDIA_SOURCE.GALLERY)
                    _view?.showPicker(PickerType.EXTERNAL)
                } else {
                    _view?.setLoading(false)
                }
            }
            FabAction.IMPORT_FROM_VAULT_GALLERY -> _view?.showPicker(PickerType.INTERNAL)
            FabAction.TAKE_PHOTO -> {
                val limitReached = stashFileController.isLimitReached()
                if (limitReached) {
                    // Stored before it is shown, so onStart can show it again after a permission
                    // round trip.
                    mediaType = MediaType.PHOTO
                    _view?.showMediaType(MediaType.PHOTO)
                } else {
                    _view?.setLoading(false)
                }
            }
            FabAction.RECORD_VIDEO -> {
                val limitReached = stashFileController.isLimitReached()
                if (limitReached) {
                    mediaType = MediaType.VIDEO
                    _view?.showMediaType(MediaType.VIDEO)
                } else {
                    _view?.setLoading(false)
                }
            }
            else -> {
            }
        }
    }

    /**
     * Only expansion is tracked; collapse and any other status do nothing.
     */
    override fun onOverlayStatusChanged(overlayNewStatus: FabOverlayView.OverlayStatus) {
        // Track slide up fab panel
        if (overlayNewStatus == FabOverlayView.OverlayStatus.EXPANDED) {
            galleryTrackerHelper.trackProtectFilesClick()
        }
    }

    /**
     * Renames by id, then reloads so stashFolder.name carries the new name for later showTitle
     * calls.
     */
    override fun openFolder(newName: String) {
        stashFileController.renameFolder(stashFolder.id, newName)
        reloadStashFolder()
        _view?.setToolbarStyle(ToolbarStyle.NORMAL)

        renaming = false
    }

    override fun onConfirm() {
        _view?.setFolderId(stashFolder.id)
    }

    /**
     * Only internal picker results are handled. Each selected key is moved into this folder one at
     * a time, then the folder and items are reloaded once at the end.
     */
    override fun onSelectionResult(result: FolderContract.PickerResult) {
        if (result is FolderContract.InternalPickerResult) {
            val selectedKeys = result.selectedStashUniqueKeys
            for (uniqueKey in selectedKeys) {
                stashFileController.moveItemToFolder(uniqueKey, stashFolder.id)
            }
            reloadStashFolder()
            reloadItems()
        }
    }

    /**
     * Drops the deferred import list, so importRemainingFiles finds nothing on the next start.
     */
    override fun onImportStopped() {
        stashFileController.clearFilesToImportLater()
    }

    /**
     * Only a CAMERA result is handled, and only when PermissionHelper reports it granted. It sets
     * pendingRefresh so the next onStart shows the media type again.
     */
    override fun handlePermission(permission: PERMISSION) {
        if (permission == PERMISSION.CAMERA) {
            if (PermissionHelper.hasPermission(PERMISSION.CAMERA)) {
                pendingRefresh = true
            }
        }
    }

    /**
     * Runs on every onStart. Deferred files are imported only when a list exists and the user is
     * paid; otherwise the list is kept for a later start. The list is cleared as soon as the
     * import call returns.
     */
    private fun importRemainingFiles() {
        val files = stashFileController.getFilesToImportLater()

        if (files != null && premiumManager.isPaid()) {
            importFiles(files, LoadingText.IMPORT_REMAINING_FILES, false)
            stashFileController.clearFilesToImportLater()
        }
    }

    /**
     * Restores every item. The editable list only decides which message is shown. Precedence: any
     * editables show the message; otherwise any successes show the unstash dialog; otherwise
     * errors choose between the memory and decrypt errors.
     */
    private fun unstashItems(items: List<StashItemInfo>, editable: List<StashItemInfo>) {
        _view?.showLoading(LoadingStyle.HORIZONTAL, false)
        galleryTrackerHelper.startMediaTimer()
        stashFileController.restoreItems(items, object : FileProvider.DeleteRestoreCallback {
            override fun onComplete(successList: MutableList<StashItemInfo>?, errorMap: MutableMap<StashItemInfo, FileProvider.DeleteRestoreError>?) {
                // A null success list counts as zero restored items.
                val qtItemsUnstashed = successList?.size ?: 0
                galleryTrackerHelper.trackUnstashIfAny(qtItemsUnstashed)
                _view?.hideLoading()

                successList?.forEach { _view?.syncRemovedItem(it) }

                if (editable.isNotEmpty()) {
                    _view?.showMessage(editable.size)
                } else if (qtItemsUnstashed > 0) {
                    _view?.showSuccess(SuccessDialog.UNSTASH)
                } else if (errorMap != null && errorMap.isNotEmpty()) {
                    // A single NO_SPACE_LEFT among the errors picks the memory error. Example: {a:
                    // NO_SPACE_LEFT, b: any other} gives EXTERNAL_MEMORY_OUT.
                    if (errorMap.values.contains(FileProvider.DeleteRestoreError.NO_SPACE_LEFT)) {
                        _view?.showError(GalleryError.EXTERNAL_MEMORY_OUT, errorMap)
                    } else {
                        _view?.showError(GalleryError.DECRYPT_DELETE_ERROR, errorMap)
                    }
                }

                // These steps run whatever the outcome, so the folder, selection mode and counts
                // are reset even after a failure.
                reloadStashFolder()

                setSelectionMode(false)
                updateCounts()
            }

            override fun onProgress(progress: Int, total: Int, completion: Float) {
                // The fractional completion is cut down, not rounded: 42.9 shows as 42.
                _view?.setLoadingTitle(completion.toInt())
            }
        })
    }

    /**
     * Counts are refreshed after each reload so the title and the per-type numbers follow the new
     * list.
     */
    override fun reloadItems() {
        super.reloadItems()
        updateCounts()
    }

    override fun onItemAdded(itemId: Long) {
        _view?.refresh()
    }

    /**
     * A removal only re-shows the folder title; the counts are not recomputed here.
     */
    override fun onItemRemoved(itemId: Long) {
        _view?.showTitle(stashFolder.name)
    }

    /**
     * Counts the repository's selected items by file type. Entries that are not StashItem are
     * dropped. Example: 2 photos and 1 video selected give counts (2, 1, 0). Types other than
     * photo, video and document are counted but not shown.
     */
    private fun updateCounts() {
        val types: MutableMap<FileEncryptor.FILE_TYPE, Int> = HashMap()

        val itemInfos = repository.selectedItems
            .map { (it as? StashItem)?.info }
            .filterNotNull()

        for (info in itemInfos) {
            types[info.fileType] = (types.getOrElse(info.fileType) { 0 } + 1)
        }

        _view?.showTitle(stashFolder.name)
        _view?.showFilteredCount(FolderContract.FilteredItemsCount(
            types.getOrElse(FileEncryptor.FILE_TYPE.PHOTO) { 0 },
            types.getOrElse(FileEncryptor.FILE_TYPE.VIDEO) { 0 },
            types.getOrElse(FileEncryptor.FILE_TYPE.DOCUMENT) { 0 }
        ))
    }

    /**
     * Returns MULTI_PROVIDER as soon as one item has syncConfiguration 2 and the cloud provider
     * contains it. With no provider, or no such item, it returns LOCAL_PROVIDER.
     */
    private fun getConfirmationWindow(items: List<StashItemInfo>): ConfirmationWindow {
        var result = ConfirmationWindow.LOCAL_PROVIDER

        val provider = stashFileController.getCloudProvider()
        for (info in items) {
            if (info.syncConfiguration == 2 && provider != null && provider.contains(info, false)) {
                result = ConfirmationWindow.MULTI_PROVIDER
                break
            }
        }

        return result
    }

    /**
     * Items are read again when the strategy is picked, not taken from the list that onPause
     * checked.
     */
    private fun deleteItems(strategy: DeleteStrategy) {
        val items = getFileItemInfos()
        _view?.showLoading(LoadingStyle.HORIZONTAL, false)
        stashFileController.deleteItemsWithStrategy(items, strategy, object : FileProvider.DeleteRestoreCallback {
            override fun onComplete(successList: List<StashItemInfo>, errorList: Map<StashItemInfo, FileProvider.DeleteRestoreError>) {
                var sendBroadcast = false
                galleryTrackerHelper.trackUnstashMedia(successList.size)

                // Errors are shown only when nothing succeeded. In a partial success only the
                // success dialog appears.
                if (successList.isNotEmpty()) {
                    // LOCAL_AND_CLOUD removes each deleted item from the view. The other
                    // strategies instead rewrite syncConfiguration on items that were synced
                    // (value 2).
                    if (strategy === DeleteStrategy.LOCAL_AND_CLOUD) {
                        sendBroadcast = true
                        successList.forEach { _view?.syncRemovedItem(it) }
                    } else {
                        for (info in successList) {
                            if (info.syncConfiguration == 2) {
                                val provider = stashFileController.getCloudProvider()

                                // Example: a synced item deleted with LOCAL that is still in the
                                // cloud becomes 1. The same item deleted with CLOUD becomes 0.
                                // Either change triggers the upload below.
                                if (strategy === DeleteStrategy.LOCAL && provider != null && provider.contains(info, false)) {
                                    sendBroadcast = true
                                    info.syncConfiguration = 1
                                } else if (strategy === DeleteStrategy.CLOUD) {
                                    sendBroadcast = true
                                    info.syncConfiguration = 0
                                }
                            }
                        }
                    }

                    setSelectionMode(false)
                    _view?.showSuccess(SuccessDialog.DELETE)
                    _view?.hideLoading()
                } else if (errorList.isNotEmpty()) {
                    _view?.hideLoading()
                    if (errorList.values.contains(FileProvider.DeleteRestoreError.NO_SPACE_LEFT)) {
                        _view?.showError(GalleryError.EXTERNAL_MEMORY_OUT, errorList)
                    } else {
                        _view?.showError(GalleryError.DECRYPT_DELETE_ERROR, errorList)
                    }
                }

                // The map is uploaded only if a change was recorded. From its callback, only a
                // sign-in-required exception reaches the view; all other errors and successes are
                // ignored.
                if (sendBroadcast) {
                    stashFileController.uploadMap(object : CloudFileProvider.UploadCallback {
                        override fun onSuccess(itemId: String) {}
                        override fun onError(ex: Exception) {
                            if (ex is GoogleDriveAPI.SignInRequiredException) {
                                _view?.notifySignInRequired()
                            }
                        }
                    })
                }
            }

            override fun onProgress(progress: Int, total: Int, completion: Float) {
                _view?.setLoadingTitle(completion.toInt())
            }
        })
    }

    /**
     * Runs only after a name is entered. Selection is cleared before the folder is created with
     * the captured items.
     */
    private fun moveToNewFolder(items: List<StashItemInfo>) {
        _view?.showNameFolderAlert(AlertType.REGULAR_FOLDER, object : NameFolderAlertFragment.OnFinishListener {
            override fun onFinish(name: String) {
                setSelectionMode(false)
                stashFileController.createFolderWithItems(name, items)
                reloadItems()
                _view?.showSuccess(SuccessDialog.MOVE_TO_PRIVATE_FOLDER)
            }
        })
    }

    /**
     * The controller's move runs off the main thread. Its completion hops back to the main thread
     * because it changes the view and selection state.
     */
    private fun moveItemsToFolder(items: List<StashItemInfo>, folder: StashFolder) {
        _view?.showLoading(LoadingStyle.SPINNER, false)

        ThreadHelper.runInBackground(Runnable {
            stashFileController.moveItemsToFolderAndNotify(items, folder.id, object : StashFileController.CompletionCallback {
                override fun onComplete() {
                    ThreadHelper.runInMain(Runnable {
                        setSelectionMode(false)
                        _view?.hideLoading()
                        _view?.showSuccess(SuccessDialog.MOVE_TO_PRIVATE_FOLDER)

                        reloadItems()
                    })
                }
            })
        })
    }

    /**
     * Each added item is tracked with its own file type before any UI work. The UI steps run on
     * the main thread because the callback thread is not fixed here.
     */
    private fun moveToSharedFolder(items: List<StashItemInfo>, folder: SharedFolder) {
        val folderId = folder.id
        sharedFolderController.addItems(folderId, items, object : FileAddCallbacks.AddCallback {
            override fun onSuccess(successList: List<StashItemInfo>, errorList: Map<StashItemInfo, FileProvider.AddError>) {
                successList.forEach { info ->
                    SecureShareTracking.Companion.sendFileAdded(
                        SecureShareTracking.Companion.toAddFileType(info.fileType),
                        SecureShareTracking.SharedFolderAddFileAction.MOVE_FILES,
                        SecureShareTracking.SharedFolderAddFileOrigin.OUTSIDE
                    )
                }

                ThreadHelper.runInMain(Runnable {
                    if (errorList.containsValue(FileProvider.AddError.SHARED_LIMIT_REACHED)) {
                        _view?.showError(GalleryError.SHARED_LIMIT_REACHED)
                    }

                    setSelectionMode(false)

                    // If any error is SHARED_LIMIT_REACHED, the limit error replaces the success
                    // dialog. Other errors alone still lead to the success dialog.
                    if (errorList.containsValue(FileProvider.AddError.SHARED_LIMIT_REACHED)) {
                        _view?.showError(GalleryError.SHARED_LIMIT_REACHED)
                    } else {
                        _view?.showSuccess(SuccessDialog.MOVE_TO_SHARED_FOLDER)
                    }

                    reloadItems()
                })
            }

            override fun onError() {
                // A failed add only shows a generic error. Selection and items are left as they
                // were.
                ThreadHelper.runInMain(Runnable { _view?.showError(GalleryError.GENERIC_ERROR) })
            }
        })
    }

    /**
     * The folder is created under the entered name. The id it returns must resolve to a folder,
     * since the non-null assertion throws otherwise. Then the creation is tracked with the item
     * count and the items are moved in. A creation error is ignored.
     */
    private fun createSharedFolder(items: List<StashItemInfo>) {
        _view?.showNameFolderAlert(AlertType.SHARED_FOLDER, object : NameFolderAlertFragment.OnFinishListener {
            override fun onFinish(name: String) {
                sharedFolderController.indexFile(name, object : FileAddCallbacks.IndexCallback {
                    override fun onSuccess(folderId: Int) {
                        val folder = sharedFolderController.getFolder(folderId)!!

                        SecureShareTracking.Companion.sendAlbumCreated(SecureShareTracking.SharedFolderCreationOrigin.GALLERY, items.size)

                        moveToSharedFolder(items, folder)
                    }

                    override fun onError() {}
                })
            }
        })
    }

    /**
     * Imports always land in this folder: each stashed item is moved here by its unique key once
     * the controller reports completion.
     */
    private fun importFiles(files: ArrayList<GenericFile>, loadingText: LoadingText, mediaCreation: Boolean) {
        galleryTrackerHelper.startTimer()
        _view?.showLoading(LoadingStyle.SPINNER, false, loadingText)
        stashFileController.importFiles(files, object : FileProvider.AddCallback {
            override fun onProgress(progress: Int, total: Int, completion: Float) {}
            override fun onComplete(
                stashedItems: List<StashItemInfo>,
                fileSuccessList: List<GenericFile>,
                fileErrorMap: Map<GenericFile, AddError>
            ) {
                val importOrigin = if (mediaCreation) ImportActionOrigin.MEDIA_CREATION else ImportActionOrigin.IMPORT_FILES

                galleryTracker.trackImport(stashedItems, ImportType.ALBUMS, importOrigin)

                stashedItems.forEach { stashFileController.moveItemToFolder(it.uniqueKey, stashFolder.id) }

                // Only one error is shown, in this priority: free limit (setLoading(true)),
                // memory, invalid extension, then generic. Example: {x: INVALID_EXTENSION, y:
                // EXTERNAL_MEMORY_OUT} shows EXTERNAL_MEMORY_OUT.
                if (fileErrorMap.isNotEmpty()) {
                    if (fileErrorMap.values.contains(AddError.FREE_LIMIT_REACHED)) {
                        _view?.setLoading(true)
                    } else if (fileErrorMap.values.contains(AddError.EXTERNAL_MEMORY_OUT)) {
                        _view?.showError(GalleryError.EXTERNAL_MEMORY_OUT)
                    } else if (fileErrorMap.values.contains(AddError.INVALID_EXTENSION)) {
                        _view?.showError(GalleryError.INVALID_EXTENSION)
                    } else {
                        _view?.showError(GalleryError.GENERIC_ERROR)
                    }
                }

                // Device copies are deleted right away for camera captures or when the import need not
                // be confirmed; otherwise the view asks first.
                if (mediaCreation || sharedPreferencesHelper.shouldImportWithoutAsking()) {
                    restoreFiles(fileSuccessList)
                } else {
                    confirmImport(fileSuccessList)
                }

                // Loading is hidden and items reloaded after the delete step, whether it ran at
                // once or is waiting on a dialog.
                _view?.hideLoading()
                reloadItems()
            }
        })
    }

    /**
     * Deletes the device copies of the successfully imported files, then reads the folder again.
     */
    private fun restoreFiles(fileSuccessList: List<GenericFile>) {
        stashFileController.deleteDeviceFiles2(fileSuccessList)

        reloadStashFolder()
    }

    /**
     * Deletion waits on the dialog callback, so if the user never confirms, the device copies
     * stay.
     */
    private fun confirmImport(fileSuccessList: List<GenericFile>) {
        _view?.showDeleteAfterImportDialog { restoreFiles(fileSuccessList) }
    }

    /**
     * Passes the base result through when it is true. When it is false during a rename, it clears
     * renaming, restores the toolbar and counts, and returns true once. Example: base false and
     * renaming true give true; the next call with base false gives false.
     */
    override fun hasMoreItems(): Boolean {
        val hasMoreItems = super.hasMoreItems()

        return if (!hasMoreItems) {
            if (renaming) {
                renaming = false
                _view?.setToolbarStyle(ToolbarStyle.NORMAL)
                updateCounts()
                true
            } else {
                false
            }
        } else {
            true
        }
    }

    /**
     * Fetches the folder again by its unchanged id, so later title and move calls use the stored
     * name.
     */
    private fun reloadStashFolder() {
        stashFolder = stashFileController.getFolder(stashFolder.id)
    }
}
