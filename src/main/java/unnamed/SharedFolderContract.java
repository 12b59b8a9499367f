/*
 * Declares the contract between a shared-folder screen and the presenter that drives it. The
 * presenter adds nothing beyond Callback, while View and View2 are two separate view contracts
 * with no common supertype. Both declare their own showLoading.
 */
package unnamed;

import com.velvitra.stash.gallery.core.GenericFile;
import com.velvitra.stash.util.PermissionHelper;

import java.util.List;

public interface SharedFolderContract {

    /**
     * Declares no methods of its own, so every presenter call a view can make comes from Callback.
     */
    interface Presenter extends Callback {
    }

    /** The shared folder screen, as the presenter drives it. */
    interface View {
        void showDetailsDialog(int folderId);

        boolean isOwner();

        void refreshDelayed();

        void openUpgrade();

        void requestPermission(int requestCode, PermissionHelper.PERMISSION permission);

        void showLoading();

        void setLoadingProgress(float progress);

        void onFilesSelected(List<GenericFile> selection, boolean importFile);

        void onImportError();

        void onShareError();

        void onFolderReady(int folderId);

        void onFolderGone();

        void onNeedsRefresh();

        void onEmpty();

        void onActionDone();

        void onActionCancelled();
    }

    /**
     * A second view contract, with list display, progress, connection and upload feedback. An
     * implementation of View is not also a View2 unless it implements both.
     */
    interface View2 {
        void showFiles(List<GenericFile> list, boolean refresh);

        void showMessage(int messageId);

        void onPermissionDenied(int errorCount, PermissionHelper.PERMISSION permission);

        void setMaxProgress(float maxProgress);

        void setProgress(int progress);

        void showLoading();

        void hideLoading();

        void showEmpty();

        void showContent();

        void showError();

        void showNoConnection();

        void finish();

        void showUploadStarted();

        void showUploadFinished();

        void showUploadFailed();

        boolean isActive();
    }
}
