/*
 * Extends the files viewer contract for the gallery screen. NewGalleryView adds dialogs, messages,
 * permission checks and data display to FilesView, and NewGalleryPresenter adds three action entry
 * points to FilesPresenter. The enums select which error, confirmation or success dialog the view
 * shows.
 */
package com.velvitra.stash.gallery.fragments.newGallery;

import com.velvitra.stash.data.StashItemInfo;
import com.velvitra.stash.fileprovider.FileProvider;
import com.velvitra.stash.gallery.core.GalleryAdapter;
import com.velvitra.stash.gallery.fragments.NameFolderAlertFragment;
import com.velvitra.stash.gallery.move.MoveFileAdapter;
import com.velvitra.stash.util.PermissionHelper;

import java.util.Map;

import unnamed.ConfirmDialogFragment;
import unnamed.DeleteDialog;
import unnamed.SharedFolder;
import unnamed.StashFolder;

public interface NewGalleryContract {

    enum GalleryError {
        NO_CONNECTION,
        GENERIC_ERROR,
        EXTERNAL_MEMORY_OUT,
        DECRYPT_DELETE_ERROR,
        SHARED_LIMIT_REACHED
    }

    enum ConfirmationWindow {
        LOCAL_PROVIDER,
        MULTI_PROVIDER
    }

    enum SuccessDialog {
        DELETE, UNSTASH
    }

    interface NewGalleryView extends FilesViewerContract.FilesView {

        /**
         * Message and title are passed as resource ids, while showCount takes a plain number.
         */
        void showMessage(int messageResId);
        void showCount(int count);
        void showTitle(int titleResId);

        void showSheet(ConfirmDialogFragment.DialogCallback listener);
        void showSuccess(SuccessDialog dialog);
        /**
         * The map pairs each failed item with its FileProvider delete or restore error for a
         * detailed report.
         */
        void showError(GalleryError error, Map<StashItemInfo, ? extends FileProvider.DeleteRestoreError> detailedErrorMap);
        void showConfirmation(ConfirmationWindow window, DeleteDialog.DeleteStrategyCallback callback);
        /**
         * Takes the same pair of arguments as NameFolderAlertFragment.newInstance, so the view can
         * build that dialog directly from them.
         */
        void showNameFolderAlert(NameFolderAlertFragment.AlertType alertType, NameFolderAlertFragment.OnFinishListener listener);
        void showFileAction(StashFolder file);
        /**
         * withAlert opens the shared folder with its share prompt.
         */
        void showSharedFolder(SharedFolder folder, boolean withAlert);
        void showMoveDialog(int targetId, MoveFileAdapter.MoveTargetListener listener);
        void showData(GalleryAdapter.DATA data);

        /**
         * Paired with requestPermission, so the presenter can check a permission first and ask for
         * it only when it is missing.
         */
        boolean hasPermission(PermissionHelper.PERMISSION permission);
        void requestPermission(PermissionHelper.PERMISSION permission);
        boolean isEmptyState();

    }

    /**
     * Adds the selection, file and folder actions to every operation the files presenter already
     * has.
     */
    interface NewGalleryPresenter extends FilesViewerContract.FilesPresenter {
        void onSelectionAction();
        void onFileAction();
        void onFolderAction();
    }
}
