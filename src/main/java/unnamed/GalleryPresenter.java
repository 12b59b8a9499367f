/*
 * Runs the gallery screen's actions on the current selection: restoring items out of the stash,
 * deleting them with a chosen local or cloud strategy, and moving them into a new or existing
 * folder or shared folder. It extends the shared files-viewer presenter, which supplies selection
 * mode, the repository and the StashFileController. It keeps its own narrower view reference,
 * which attachView sets and onDone clears. Each action reads the selection through
 * getFileItemInfos, asks the view for a confirmation or a target, and hands the work to the file
 * controller or the shared-folder manager. Their callbacks then show progress, errors or success
 * and refresh the view. Deletes that change cloud state finish with one cloud sync that uses
 * DeleteSyncCallback.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import com.velvitra.stash.StashApplication;
import com.velvitra.stash.analytics.trackers.GalleryTrackerHelper;
import com.velvitra.stash.analytics.trackers.SecureShareTracking;
import com.velvitra.stash.cloud.CloudSynchronizationServiceBroadcast;
import com.velvitra.stash.data.StashItemInfo;
import com.velvitra.stash.encrypt.FileEncryptor;
import com.velvitra.stash.fileprovider.CloudFileProvider;
import com.velvitra.stash.fileprovider.FileProvider;
import com.velvitra.stash.fileprovider.StashFileController;
import com.velvitra.stash.gallery.core.GalleryAdapter;
import com.velvitra.stash.gallery.fragments.NameFolderAlertFragment;
import com.velvitra.stash.gallery.fragments.newGallery.FilesViewerContract;
import com.velvitra.stash.gallery.fragments.newGallery.NewGalleryContract;
import com.velvitra.stash.gallery.move.MoveFileAdapter;
import com.velvitra.stash.gallery.move.Option;
import com.velvitra.stash.util.PermissionHelper;
import com.velvitra.stash.util.ThreadHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class GalleryPresenter extends FilesViewerPresenter2 implements NewGalleryContract.NewGalleryPresenter {
    /**
     * Set only when the attached view implements NewGalleryView, and nulled in onDone. It can be
     * null whenever a callback arrives, so every use reads it into a local variable and checks for
     * null first.
     */
    private NewGalleryContract.NewGalleryView view;
    private boolean operationInProgress;
    private final GalleryTrackerHelper galleryTrackerHelper;
    /**
     * Creates shared folders and adds items to them, for the shared-folder paths of the move
     * dialog.
     */
    private final SharedFolderManager sharedFolderController;

    public final GalleryTrackerHelper getGalleryTrackerHelper() {
        return this.galleryTrackerHelper;
    }

    public final SharedFolderManager getSharedFolderController() {
        return this.sharedFolderController;
    }

    /**
     * Hands the repository to the base presenter as its files data source. The null checks come
     * after super because Java requires the super call to be the first statement.
     */
    public GalleryPresenter(StashFileController stashFileController, SharedPreferencesHelper sharedPreferencesHelper,
            GalleryPresenter2 repository, FakePinController fakePINController, FilterRepository filtersRepository,
            GalleryTrackerHelper galleryTrackerHelper, SharedFolderManager sharedFolderController, boolean initialState) {
        super(stashFileController, sharedPreferencesHelper, (FilesViewerContract.FilesDataSource) repository,
                fakePINController, filtersRepository, initialState);
        Intrinsics.checkParameterIsNotNull(stashFileController, "stashFileController");
        Intrinsics.checkParameterIsNotNull(sharedPreferencesHelper, "sharedPreferencesHelper");
        Intrinsics.checkParameterIsNotNull(repository, "repository");
        Intrinsics.checkParameterIsNotNull(fakePINController, "fakePINController");
        Intrinsics.checkParameterIsNotNull(filtersRepository, "filtersRepository");
        Intrinsics.checkParameterIsNotNull(galleryTrackerHelper, "galleryTrackerHelper");
        Intrinsics.checkParameterIsNotNull(sharedFolderController, "sharedFolderController");
        this.galleryTrackerHelper = galleryTrackerHelper;
        this.sharedFolderController = sharedFolderController;
    }

    /**
     * Kotlin default-argument bridge. Bit 0x80 of mask marks the eighth parameter, initialState,
     * as omitted, and it then becomes false. For example, mask 0x80 gives false whatever was
     * passed, and mask 0 keeps the value passed.
     */
    public GalleryPresenter(StashFileController stashFileController, SharedPreferencesHelper sharedPreferencesHelper,
            GalleryPresenter2 repository, FakePinController fakePINController, FilterRepository filtersRepository,
            GalleryTrackerHelper galleryTrackerHelper, SharedFolderManager sharedFolderController, boolean initialState,
            int mask, kotlin.jvm.internal.DefaultConstructorMarker marker) {
        this(stashFileController, sharedPreferencesHelper, repository, fakePINController, filtersRepository,
                galleryTrackerHelper, sharedFolderController, (mask & 0x80) != 0 ? false : initialState);
    }

    /**
     * The mode check runs after super so it sees any mode change the base click made. The view's
     * count is updated only while selection mode is on.
     */
    @Override
    public void onItemClicked(int position) {
        NewGalleryContract.NewGalleryView newGalleryView;
        super.onItemClicked(position);
        if (getInSelectionMode() && (newGalleryView = this.view) != null) {
            newGalleryView.showCount(getRepository().getSelectedSet().size());
        }
    }

    /**
     * Works like onItemClicked: after the base handles the long click, the selected count is
     * pushed to the view only in selection mode.
     */
    @Override
    public void onItemLongClicked(int position) {
        NewGalleryContract.NewGalleryView newGalleryView;
        super.onItemLongClicked(position);
        if (getInSelectionMode() && (newGalleryView = this.view) != null) {
            newGalleryView.showCount(getRepository().getSelectedSet().size());
        }
    }

    /**
     * Restores the selection out of the stash. As in onFileAction, it first requires write-storage
     * permission.
     */
    @Override
    public void onFolderAction() {
        NewGalleryContract.NewGalleryView newGalleryView = this.view;
        // A missing view or a missing permission stops the action here. When a view exists it
        // requests the permission, and nothing resumes the action afterwards.
        if (newGalleryView == null || !newGalleryView.hasPermission(PermissionHelper.PERMISSION.WRITE_STORAGE)) {
            NewGalleryContract.NewGalleryView newGalleryView2 = this.view;
            if (newGalleryView2 != null) {
                newGalleryView2.requestPermission(PermissionHelper.PERMISSION.WRITE_STORAGE);
                return;
            }
            return;
        }
        final List<StashItemInfo> fileItemInfos = getFileItemInfos();
        // An empty selection does nothing.
        if (!fileItemInfos.isEmpty()) {
            Iterable<StashItemInfo> candidates = fileItemInfos;
            Collection<StashItemInfo> matchingItems = new ArrayList<>();
            for (StashItemInfo item : candidates) {
                // Sync configuration 1 is the value deleteItems gives an item whose local copy was
                // deleted with the LOCAL strategy while the cloud still holds it.
                if (item.getSyncConfiguration() == 1) {
                    matchingItems.add(item);
                }
            }
            final List<StashItemInfo> localItems = (List<StashItemInfo>) matchingItems;
            // When every selected item has configuration 1, nothing is restored and the view only
            // gets the count. For example, 3 selected items that all have configuration 1 show 3
            // through showTitle.
            if (localItems.size() == fileItemInfos.size()) {
                NewGalleryContract.NewGalleryView newGalleryView3 = this.view;
                if (newGalleryView3 != null) {
                    newGalleryView3.showTitle(localItems.size());
                    return;
                }
                return;
            }
            // Otherwise the user confirms in a sheet, and cancel or dismiss do nothing.
            // unstashItems receives the whole selection plus the configuration-1 subset.
            NewGalleryContract.NewGalleryView newGalleryView4 = this.view;
            if (newGalleryView4 != null) {
                newGalleryView4.showSheet(new ConfirmDialogFragment.DialogCallback() {
                    @Override
                    public void onDismissed() {
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onConfirm() {
                        GalleryPresenter.this.unstashItems(fileItemInfos, localItems);
                    }
                });
            }
        }
    }

    /**
     * Starts deleting the selection. After the same permission check as onFolderAction, it starts
     * the import timer and asks the view for a delete strategy.
     */
    @Override
    public void onFileAction() {
        NewGalleryContract.NewGalleryView newGalleryView = this.view;
        if (newGalleryView == null || !newGalleryView.hasPermission(PermissionHelper.PERMISSION.WRITE_STORAGE)) {
            NewGalleryContract.NewGalleryView newGalleryView2 = this.view;
            if (newGalleryView2 != null) {
                newGalleryView2.requestPermission(PermissionHelper.PERMISSION.WRITE_STORAGE);
                return;
            }
            return;
        }
        List<StashItemInfo> items = getFileItemInfos();
        if (!items.isEmpty()) {
            this.galleryTrackerHelper.startImportTimer();
            this.operationInProgress = true;
            NewGalleryContract.NewGalleryView newGalleryView3 = this.view;
            if (newGalleryView3 != null) {
                // Which dialog variant appears depends on whether any item is also held in the
                // cloud, as decided by resolveConfirmationWindow.
                newGalleryView3.showConfirmation(resolveConfirmationWindow(items), new DeleteDialog.DeleteStrategyCallback() {
                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onStrategySelected(StashFileController.DeleteStrategy deleteStrategy) {
                        Intrinsics.checkParameterIsNotNull(deleteStrategy, "deleteStrategy");
                        GalleryPresenter.this.deleteWithStrategy(deleteStrategy);
                    }
                });
            }
        }
    }

    /**
     * Reads the selection again when the strategy is picked, so it deletes what is selected at
     * that moment rather than the list taken when the dialog opened.
     */
    public void deleteWithStrategy(StashFileController.DeleteStrategy selectedOption) {
        Intrinsics.checkParameterIsNotNull(selectedOption, "selectedOption");
        deleteItems(getFileItemInfos(), selectedOption);
    }

    /**
     * Returns MULTI_PROVIDER as soon as one item has sync configuration 2 and the cloud provider
     * contains it; otherwise it returns LOCAL_PROVIDER. An empty list or a missing cloud provider
     * gives LOCAL_PROVIDER. For example, configurations 0 and 2 with the second item in the cloud
     * give MULTI_PROVIDER.
     */
    private final NewGalleryContract.ConfirmationWindow resolveConfirmationWindow(List<? extends StashItemInfo> list) {
        NewGalleryContract.ConfirmationWindow result = NewGalleryContract.ConfirmationWindow.LOCAL_PROVIDER;
        Iterator<? extends StashItemInfo> it = list.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            StashItemInfo item = (StashItemInfo) it.next();
            if (item.getSyncConfiguration() == 2) {
                CloudFileProvider cloudFileProvider = getStashFileController().getCloudProvider();
                if (cloudFileProvider != null && cloudFileProvider.contains(item, false)) {
                    result = NewGalleryContract.ConfirmationWindow.MULTI_PROVIDER;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Shows horizontal progress and deletes through the file controller. The callback then updates
     * sync configurations, the view and, if needed, the cloud.
     */
    private final void deleteItems(List<? extends StashItemInfo> list, final StashFileController.DeleteStrategy deleteStrategy) {
        NewGalleryContract.NewGalleryView newGalleryView = this.view;
        if (newGalleryView != null) {
            newGalleryView.showLoading(FilesViewerContract.LoadingStyle.HORIZONTAL, false, FilesViewerContract.LoadingText.DEFAULT);
        }
        getStashFileController().deleteItemsWithStrategy((List) list, deleteStrategy, new FileProvider.DeleteRestoreCallback() {
            @Override
            public void onComplete(List<StashItemInfo> successList,
                    Map<StashItemInfo, FileProvider.DeleteRestoreError> errorList) {
                Intrinsics.checkParameterIsNotNull(successList, "successList");
                Intrinsics.checkParameterIsNotNull(errorList, "errorList");
                // Runs with the success count even when that count is zero.
                GalleryPresenter.this.getGalleryTrackerHelper().trackDeleteIfAny(successList.size());
                boolean syncNeeded;
                if (!successList.isEmpty()) {
                    // LOCAL_AND_CLOUD queues each deleted item for removal from the cloud and
                    // always requests a sync.
                    if (deleteStrategy == StashFileController.DeleteStrategy.LOCAL_AND_CLOUD) {
                        for (StashItemInfo item : successList) {
                            CloudSynchronizationServiceBroadcast.enqueueRemovedItem(StashApplication.getAppContext(), item);
                        }
                        syncNeeded = true;
                    } else {
                        syncNeeded = false;
                        // Cloud items keep or lose their cloud copy depending on the chosen strategy
                        for (StashItemInfo item : successList) {
                            // Only configuration-2 items change. LOCAL on an item the cloud still
                            // contains sets it to 1, and CLOUD sets it to 0; each change requests
                            // a sync. For example, LOCAL on an item missing from the cloud leaves
                            // it at 2 and requests nothing.
                            if (item.getSyncConfiguration() == 2) {
                                CloudFileProvider cloudFileProvider = GalleryPresenter.this.getStashFileController().getCloudProvider();
                                if (deleteStrategy == StashFileController.DeleteStrategy.LOCAL && cloudFileProvider != null
                                        && cloudFileProvider.contains(item, false)) {
                                    item.setSyncConfiguration(1);
                                    syncNeeded = true;
                                    continue;
                                }
                                if (deleteStrategy == StashFileController.DeleteStrategy.CLOUD) {
                                    item.setSyncConfiguration(0);
                                    syncNeeded = true;
                                }
                            }
                        }
                    }
                    // Any success ends selection mode and reports DELETE success, even when some
                    // items failed. The error map is not shown in this branch.
                    GalleryPresenter.this.setSelectionMode(false);
                    NewGalleryContract.NewGalleryView newGalleryView1 = GalleryPresenter.this.view;
                    if (newGalleryView1 != null) {
                        newGalleryView1.showSuccess(NewGalleryContract.SuccessDialog.DELETE);
                    }
                    NewGalleryContract.NewGalleryView newGalleryView2 = GalleryPresenter.this.view;
                    if (newGalleryView2 != null) {
                        newGalleryView2.refreshItems();
                    }
                    NewGalleryContract.NewGalleryView newGalleryView3 = GalleryPresenter.this.view;
                    if (newGalleryView3 != null) {
                        newGalleryView3.hideLoading();
                    }
                } else {
                    // With no successes, a NO_SPACE_LEFT anywhere among the errors is shown as
                    // memory-out, ahead of the generic decrypt/delete error. Selection mode is
                    // left unchanged in this branch.
                    if (!errorList.isEmpty()) {
                        if (errorList.values().contains(FileProvider.DeleteRestoreError.NO_SPACE_LEFT)) {
                            NewGalleryContract.NewGalleryView newGalleryView1 = GalleryPresenter.this.view;
                            if (newGalleryView1 != null) {
                                newGalleryView1.showError(NewGalleryContract.GalleryError.EXTERNAL_MEMORY_OUT, errorList);
                            }
                        } else {
                            NewGalleryContract.NewGalleryView newGalleryView1 = GalleryPresenter.this.view;
                            if (newGalleryView1 != null) {
                                newGalleryView1.showError(NewGalleryContract.GalleryError.DECRYPT_DELETE_ERROR, errorList);
                            }
                        }
                    }
                    NewGalleryContract.NewGalleryView newGalleryView2 = GalleryPresenter.this.view;
                    if (newGalleryView2 != null) {
                        newGalleryView2.refreshItems();
                        newGalleryView2.hideLoading();
                    }
                    syncNeeded = false;
                }
                // The sync runs once, after every item has been processed. DeleteSyncCallback
                // turns a sign-in requirement into a broadcast.
                if (syncNeeded) {
                    GalleryPresenter.this.getStashFileController().syncWithCloud(new DeleteSyncCallback());
                }
            }

            // Only the float argument reaches the view, cut to an int, so 42.7 shows as 42. The
            // two int arguments are ignored.
            @Override
            public void onProgress(int i, int i2, float f) {
                NewGalleryContract.NewGalleryView newGalleryView1 = GalleryPresenter.this.view;
                if (newGalleryView1 != null) {
                    newGalleryView1.showMessage((int) f);
                }
            }
        });
    }

    /**
     * Restores the whole list passed in. localItems, the configuration-1 subset, only decides
     * which message follows.
     */
    private final void unstashItems(List<? extends StashItemInfo> list, final List<? extends StashItemInfo> localItems) {
        NewGalleryContract.NewGalleryView newGalleryView = this.view;
        if (newGalleryView != null) {
            newGalleryView.showLoading(FilesViewerContract.LoadingStyle.HORIZONTAL, false, FilesViewerContract.LoadingText.DEFAULT);
        }
        this.galleryTrackerHelper.startMediaTimer();
        StashFileController stashFileController = getStashFileController();
        stashFileController.restoreItems((List) list, new FileProvider.DeleteRestoreCallback() {
            @Override
            public void onProgress(int i, int i2, float f) {
                NewGalleryContract.NewGalleryView newGalleryView = GalleryPresenter.this.view;
                if (newGalleryView != null) {
                    newGalleryView.showMessage((int) f);
                }
            }

            @Override
            public void onComplete(List<StashItemInfo> successList,
                    Map<StashItemInfo, FileProvider.DeleteRestoreError> errorList) {
                // Both callback lists are treated as possibly null here, and a null success list
                // counts as 0.
                GalleryPresenter.this.getGalleryTrackerHelper().trackUnstashIfAny(successList != null ? successList.size() : 0);
                NewGalleryContract.NewGalleryView newGalleryView = GalleryPresenter.this.view;
                if (newGalleryView != null) {
                    newGalleryView.hideLoading();
                }
                if (successList != null) {
                    // Each restored item is queued for removal from the cloud, the same step a
                    // LOCAL_AND_CLOUD delete takes.
                    for (StashItemInfo item : successList) {
                        CloudSynchronizationServiceBroadcast.enqueueRemovedItem(StashApplication.getAppContext(), item);
                    }
                }
                // Only one message is shown, in this order. A non-empty configuration-1 subset
                // shows its size; otherwise any success shows UNSTASH; otherwise the errors show
                // memory-out before the generic error. For example, 2 such items and 3 restored
                // items show 2.
                if (!localItems.isEmpty()) {
                    NewGalleryContract.NewGalleryView newGalleryView2 = GalleryPresenter.this.view;
                    if (newGalleryView2 != null) {
                        newGalleryView2.showTitle(localItems.size());
                    }
                } else if ((successList != null ? successList.size() : 0) > 0) {
                    NewGalleryContract.NewGalleryView newGalleryView3 = GalleryPresenter.this.view;
                    if (newGalleryView3 != null) {
                        newGalleryView3.showSuccess(NewGalleryContract.SuccessDialog.UNSTASH);
                    }
                } else if (errorList != null && (!errorList.isEmpty())) {
                    if (errorList.values().contains(FileProvider.DeleteRestoreError.NO_SPACE_LEFT)) {
                        NewGalleryContract.NewGalleryView newGalleryView4 = GalleryPresenter.this.view;
                        if (newGalleryView4 != null) {
                            newGalleryView4.showError(NewGalleryContract.GalleryError.EXTERNAL_MEMORY_OUT, errorList);
                        }
                    } else {
                        NewGalleryContract.NewGalleryView newGalleryView5 = GalleryPresenter.this.view;
                        if (newGalleryView5 != null) {
                            newGalleryView5.showError(NewGalleryContract.GalleryError.DECRYPT_DELETE_ERROR, errorList);
                        }
                    }
                }
                // Unlike a failed delete, a restore ends selection mode and refreshes the list
                // whatever the outcome.
                GalleryPresenter.this.setSelectionMode(false);
                NewGalleryContract.NewGalleryView newGalleryView6 = GalleryPresenter.this.view;
                if (newGalleryView6 != null) {
                    newGalleryView6.refreshItems();
                }
            }
        });
    }

    /**
     * Offers move targets for the selection. The list is captured when the dialog opens, and the
     * new folder, existing folder and shared folder paths all act on that same list.
     */
    @Override
    public void onSelectionAction() {
        final List<StashItemInfo> items = getFileItemInfos();
        if (!items.isEmpty()) {
            NewGalleryContract.NewGalleryView newGalleryView = this.view;
            if (newGalleryView != null) {
                newGalleryView.showMoveDialog(items.size(), new MoveFileAdapter.MoveTargetListener() {
                    @Override
                    public void onOptionSelected(Option option) {
                        Intrinsics.checkParameterIsNotNull(option, "option");
                        // Options other than the two new-folder choices do nothing here.
                        switch (option) {
                            case NEW_FOLDER:
                                GalleryPresenter.this.showRegularFolderDialog(items);
                                break;
                            case NEW_SHARED_FOLDER: {
                                NewGalleryContract.NewGalleryView newGalleryView = GalleryPresenter.this.view;
                                // A new shared folder is offered only when the view reports
                                // isEmptyState. Otherwise NO_CONNECTION is shown, with no error
                                // map.
                                if (newGalleryView != null && newGalleryView.isEmptyState()) {
                                    GalleryPresenter.this.showSharedFolderDialog(items);
                                    break;
                                }
                                NewGalleryContract.NewGalleryView newGalleryView2 = GalleryPresenter.this.view;
                                if (newGalleryView2 != null) {
                                    newGalleryView2.showError(NewGalleryContract.GalleryError.NO_CONNECTION, null);
                                }
                                break;
                            }
                            default:
                                break;
                        }
                    }

                    @Override
                    public void onFolderSelected(StashFolder stashFolder) {
                        Intrinsics.checkParameterIsNotNull(stashFolder, "folder");
                        GalleryPresenter.this.moveToFolder(items, stashFolder);
                    }

                    @Override
                    public void onSharedFolderSelected(SharedFolder sharedFolder) {
                        Intrinsics.checkParameterIsNotNull(sharedFolder, "folder");
                        GalleryPresenter.this.moveToSharedFolder(items, sharedFolder, false);
                    }
                });
            }
        }
    }

    /**
     * Asks for a name and passes it to the shared-folder manager's indexFile. On success, the new
     * folder id is looked up, the creation is tracked with the item count, and the items are moved
     * in with withAlert set to true. An indexing error is ignored.
     */
    private final void showSharedFolderDialog(final List<? extends StashItemInfo> list) {
        NewGalleryContract.NewGalleryView newGalleryView = this.view;
        if (newGalleryView != null) {
            newGalleryView.showNameFolderAlert(NameFolderAlertFragment.AlertType.SHARED_FOLDER, new NameFolderAlertFragment.OnFinishListener() {
                @Override
                public void onFinish(String name) {
                    Intrinsics.checkParameterIsNotNull(name, "name");
                    GalleryPresenter.this.getSharedFolderController().indexFile(name, new FileAddCallbacks.IndexCallback() {
                        @Override
                        public void onSuccess(int folderId) {
                            SharedFolder sharedFolder = GalleryPresenter.this.getSharedFolderController().getFolder(folderId);
                            // If no folder exists for the returned id, this callback throws a
                            // NullPointerException and nothing is moved.
                            if (sharedFolder != null) {
                                Intrinsics.checkExpressionValueIsNotNull(sharedFolder, "sharedFolderController.getSharedFolder(folderId)!!");
                                SecureShareTracking.trackSharedFolderCreated(SecureShareTracking.SharedFolderCreationOrigin.GALLERY, list.size());
                                GalleryPresenter.this.moveToSharedFolder(list, sharedFolder, true);
                                return;
                            }
                            Intrinsics.throwNpe();
                            throw null;
                        }

                        @Override
                        public void onError() {
                        }
                    });
                }
            });
        }
    }

    /**
     * Asks for a name and ends selection mode. It then creates the folder with the items in one
     * call that returns the folder, switches the view to folders and opens the new one.
     */
    private final void showRegularFolderDialog(final List<? extends StashItemInfo> list) {
        NewGalleryContract.NewGalleryView newGalleryView = this.view;
        if (newGalleryView != null) {
            newGalleryView.showNameFolderAlert(NameFolderAlertFragment.AlertType.REGULAR_FOLDER, new NameFolderAlertFragment.OnFinishListener() {
                @Override
                public void onFinish(String name) {
                    Intrinsics.checkParameterIsNotNull(name, "name");
                    GalleryPresenter.this.setSelectionMode(false);
                    StashFolder folder = GalleryPresenter.this.getStashFileController().createFolderWithItems(name, (List) list);
                    NewGalleryContract.NewGalleryView newGalleryView = GalleryPresenter.this.view;
                    if (newGalleryView != null) {
                        newGalleryView.showData(GalleryAdapter.DATA.FOLDERS);
                    }
                    NewGalleryContract.NewGalleryView newGalleryView2 = GalleryPresenter.this.view;
                    if (newGalleryView2 != null) {
                        // Throws if createFolderWithItems returned null, before showFileAction is
                        // called.
                        Intrinsics.checkExpressionValueIsNotNull(folder, "folder");
                        newGalleryView2.showFileAction(folder);
                    }
                }
            });
        }
    }

    /**
     * Shows a spinner and runs the move on a background thread. The completion goes back to the
     * main thread before it touches the view.
     */
    private final void moveToFolder(final List<? extends StashItemInfo> list, final StashFolder stashFolder) {
        NewGalleryContract.NewGalleryView newGalleryView = this.view;
        if (newGalleryView != null) {
            newGalleryView.showLoading(FilesViewerContract.LoadingStyle.SPINNER, false, FilesViewerContract.LoadingText.DEFAULT);
        }
        ThreadHelper.runInBackground(new Runnable() {
            @Override
            public final void run() {
                // Only the folder id goes to the controller; stashFolder itself is kept so
                // showFileAction can open it afterwards.
                GalleryPresenter.this.getStashFileController().moveItemsToFolderAndNotify((List) list, stashFolder.getId(), new StashFileController.CompletionCallback() {
                    @Override
                    public final void onComplete() {
                        ThreadHelper.runInMain(new Runnable() {
                            @Override
                            public final void run() {
                                GalleryPresenter.this.setSelectionMode(false);
                                NewGalleryContract.NewGalleryView newGalleryView1 = GalleryPresenter.this.view;
                                if (newGalleryView1 != null) {
                                    newGalleryView1.hideLoading();
                                }
                                NewGalleryContract.NewGalleryView newGalleryView2 = GalleryPresenter.this.view;
                                if (newGalleryView2 != null) {
                                    newGalleryView2.showData(GalleryAdapter.DATA.FOLDERS);
                                }
                                NewGalleryContract.NewGalleryView newGalleryView3 = GalleryPresenter.this.view;
                                if (newGalleryView3 != null) {
                                    newGalleryView3.showFileAction(stashFolder);
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Adds the items to the shared folder by its id; a null id throws a NullPointerException
     * before anything is added. withAlert goes through unchanged to showSharedFolder, and it is
     * true only from showSharedFolderDialog.
     */
    private final void moveToSharedFolder(List<? extends StashItemInfo> list, final SharedFolder sharedFolder, final boolean withAlert) {
        SharedFolderManager sharedFolderController2 = this.sharedFolderController;
        Integer id = sharedFolder.getId();
        if (id != null) {
            sharedFolderController2.addItems(id.intValue(), (List) list, new FileAddCallbacks.AddCallback() {
                @Override
                public void onError() {
                    // Both add callbacks switch to the main thread before touching the view.
                    ThreadHelper.runInMain(new Runnable() {
                        @Override
                        public final void run() {
                            NewGalleryContract.NewGalleryView newGalleryView = GalleryPresenter.this.view;
                            if (newGalleryView != null) {
                                newGalleryView.showError(NewGalleryContract.GalleryError.GENERIC_ERROR, null);
                            }
                        }
                    });
                }

                @Override
                public void onSuccess(List<StashItemInfo> successList,
                        final Map<StashItemInfo, FileProvider.AddError> errorList) {
                    Intrinsics.checkParameterIsNotNull(successList, "successList");
                    Intrinsics.checkParameterIsNotNull(errorList, "errorList");
                    // Tracks one add event per item that was added, using that item's file type.
                    for (StashItemInfo item : successList) {
                        SecureShareTracking.SecureShareEvents companion = SecureShareTracking.Companion;
                        SecureShareTracking.SecureShareEvents companion2 = SecureShareTracking.Companion;
                        FileEncryptor.FILE_TYPE fileType = item.getFileType();
                        Intrinsics.checkExpressionValueIsNotNull(fileType, "item.fileType");
                        companion.sendFileAdded(companion2.toAddFileType(fileType), SecureShareTracking.SharedFolderAddFileAction.MOVE_FILES, SecureShareTracking.SharedFolderAddFileOrigin.OUTSIDE);
                    }
                    ThreadHelper.runInMain(new Runnable() {
                        @Override
                        public final void run() {
                            // Reaching the shared limit shows an error, but the view still
                            // switches to shared data and opens the folder.
                            if (errorList.containsValue(FileProvider.AddError.SHARED_LIMIT_REACHED)) {
                                NewGalleryContract.NewGalleryView newGalleryView = GalleryPresenter.this.view;
                                if (newGalleryView != null) {
                                    newGalleryView.showError(NewGalleryContract.GalleryError.SHARED_LIMIT_REACHED, null);
                                }
                            }
                            GalleryPresenter.this.setSelectionMode(false);
                            NewGalleryContract.NewGalleryView newGalleryView1 = GalleryPresenter.this.view;
                            if (newGalleryView1 != null) {
                                newGalleryView1.showData(GalleryAdapter.DATA.SHARED);
                            }
                            NewGalleryContract.NewGalleryView newGalleryView2 = GalleryPresenter.this.view;
                            if (newGalleryView2 != null) {
                                newGalleryView2.showSharedFolder(sharedFolder, withAlert);
                            }
                        }
                    });
                }
            });
        } else {
            Intrinsics.throwNpe();
            throw null;
        }
    }

    /**
     * The base always receives the view. This class keeps it only if it implements NewGalleryView;
     * otherwise any earlier reference is left as it was.
     */
    @Override
    public void attachView(FilesViewerContract.FilesView filesView) {
        Intrinsics.checkParameterIsNotNull(filesView, "view");
        super.attachView(filesView);
        if (filesView instanceof NewGalleryContract.NewGalleryView) {
            this.view = (NewGalleryContract.NewGalleryView) filesView;
        }
    }

    /**
     * Clears the view after the base cleanup, so callbacks that arrive later find null and skip
     * their view work.
     */
    @Override
    public void onDone() {
        super.onDone();
        this.view = null;
    }
}
