/*
 * Contract for the folder list screen. A presenter binds FolderItemView rows from a
 * FolderRepository and gives each row a ThumbnailLoader, which calls back into a ThumbnailView.
 * Repository changes and taps are reported to a FolderView.
 */
package unnamed;

import android.graphics.Bitmap;

public interface FolderContract2 {

    interface FolderItemView {
        void showName(String name);

        void showItemCount(int count);

        /**
         * In FolderViewHolder the row passes itself to loader as the ThumbnailView, and the loader
         * answers with showThumbnail or showPlaceholder.
         */
        void loadThumbnail(FolderSummary folder, FolderContract2.ThumbnailLoader loader);

        interface ThumbnailView {
            void showThumbnail(Bitmap bitmap);

            void showPlaceholder();
        }

        interface ItemClickListener {
            void onItemClick(int position);
            void onDetailsClick(int position);
        }
    }

    interface FolderPresenterHolder {
        interface FolderPresenter {
            void bindView(FolderContract2.FolderItemView view, int position);

            int getItemCount();

            void onFolderClick(int position);
            void onFolderLongClick(int position);
        }
    }

    interface FolderRepository {
        int getFolderCount();

        FolderSummary getFolder(int position);

        FolderContract2.ThumbnailLoader getLoader();

        void registerDataObserver(FolderContract2.FolderRepository.DataObserver observer);

        void registerEmptyObserver(FolderContract2.FolderRepository.EmptyObserver observer);

        void unregisterObservers();

        /**
         * FolderPresenterImpl receives both callbacks and forwards them to its attached
         * FolderView.
         */
        interface DataObserver {
            void onFolderCountChanged(int count);
            void onSelectionChanged(int position);
        }

        interface EmptyObserver {
            void onEmptyStateChanged(boolean state);
        }
    }

    /**
     * Its Callback base supplies attachView and onDone, which FolderPresenterImpl overrides to
     * attach and release the view.
     */
    interface FolderScreen extends Callback<FolderView> {
    }

    interface FolderView {
        void updateCount(int count);

        void showEmpty();

        void hideEmpty();

        void refresh();

        void onFolderLongPress(int position);

        void openFolder(long folderId);

        void editFolder(long folderId);
    }

    interface ThumbnailLoader {
        void loadInto(FolderSummary folder, FolderContract2.FolderItemView.ThumbnailView target);
    }
}
