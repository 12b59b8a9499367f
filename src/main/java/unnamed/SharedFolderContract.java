package unnamed;

import com.velvitra.stash.gallery.core.GenericFile;
import com.velvitra.stash.util.PermissionHelper;

import java.util.List;

/**
 * Groups the presenter and view roles used by the shared folder screens.
 */
public interface SharedFolderContract {

    interface Presenter extends Callback {
    }

    /**
     * The view side that the presenter drives for listing, progress, and upload status.
     */
    interface View2 {
        void showFiles(List<GenericFile> list, boolean refresh);

        void showMessage(int messageId);

        void onPermissionDenied(int errorCount, PermissionHelper.PERMISSION permission);

        /**
         * The maximum is a float, but progress steps are whole numbers.
         */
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

        /**
         * Lets the presenter check that the view can still be updated before it calls into it.
         */
        boolean isActive();
    }
}
