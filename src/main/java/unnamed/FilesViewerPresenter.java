/*
 * Keeps the ordered list of gallery rows for one StashFolder, plus the set of selected file items,
 * and serves both to views through the FilesDataSource contract. loadItems rebuilds the list from
 * fileController.getAllItems(). It filters rows by folder id, by fake or non-fake session and
 * optionally by file type, groups them into date sections, sorts them, and flattens them so that
 * each section row is followed by its file rows. The constructor registers this presenter as a
 * refresh listener and also registers a sync broadcast receiver; clearSelection removes both, so
 * it must be called once the presenter is done. Controller refreshes and sync progress events are
 * passed on to the registered SelectionListeners.
 */
package unnamed;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import android.content.Context;

import com.velvitra.stash.cloud.CloudSynchronizationServiceBroadcast;
import com.velvitra.stash.data.StashItemInfo;
import com.velvitra.stash.fileprovider.StashFileController;
import com.velvitra.stash.gallery.dialogs.filter.Filters;
import com.velvitra.stash.gallery.fragments.newGallery.FilesViewerContract;
import com.velvitra.stash.gallery.fragments.newGallery.FilesViewerContract.FilesDataSource.SelectionListener;
import com.velvitra.stash.gallery.fragments.newGallery.FilesViewerContract.FilterView;
import com.velvitra.stash.gallery.fragments.newGallery.FilesViewerContract.GallerySessionType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class FilesViewerPresenter implements StashFileController.RefreshListener, FilesViewerContract.FilesDataSource {
    private final StashFolder stashFolder;
    private final Context context;
    private final StashFileController fileController;
    /**
     * Listeners are notified in the order they were added; a listener added twice gets each event
     * twice.
     */
    private final ArrayList<FilesViewerContract.FilesDataSource.SelectionListener> listeners;
    /**
     * Holds the flattened rows in display order: StashSection headers, StashItem rows, or a single
     * StashFooterItem when a filtered load finds nothing.
     */
    private final ArrayList<StashListItem> showedItems;
    /**
     * Holds only StashItem rows; selecting a section adds its items, not the section itself.
     */
    private final HashSet<StashListItem> selectedItems;
    private final CloudSynchronizationServiceBroadcast broadcastReceiver;

    public FilesViewerPresenter(StashFolder stashFolder, Context context, StashFileController fileController) {
        Intrinsics.checkParameterIsNotNull(stashFolder, "stashFolder");
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(fileController, "fileController");
        this.stashFolder = stashFolder;
        this.context = context;
        this.fileController = fileController;
        this.listeners = new ArrayList();
        this.showedItems = new ArrayList();
        this.selectedItems = new HashSet();
        // Sync events are matched to shown rows by unique key. Each match gets a new position
        // value, and every listener is told that row's index through onItemSelected.
        this.broadcastReceiver = new CloudSynchronizationServiceBroadcast() {
            @Override
            public void onFilesRemaining(ArrayList<String> filesRemaining) {
                Intrinsics.checkParameterIsNotNull(filesRemaining, "filesRemaining");
                int i = 0;
                for (Object item : FilesViewerPresenter.getShowedItems(FilesViewerPresenter.this)) {
                    int index = i++;
                    // The counter wraps to a negative value after Integer.MAX_VALUE rows, and
                    // throwIndexOverflow turns that into an exception instead of passing on a bad
                    // index.
                    if (index < 0) {
                        CollectionsKt.throwIndexOverflow();
                    }
                    StashListItem adapterItem = (StashListItem) item;
                    if (adapterItem instanceof StashItem) {
                        StashItem stashItem = (StashItem) adapterItem;
                        StashItemInfo stashItem2 = stashItem.getInfo();
                        Intrinsics.checkExpressionValueIsNotNull((Object) stashItem2, "adapterItem.stashItem");
                        // Each row whose key appears in filesRemaining is set to 1. Because
                        // contains scans the list, the cost grows with the number of rows times
                        // the number of remaining files.
                        if (filesRemaining.contains(stashItem2.getUniqueKey())) {
                            stashItem.setPosition(1);
                            Iterator iterator2 = FilesViewerPresenter.getListeners(FilesViewerPresenter.this).iterator();
                            while (iterator2.hasNext()) {
                                SelectionListener listener = (SelectionListener) iterator2.next();
                                listener.onItemSelected(index);
                            }
                        }
                    }
                }
            }

            @Override
            public void onFileStarted(StashItemInfo item) {
                Intrinsics.checkParameterIsNotNull(item, "item");
                int i = 0;
                for (Object element : FilesViewerPresenter.getShowedItems(FilesViewerPresenter.this)) {
                    int index = i++;
                    if (index < 0) {
                        CollectionsKt.throwIndexOverflow();
                    }
                    StashListItem adapterItem = (StashListItem) element;
                    if (adapterItem instanceof StashItem) {
                        StashItem stashItem = (StashItem) adapterItem;
                        StashItemInfo stashItem2 = stashItem.getInfo();
                        Intrinsics.checkExpressionValueIsNotNull((Object) stashItem2, "adapterItem.stashItem");
                        if (Intrinsics.areEqual(stashItem2.getUniqueKey(), item.getUniqueKey())) {
                            // A started file's row is set to 2. The loop goes on past a match, so
                            // every row sharing that key is updated.
                            stashItem.setPosition(2);
                            Iterator iterator2 = FilesViewerPresenter.getListeners(FilesViewerPresenter.this).iterator();
                            while (iterator2.hasNext()) {
                                SelectionListener listener = (SelectionListener) iterator2.next();
                                listener.onItemSelected(index);
                            }
                        }
                    }
                }
            }

            @Override
            public void onFileFinished(StashItemInfo item) {
                Intrinsics.checkParameterIsNotNull(item, "item");
                int i = 0;
                for (Object item2 : FilesViewerPresenter.getShowedItems(FilesViewerPresenter.this)) {
                    int i2 = i++;
                    if (i2 < 0) {
                        CollectionsKt.throwIndexOverflow();
                    }
                    StashListItem adapterItem = (StashListItem) item2;
                    if (adapterItem instanceof StashItem) {
                        StashItem stashItem = (StashItem) adapterItem;
                        StashItemInfo stashItem2 = stashItem.getInfo();
                        Intrinsics.checkExpressionValueIsNotNull((Object) stashItem2, "adapterItem.stashItem");
                        if (Intrinsics.areEqual(stashItem2.getUniqueKey(), item.getUniqueKey())) {
                            // A finished file's row is reset to 0, with the same listener
                            // notification as the other two events.
                            stashItem.setPosition(0);
                            for (SelectionListener listener : FilesViewerPresenter.getListeners(FilesViewerPresenter.this)) {
                                listener.onItemSelected(i2);
                            }
                        }
                    }
                }
            }
        };
        // The receiver is registered here and unregistered in clearSelection, both times with the
        // application context.
        this.fileController.addRefreshListener(this);
        this.broadcastReceiver.register(this.context.getApplicationContext());
    }

    public static final ArrayList<StashListItem> getShowedItems(FilesViewerPresenter presenter) {
        return presenter.showedItems;
    }

    public static final ArrayList<SelectionListener> getListeners(FilesViewerPresenter presenter) {
        return presenter.listeners;
    }

    @Override
    public void clearSelection() {
        // Only detaches the refresh listener and the broadcast receiver; selectedItems and
        // showedItems are left as they are.
        this.fileController.removeRefreshListener(this);
        this.broadcastReceiver.unregister(this.context.getApplicationContext());
    }

    @Override
    public void addSelectionListener(FilesViewerContract.FilesDataSource.SelectionListener listener) {
        Intrinsics.checkParameterIsNotNull(listener, "listener");
        this.listeners.add(listener);
    }

    @Override
    public void removeSelectionListener(FilesViewerContract.FilesDataSource.SelectionListener listener) {
        Intrinsics.checkParameterIsNotNull(listener, "listener");
        this.listeners.remove(listener);
    }

    @Override
    public void loadItems(FilterRepository filtersRepository, FilterView filterView, GallerySessionType session, Function0<Unit> onFinishLoad) {
        Intrinsics.checkParameterIsNotNull(filtersRepository, "filtersRepository");
        Intrinsics.checkParameterIsNotNull(filterView, "filterView");
        Intrinsics.checkParameterIsNotNull(session, "session");
        Intrinsics.checkParameterIsNotNull(onFinishLoad, "onFinishLoad");
        // FILTER_APPLIED also narrows the rows by file type and adds a footer row when the result
        // is empty. Any other view state loads the folder unfiltered and can leave the list empty.
        if (filterView == FilterView.FILTER_APPLIED) {
            this.applyFilters(filtersRepository, session);
        } else {
            this.replaceItems(filtersRepository, session);
        }
        // Called synchronously once showedItems has been replaced, so the callback can read the
        // new rows at once.
        onFinishLoad.invoke();
    }

    @Override
    public List<StashListItem> getSelectedItems() {
        // Returns the live showedItems list, so later reloads are visible to the caller.
        return this.showedItems;
    }

    @Override
    public void setSelectionMode(boolean selectionMode) {
        // Every row's highlighted flag follows the mode; leaving selection mode also collapses
        // each row and empties the selected set.
        for (StashListItem adapterItem : this.showedItems) {
            adapterItem.highlighted = selectionMode;
            if (selectionMode) continue;
            adapterItem.setExpanded(false);
        }
        if (!selectionMode) {
            this.selectedItems.clear();
        }
    }

    @Override
    public void selectItem(StashListItem item) {
        Intrinsics.checkParameterIsNotNull(item, "item");
        item.setExpanded(true);
        if (item instanceof StashItem) {
            this.selectedItems.add(item);
        } else if (item instanceof StashSection) {
            // A section row is never added itself. All of its StashItems are added and expanded,
            // and the HashSet ignores any that are already selected.
            for (StashItem stashItem : ((StashSection) item).getItems()) {
                this.selectedItems.add(stashItem);
                stashItem.setExpanded(true);
            }
        }
    }

    @Override
    public void deselectItem(StashListItem item) {
        Intrinsics.checkParameterIsNotNull(item, "item");
        item.setExpanded(false);
        if (item instanceof StashItem) {
            this.selectedItems.remove(item);
        } else if (item instanceof StashSection) {
            // Mirrors selectItem: the section's items are removed and collapsed, and items not in
            // the set are ignored.
            for (StashItem stashItem : ((StashSection) item).getItems()) {
                this.selectedItems.remove(stashItem);
                stashItem.setExpanded(false);
            }
        }
    }

    @Override
    public HashSet<StashListItem> getSelectedSet() {
        // Returns the live set, so changes made through it affect this presenter.
        return this.selectedItems;
    }

    @Override
    public StashListItem getItem(int position) {
        // position must lie in 0 until getItemCount(); otherwise ArrayList.get throws.
        StashListItem stashListItem = this.showedItems.get(position);
        Intrinsics.checkExpressionValueIsNotNull((Object) stashListItem, "showedItems[position]");
        return stashListItem;
    }

    @Override
    public int getItemCount() {
        return this.showedItems.size();
    }

    @Override
    public void onChanged() {
        // Fired by fileController through RefreshListener. It only notifies listeners and does not
        // reload showedItems; that waits for the next loadItems call.
        Iterator iterator2 = this.listeners.iterator();
        while (iterator2.hasNext()) {
            SelectionListener listener = (SelectionListener) iterator2.next();
            listener.onSelectionChanged();
        }
    }

    private final List<StashListItem> buildItems(FilterRepository filterRepository, List<? extends StashItemInfo> list) {
        List<StashItemInfo> listOfItems = new ArrayList();
        for (StashItemInfo stashItem : list) {
            // Infos whose sync configuration equals 3 never become rows.
            if (stashItem.getSyncConfiguration() == 3) continue;
            listOfItems.add(stashItem);
        }
        final Collection<StashItem> destination = new ArrayList(CollectionsKt.collectionSizeOrDefault(listOfItems, 10));
        for (StashItemInfo it : listOfItems) {
            destination.add(new StashItem(it));
        }
        final List<StashItem> sortItems = (List) destination;
        Map<String, StashSection> sectionsMap = this.groupByDate(sortItems);
        Filters.SortBy sortBy = filterRepository.getSortBy();
        final List newItems = CollectionsKt.toMutableList((Iterable) sectionsMap.values());
        final List result = new ArrayList();
        // Sections are ordered with the date comparator, then each section's items with the file
        // comparator, and the output lists each section followed by its items. Example: A and C
        // have key k1 and B has k2; if the date comparator puts k2 first, the result is [k2, B,
        // k1, A, C], with A and C in file-comparator order.
        Collections.sort(newItems, sortBy.getDateItemSort());
        for (StashSection section : (List<StashSection>) newItems) {
            Collections.sort((List) section.getItems(), sortBy.getFileItemSort());
            result.add(section);
            result.addAll((Collection) section.getItems());
        }
        return CollectionsKt.toList((Iterable) result);
    }

    // Groups items into sections by their date section key, keeping insertion order.
    private final Map<String, StashSection> groupByDate(List<? extends StashItem> list) {
        Map<String, StashSection> groups = new LinkedHashMap();
        for (StashItem item : list) {
            String sectionKey = item.getInfo().getDateSectionKey();
            if (groups.containsKey(sectionKey)) {
                StashSection section = groups.get(sectionKey);
                if (section == null) continue;
                section.addItem(item);
                continue;
            }
            // A new section takes the timestamp of the first item seen with its key; later items
            // with the same key do not change it.
            StashSection stashSection = new StashSection(sectionKey, item.getInfo().getTimestamp());
            stashSection.addItem(item);
            groups.put(sectionKey, stashSection);
        }
        return groups;
    }

    private final void replaceItems(FilterRepository filterRepository, GallerySessionType sessionType) {
        this.showedItems.clear();
        // Unlike applyFilters, this adds no footer, so an empty folder leaves showedItems empty.
        this.showedItems.addAll(this.collectItems(filterRepository, sessionType));
    }

    private final List<StashListItem> collectItems(FilterRepository filterRepository, GallerySessionType sessionType) {
        ArrayList<StashItemInfo> list = this.fileController.getAllItems();
        Intrinsics.checkExpressionValueIsNotNull((Object) list, "fileController.maps");
        final Iterable items = list;
        final Collection filtered = new ArrayList();
        for (Object element : items) {
            StashItemInfo info = (StashItemInfo)element;
            // Keeps an info only if its folder id matches this folder and its fake flag matches
            // the session. A FAKE session keeps only fake infos; any other session keeps only
            // non-fake ones.
            if (info.getFolderId() != this.stashFolder.getId() || (sessionType == GallerySessionType.FAKE ? !info.isFake() : info.isFake())) continue;
            filtered.add(element);
        }
        return this.buildItems(filterRepository, (List)filtered);
    }

    private final void applyFilters(FilterRepository filterRepository, GallerySessionType sessionType) {
        List<StashListItem> filteredList = this.collectFilteredItems(filterRepository, sessionType);
        this.showedItems.clear();
        this.showedItems.addAll((Collection)filteredList);
        // An empty filtered result becomes one StashFooterItem, so getItemCount() is at least 1
        // after a filtered load.
        if (this.showedItems.isEmpty()) {
            this.showedItems.add(new StashFooterItem());
        }
    }

    private final List<StashListItem> collectFilteredItems(FilterRepository filterRepository, GallerySessionType sessionType) {
        ArrayList<StashItemInfo> list = this.fileController.getAllItems();
        Intrinsics.checkExpressionValueIsNotNull((Object) list, "fileController.maps");
        final Iterable items = list;
        final Collection filtered = new ArrayList();
        for (Object element : items) {
            StashItemInfo info = (StashItemInfo)element;
            // Adds a type test to the collectItems filter. An empty selected-types set lets every
            // file type through; otherwise the info's file type must be in the set.
            if (info.getFolderId() != this.stashFolder.getId() || !(filterRepository.getSelectedTypes().isEmpty() || filterRepository.getSelectedTypes().contains(info.getFileType())) || (sessionType == GallerySessionType.FAKE ? !info.isFake() : info.isFake())) continue;
            filtered.add(element);
        }
        return this.buildItems(filterRepository, (List)filtered);
    }
}
