/*
 * Defines the contract between a folder screen's presenter and its view. Presenter receives
 * lifecycle, permission, confirmation, cancellation and picker-result events. FolderView exposes
 * the UI operations the presenter can drive. The enums and value classes here are the payloads
 * passed between the two. Two default view methods forward to fuller overloads with fixed
 * defaults.
 */
package com.velvitra.stash.gallery.folder;

import com.velvitra.stash.data.StashItemInfo;
import com.velvitra.stash.fileprovider.FileProvider;
import com.velvitra.stash.gallery.fragments.NameFolderAlertFragment;
import com.velvitra.stash.gallery.fragments.newGallery.FilesViewerContract;
import com.velvitra.stash.gallery.move.MoveFileAdapter;
import com.velvitra.stash.gallery.widget.FabOverlayView;
import com.velvitra.stash.media.MediaType;
import com.velvitra.stash.util.PermissionHelper;

import java.util.List;
import java.util.Map;

import unnamed.ConfirmDialogFragment;
import unnamed.DeleteDialog;
import unnamed.MediaCaptureListener;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;
import unnamed.UpgradeDialogFragment;

public interface FolderContract {

    /**
     * By extending these listener interfaces, one presenter object can also serve as the FAB
     * overlay listener, upgrade dialog listener and media capture listener.
     */
    interface Presenter extends FilesViewerContract.FilesPresenter,
            FabOverlayView.Listener,
            UpgradeDialogFragment.DialogListener,
            MediaCaptureListener {
        void openFolder(String tag);

        void handlePermission(PermissionHelper.PERMISSION permission);
        void onResume();
        void onPause();
        void onConfirm();
        void onCancel();
        /**
         * InternalPickerResult is one PickerResult subclass; it carries the selected unique keys.
         */
        void onSelectionResult(PickerResult result);
    }

    interface FolderView extends FilesViewerContract.FilesView {
        void refresh();
        void notifySignInRequired();
        void showDeleteAfterImportDialog(Function0<Unit> callback);
        void setLoading(boolean state);
        void showTitle(String title);
        boolean hasPermission(PermissionHelper.PERMISSION permission);
        /**
         * The error map can be null. The one-argument default overload below always passes null.
         */
        void showError(GalleryError error, Map<StashItemInfo, ? extends FileProvider.DeleteRestoreError> errors);
        /**
         * Goes through DefaultImpls with mask 2 and a null marker. Since 2 & 2 is not zero, the
         * error map arrives as null.
         */
        default void showError(GalleryError error) { DefaultImpls.showErrorDefault(this, error, null, 2, null); }
        /**
         * Delegates to the three-argument showLoading with LoadingText.DEFAULT.
         */
        default void showLoading(FilesViewerContract.LoadingStyle style, boolean isCloud) { showLoading(style, isCloud, FilesViewerContract.LoadingText.DEFAULT); }
        void setFolderId(long folderId);
        void syncRemovedItem(StashItemInfo stashItemInfo);
        void showConfirmation(ConfirmationWindow confirmationWindow,
                DeleteDialog.DeleteStrategyCallback callback);
        void showSuccess(SuccessDialog successDialog);
        void showFileMove(int count, MoveFileAdapter.MoveTargetListener callback);
        void setLoadingTitle(int resId);
        void showFilteredCount(FilteredItemsCount filteredItemsCount);
        void showPicker(PickerType pickerType);
        void setToolbarStyle(ToolbarStyle toolbarStyle);
        boolean isEditing();
        void requestPermission(PermissionHelper.PERMISSION permission);
        void showMessage(int resId);
        void showExitAlert(ConfirmDialogFragment.DialogCallback callback);
        void showMediaType(MediaType mediaType);
        void showNameFolderAlert(NameFolderAlertFragment.AlertType type,
                NameFolderAlertFragment.OnFinishListener listener);

