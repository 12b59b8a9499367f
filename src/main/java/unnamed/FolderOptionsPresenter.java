/*
 * Presents the folder options screen. BasePresenter fills in name and counts, and this class
 * reacts to taps by renaming the folder, deleting it after confirmation, or importing its items
 * through the repository and then deleting it. It keeps its own typed view reference next to the
 * base class's, sets it before attaching and clears it in onDone. Every view call is null-checked,
 * so callbacks after onDone are skipped. Analytics events for the import go through
 * SecureShareTracking.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

import com.velvitra.stash.analytics.trackers.SecureShareTracking;
import com.velvitra.stash.data.StashItemInfo;
import com.velvitra.stash.encrypt.FileEncryptor;
import com.velvitra.stash.util.ThreadHelper;

import java.util.List;

public final class FolderOptionsPresenter extends BasePresenter implements FolderOptionsContract.FolderContractPresenter {
    /**
     * Typed copy of the attached view; null before attachView and after onDone.
     */
    private FolderOptionsContract.FolderContractView view;
    private final FolderOptionsContract.FolderContractRepository repository;

    public FolderOptionsPresenter(FolderOptionsContract.FolderContractRepository repository) {
        super((FolderDetailsContract.FolderDetailsModel) repository);
        Intrinsics.checkParameterIsNotNull(repository, "repository");
        this.repository = repository;
    }

    public static final SecureShareTracking.SharedFolderAddFileType trackingTypeOf(FolderOptionsPresenter presenter, StashItemInfo item) {
        return presenter.toTrackingType(item);
    }

    public static final FolderOptionsContract.FolderContractRepository getRepository(FolderOptionsPresenter presenter) {
        return presenter.repository;
    }

    public static final FolderOptionsContract.FolderContractView getView(FolderOptionsPresenter presenter) {
        return presenter.view;
    }

    @Override
    public void onDone() {
        super.onDone();
        this.view = (FolderOptionsContract.FolderContractView) null;
    }

    /**
     * Maps an item's file type to the analytics category: PHOTO gives IMAGE and VIDEO gives VIDEO,
     * while DOCUMENT, any other type or a null type gives DOC.
     */
    private final SecureShareTracking.SharedFolderAddFileType toTrackingType(StashItemInfo item) {
        FileEncryptor.FILE_TYPE fileType = item.getFileType();
        if (fileType != null) {
            switch (fileType) {
                case PHOTO:
                    return SecureShareTracking.SharedFolderAddFileType.IMAGE;
                case VIDEO:
                    return SecureShareTracking.SharedFolderAddFileType.VIDEO;
                default:
                    break;
            }
        }
        return SecureShareTracking.SharedFolderAddFileType.DOC;
    }

    @Override
    public void attachView(final FolderOptionsContract.FolderContractView view) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        // Set before super.attachView because the base calls onViewAttached at its end, which
        // reads this field to call showDetails.
        this.view = view;
        super.attachView((FolderDetailsContract.FolderDetailsView) view);
    }

    @Override
    public void onViewAttached() {
        FolderOptionsContract.FolderContractView view = this.view;
        if (view != null) {
            view.showDetails();
        }
    }

    @Override
    public void onShareClick() {
        FolderOptionsContract.FolderContractView view = this.view;
        if (view != null) {
            view.hideOwnerActions();
        }
    }

    @Override
    public void onInviteClick() {
        loadAndMoveItems();
    }

    @Override
    public void onLeaveClick() {
        FolderOptionsContract.FolderContractView view = this.view;
        if (view != null) {
            view.showDeleteDialog();
        }
    }

    /**
     * Shows loading, then starts the import. The outcome ends either in hideLoading plus
     * showError, or in deleting the folder, reporting the new count and closing the screen.
     */
    public void loadAndMoveItems() {
        FolderOptionsContract.FolderContractView view = this.view;
        if (view != null) {
            view.showLoading();
        }
        this.repository.loadItems(new FileAddCallbacks.ImportCallback() {
            @Override
            public void onError() {
                // Both view calls are skipped when the view has been detached.
                FolderOptionsContract.FolderContractView view = FolderOptionsPresenter.this.view;
                if (view != null) {
                    view.hideLoading();
                }
                view = FolderOptionsPresenter.this.view;
                if (view != null) {
                    view.showError();
                }
            }

            @Override
            public void onSuccess(List<StashItemInfo> result, final int newCount) {
                // Sends one album-created event with the item count, 0 for a null result, then one
                // file-added event per item. For example, two photos and a document give a count
                // of 3 and the events IMAGE, IMAGE, DOC.
                SecureShareTracking.Companion.sendAlbumCreated(SecureShareTracking.SharedFolderCreationOrigin.FOLDER, result != null ? result.size() : 0);
                if (result != null) {
                    for (StashItemInfo item : result) {
                        SecureShareTracking.Companion.sendFileAdded(FolderOptionsPresenter.this.toTrackingType(item), SecureShareTracking.SharedFolderAddFileAction.MOVE_FILES, SecureShareTracking.SharedFolderAddFileOrigin.OUTSIDE);
                    }
                }
                // Deleting the source folder and the view updates are posted through
                // ThreadHelper.runInMain; newCount is captured for use there.
                ThreadHelper.runInMain(new Runnable() {
                    @Override
                    public final void run() {
                        // Order: delete the folder, hide loading, forward newCount to the view's
                        // count listener, then close.
                        FolderOptionsPresenter.this.repository.deleteFolder();
                        FolderOptionsContract.FolderContractView view = FolderOptionsPresenter.this.view;
                        if (view != null) {
                            view.hideLoading();
                        }
                        view = FolderOptionsPresenter.this.view;
                        if (view != null) {
                            view.notifyCountChanged(newCount);
                        }
                        view = FolderOptionsPresenter.this.view;
                        if (view != null) {
                            view.close();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onFolderDeleted() {
        // Reached from the delete dialog's confirm; it deletes without importing, sends no
        // analytics, then closes.
        this.repository.deleteFolder();
        FolderOptionsContract.FolderContractView view = this.view;
        if (view != null) {
            view.close();
        }
    }

    @Override
    public void renameFolder(String name) {
        Intrinsics.checkParameterIsNotNull(name, "name");
        // The view shows the new name directly instead of reloading the folder from the
        // repository.
        this.repository.renameFolder(name);
        FolderOptionsContract.FolderContractView view = this.view;
        if (view != null) {
            view.showFolderName(name);
        }
    }

    @Override
    public void onDeleteClick() {
    }

    @Override
    public void onEditNameClick() {
    }
}
