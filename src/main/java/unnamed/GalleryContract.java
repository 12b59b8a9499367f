package unnamed;

import android.support.v4.app.Fragment;

import com.velvitra.stash.gallery.core.GalleryAdapter;

/**
 * Define contract for Gallery Feature
 */
public interface GalleryContract {

    /**
     * Define callbacks from within the Gallery feature
     */
    public interface ItemCallbacks {

        void onFragmentAttached(Fragment fragment);

        void onItemClicked(final GalleryAdapter.DATA item);

        void onItemLongClicked(final GalleryAdapter.DATA item);

        void onItemDeleted(final GalleryAdapter.DATA item);

        void onItemSelected(GalleryAdapter.DATA item);

        void markSelected(GalleryAdapter.DATA item);

        void showFragment(GalleryFragment fragment);

        void showRedDot(GalleryAdapter.DATA item);
    }

    /**
     * The Gallery Presenter
     */
    public interface GalleryPresenter extends Callback<ItemCallbacks> {

        /**
         * Add an item to the current selection
         *
         * @param item The item to select
         */
        void selectItem(final GalleryAdapter.DATA item);

        /**
         * Remove an item from the current selection
         *
         * @param item The item to deselect
         */
        void deselectItem(final GalleryAdapter.DATA item);

        /**
         * Clear the current selection
         */
        void clearSelection();

        /**
         * Get the selected item
         *
         * @return The selected item
         */
        GalleryAdapter.DATA getSelectedItem();

        /**
         * Test current selection mode
         *
         * @return true if currently in selection mode
         */
        boolean isSelectionMode();

        /**
         * Check if there are items in the selection
         *
         * @return true if at least one item is in the selection
         */
        boolean hasSelection();
    }
}
