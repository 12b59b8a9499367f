/*
 * Declares the contract between a files viewer screen, its presenter and its item source, along
 * with the enums the presenter passes to the view. FilesPresenter is a Callback over FilesView and
 * also serves as the adapter's ItemListener and Presenter. FilesDataSource holds the items and the
 * current selection and reports selection changes to registered SelectionListeners.
 */
package com.velvitra.stash.gallery.fragments.newGallery;

import com.velvitra.stash.gallery.core.LayoutGallery;
import com.velvitra.stash.gallery.dialogs.filter.Filters;
import com.velvitra.stash.gallery.fragments.newGallery.adapter.FilesViewerAdapter;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import unnamed.Callback;
import kotlin.jvm.functions.Function0;
import unnamed.FilterListener;
import unnamed.FilterRepository;
import unnamed.StashListItem;
import kotlin.Unit;

public interface FilesViewerContract {

    /**
     * Whether a filter is active; the same value goes to FilesView.showFilter and to
     * FilesDataSource.loadItems.
     */
    enum FilterView {
        FILTER_APPLIED,
        FILTER_NONE
    }

    enum LoadingText {
        DEFAULT,
        IMPORT_REMAINING_FILES
    }

    /**
     * Passed to loadItems to say which kind of gallery session the items are loaded for.
     */
    enum GallerySessionType {
        REGULAR, FAKE
    }

    enum LoadingStyle {
        HORIZONTAL, SPINNER
    }

    enum ResultsVisibility {
        EMPTY_VIEW, DATA_VIEW
    }

    enum FilesViewerError {
        EXTERNAL_MEMORY_OUT,
        WRONG_FILE_EXT,
        ITEM_NOT_SYNCED
    }

    /**
     * Screen-side operations the presenter drives; it holds no state of its own in this contract.
     */
    interface FilesView {

        void showGallery(LayoutGallery layout);
        void showViewerError(FilesViewerError error);
        void showFilter(FilterView view);
        void showLoading(LoadingStyle style, boolean isCloud, LoadingText text);
        void hideLoading();
        void setResultsVisibility(ResultsVisibility visibility);
        void showFilesState(FilterListener listener);
        /**
         * Takes the chosen filter names, a search string and a sort order together, so one call
         * applies all three.
         */
        void applySortAndFilter(Set<String> selectedFilters, String searchFilter, Filters.SortBy sortBy);
        void setRefreshing(boolean isRefreshing);
        void setEmptyState(boolean isEmptyState);
        /**
         * refreshItem redraws one adapter position; refreshItems redraws them all.
         */
        void refreshItem(int position);
        void refreshItems();

    }

    interface FilesPresenter extends FilesViewerAdapter.ItemListener, FilesViewerAdapter.Presenter, Callback<FilesView> {
        boolean hasMoreItems();
        void onReset();
        void onRefresh();
        void onStart();
    }

    interface FilesDataSource {

        interface SelectionListener {
            /**
             * Receives the number of selected items; onSelectionChanged carries no count.
             */
            void onItemSelected(int selectedItems);
            void onSelectionChanged();
        }

        StashListItem getItem(int position);
        void addSelectionListener(SelectionListener listener);
        void removeSelectionListener(SelectionListener listener);
        void setSelectionMode(boolean active);
        void selectItem(StashListItem item);
        void deselectItem(StashListItem item);
        void clearSelection();
        List<StashListItem> getSelectedItems();
        /**
         * Returned as a HashSet, so each item appears at most once, while getSelectedItems gives a
         * List.
         */
        HashSet<StashListItem> getSelectedSet();
        int getItemCount();
        /**
         * Takes the filter source, the filter state and the session type, plus a Kotlin
         * no-argument function returning Unit.
         */
        void loadItems(
            FilterRepository filterRepository,
            FilterView filterView,
            GallerySessionType labelGallerySession,
            Function0<Unit> onReadyListener
        );
    }
}