        /**
         * Static helper that fills in omitted arguments as selected by a bitmask.
         */
        final class DefaultImpls {
            // Bit 2 of the mask means the error map was omitted and defaults to null.
            public static void showErrorDefault(FolderView view, GalleryError error, Map errors, int mask, Object marker) {
                // A non-null marker is rejected. Callers must pass null here.
                if (marker != null) {
                    throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: showError");
                }
                // With mask 2 the map becomes null. With mask 0, for example, the given map is
                // passed through unchanged.
                view.showError(error, (mask & 2) != 0 ? (Map) null : errors);
            }
        }
    }

    /**
     * An empty base class, so onSelectionResult can accept any picker outcome.
     */
    abstract class PickerResult {}

    final class InternalPickerResult extends PickerResult {
        private final List<String> selectedStashUniqueKeys;

        public InternalPickerResult(List<String> selectedStashUniqueKeys) {
            super();
            // The list reference is stored as given, so later changes by the caller show through
            // getSelectedStashUniqueKeys, equals and hashCode.
            this.selectedStashUniqueKeys = selectedStashUniqueKeys;
        }

        public final List<String> getSelectedStashUniqueKeys() {
            return selectedStashUniqueKeys;
        }

        @Override
        public boolean equals(Object o) {
            if (this != o) {
                if (o instanceof InternalPickerResult) {
                    InternalPickerResult other = (InternalPickerResult) o;
                    // Intrinsics.areEqual is null-safe: two null lists count as equal, and
                    // non-null lists are compared with List.equals.
                    if (Intrinsics.areEqual(selectedStashUniqueKeys, other.selectedStashUniqueKeys)) {
                        return true;
                    }
                }
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            List<String> keys = selectedStashUniqueKeys;
            // A null list hashes to 0, which matches equals treating two null lists as equal.
            return keys != null ? keys.hashCode() : 0;
        }

        @Override
        public String toString() {
            return "InternalPickerResult(selectedStashUniqueKeys=" + selectedStashUniqueKeys + ")";
        }
    }

    /**
     * The picker kind passed to showPicker.
     */
    enum PickerType {
        EXTERNAL,
        INTERNAL
    }

    enum ToolbarStyle { NORMAL, EDIT }

    enum FinishWithSuccess {
        CHANGE_FOLDER,
        DELETE_FOLDER,
        SHARED_FOLDER
    }

    /**
     * Error kinds passed to either showError overload.
     */
    enum GalleryError {
        INVALID_EXTENSION,
        NO_CONNECTION,
        GENERIC_ERROR,
        EXTERNAL_MEMORY_OUT,
        DECRYPT_DELETE_ERROR,
        SHARED_LIMIT_REACHED
    }

    /**
     * Passed to showConfirmation together with the callback that receives the chosen delete
     * strategy.
     */
    enum ConfirmationWindow {
        LOCAL_PROVIDER,
        MULTI_PROVIDER
    }

    /**
     * The success message kind passed to showSuccess.
     */
    enum SuccessDialog {
        DELETE,
        UNSTASH,
        MOVE_TO_PRIVATE_FOLDER,
        MOVE_TO_SHARED_FOLDER
    }

    /**
     * Holds immutable per-type counts for showFilteredCount.
     */
    final class FilteredItemsCount {
        private final int photos;
        private final int videos;
        private final int others;

        public FilteredItemsCount(int photos, int videos, int others) {
            this.photos = photos;
            this.videos = videos;
            this.others = others;
        }

        public final int getPhotos() {
            return photos;
        }

        public final int getVideos() {
            return videos;
        }

        public final int getOthers() {
            return others;
        }

        @Override
        public boolean equals(Object o) {
            if (this != o) {
                if (o instanceof FilteredItemsCount) {
                    FilteredItemsCount other = (FilteredItemsCount) o;
                    // Equal only when all three counts match.
                    if (photos == other.photos && videos == other.videos && others == other.others) {
                        return true;
                    }
                }
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            // For photos 1, videos 2 and others 3: (1*31 + 2)*31 + 3 = 33*31 + 3 = 1026.
            return (photos * 31 + videos) * 31 + others;
        }

        @Override
        public String toString() {
            return "FilteredItemsCount(photos=" + photos + ", videos=" + videos + ", others=" + others + ")";
        }
    }

}
