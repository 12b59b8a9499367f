/*
 * Keeps the flat list the gallery reads: section headers, each followed by their files, rebuilt
 * from the file controller's items by loadItems and filtered by session type and, when a filter is
 * applied, by file type. Selected files are tracked in a set kept apart from that list, while
 * selection mode sets the highlighted and expanded flags on the rows. Refreshes from the file
 * controller and cloud sync broadcasts are passed on to the registered selection listeners; sync
 * events carry the index of the changed row. The constructor registers with both sources, and
 * clearSelection removes both registrations.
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

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class GalleryPresenter2 implements StashFileController.RefreshListener, FilesViewerContract.FilesDataSource {
    private final Context context;
    private final StashFileController fileController;
    /**
     * Receivers of change events, called in insertion order; a listener added twice is called
     * twice.
     */
    private final ArrayList<FilesViewerContract.FilesDataSource.SelectionListener> listeners;
    /**
     * Rows in display order; indices here are the positions passed to listeners and read by
     * getItem.
     */
    private final ArrayList<StashListItem> showedItems;
    /**
     * Only files end up here: selecting a section adds its files, not the section itself.
     */
    private final HashSet<StashListItem> selectedItems;

    public GalleryPresenter2(Context context, StashFileController fileController) {
        super();
        this.context = context;
        this.fileController = fileController;
        listeners = new ArrayList<>();
        showedItems = new ArrayList<>();
        selectedItems = new HashSet<>();
        // Each sync callback scans every shown row, sets a state value on the matching files and
        // reports each such row's index through onItemSelected.
        syncReceiver = new CloudSynchronizationServiceBroadcast() {
            @Override
            public void onFilesRemaining(ArrayList<String> filesRemaining) {
                int index = 0;
                for (final java.util.Iterator iterator = showedItems.iterator(); iterator.hasNext(); ) {
                    final StashListItem listItem = (StashListItem) iterator.next();
                    final int pos = index++;
                    // Guards against the counter wrapping past the int range on a huge list;
                    // throwIndexOverflow raises an exception instead of passing a negative index
                    // on.
                    if (pos < 0) {
                        CollectionsKt.throwIndexOverflow();
                    }
                    if (listItem instanceof StashItem) {
                        // Keys are matched against a list, so m keys over n rows cost about n
                        // times m comparisons; every listed file that is shown gets value 1.
                        if (filesRemaining.contains(((StashItem) listItem).getInfo().getUniqueKey())) {
                            ((StashItem) listItem).setPosition(1);
                            for (FilesViewerContract.FilesDataSource.SelectionListener pt : listeners) {
                                pt.onItemSelected(pos);
                            }
                        }
                    }
                }
            }

            @Override
            public void onFileStarted(StashItemInfo item) {
                Intrinsics.checkParameterIsNotNull(item, "item");
                int index = 0;
                for (java.util.Iterator iterator = showedItems.iterator(); iterator.hasNext(); ) {
                    final StashListItem listItem = (StashListItem) iterator.next();
                    final int pos = index++;
                    if (pos < 0) {
                        CollectionsKt.throwIndexOverflow();
                    }
                    if (listItem instanceof StashItem) {
                        // Only files with the same unique key change; areEqual also counts two
                        // null keys as equal.
                        if (Intrinsics.areEqual((Object) ((StashItem) listItem).getInfo().getUniqueKey(), (Object) item.getUniqueKey())) {
                            ((StashItem) listItem).setPosition(2);
                            for (FilesViewerContract.FilesDataSource.SelectionListener pt : listeners) {
                                pt.onItemSelected(pos);
                            }
                        }
                    }
                }
            }

            @Override
            public void onFileFinished(StashItemInfo item) {
                Intrinsics.checkParameterIsNotNull(item, "item");
                int index = 0;
                for (java.util.Iterator iterator = showedItems.iterator(); iterator.hasNext(); ) {
                    final StashListItem listItem = (StashListItem) iterator.next();
                    final int pos = index++;
                    if (pos < 0) {
                        CollectionsKt.throwIndexOverflow();
                    }
                    if (listItem instanceof StashItem) {
                        if (Intrinsics.areEqual((Object) ((StashItem) listItem).getInfo().getUniqueKey(), (Object) item.getUniqueKey())) {
                            ((StashItem) listItem).setPosition(0);
                            for (FilesViewerContract.FilesDataSource.SelectionListener pt : listeners) {
                                pt.onItemSelected(pos);
                            }
                        }
                    }
                }
            }
        };
        // From here on, controller refreshes call onChanged until clearSelection removes this
        // listener.
        fileController.addRefreshListener(this);
        syncReceiver.register(context.getApplicationContext());
    }

    /**
     * Hands out the live list, not a copy, so changes made through it alter this presenter's rows.
     */
    public static final ArrayList getShowedItems(final GalleryPresenter2 presenter) {
        return presenter.showedItems;
    }

    public static final ArrayList getListeners(final GalleryPresenter2 presenter) {
        return presenter.listeners;
    }

    @Override
    public void clearSelection() {
        // Undoes both constructor registrations; selectedItems and the row flags are left as they
        // are.
        fileController.removeRefreshListener((StashFileController.RefreshListener) this);
        syncReceiver.unregister(context.getApplicationContext());
    }

    private final CloudSynchronizationServiceBroadcast syncReceiver;

    @Override
    public void addSelectionListener(FilesViewerContract.FilesDataSource.SelectionListener listener) {
        Intrinsics.checkParameterIsNotNull(listener, "listener");
        listeners.add(listener);
    }

    @Override
    public void removeSelectionListener(FilesViewerContract.FilesDataSource.SelectionListener listener) {
        Intrinsics.checkParameterIsNotNull(listener, "listener");
        listeners.remove(listener);
    }

    @Override
    public void loadItems(FilterRepository filtersRepository, FilesViewerContract.FilterView filterView, FilesViewerContract.GallerySessionType session, Function0<Unit> onFinishLoad) {
        Intrinsics.checkParameterIsNotNull(filtersRepository, "filtersRepository");
        Intrinsics.checkParameterIsNotNull(filterView, "filterView");
        Intrinsics.checkParameterIsNotNull(session, "session");
        Intrinsics.checkParameterIsNotNull(onFinishLoad, "onFinishLoad");
        // FILTER_APPLIED goes through the file type filter and may add a footer row; any other
        // value reloads by session only.
        if (filterView == FilesViewerContract.FilterView.FILTER_APPLIED) {
            showFilteredItems(filtersRepository, session);
        } else {
            reloadItems(filtersRepository, session);
        }
        // Called synchronously once showedItems is rebuilt; this method sends no event to
        // listeners, so any redraw has to come from onFinishLoad.
        onFinishLoad.invoke();
    }

    @Override
    public List<StashListItem> getSelectedItems() {
        return (List) showedItems;
    }

    @Override
    public void setSelectionMode(boolean isSelecting) {
        // Each shown row's highlighted flag drives the header's selection text visibility; leaving
        // selection mode also collapses every row and empties the selected set.
        for (final StashListItem item : showedItems) {
            item.highlighted = isSelecting;
            if (!isSelecting) {
                item.setExpanded(false);
            }
        }
        if (!isSelecting) {
            selectedItems.clear();
        }
    }

    @Override
    public void selectItem(StashListItem item) {
        Intrinsics.checkParameterIsNotNull(item, "item");
        // The item itself is always expanded; for a section, each of its files is expanded and
        // added as well, and adding a file already in the HashSet changes nothing.
        item.setExpanded(true);
        if (item instanceof StashItem) {
            selectedItems.add(item);
        } else if (item instanceof StashSection) {
            for (StashItem stashItem : ((StashSection) item).getItems()) {
                selectedItems.add(stashItem);
                stashItem.setExpanded(true);
            }
        }
    }

    @Override
    public void deselectItem(StashListItem item) {
        Intrinsics.checkParameterIsNotNull(item, "item");
        // Mirrors selectItem; removing a file that isn't selected has no effect.
        item.setExpanded(false);
        if (item instanceof StashItem) {
            selectedItems.remove(item);
        } else if (item instanceof StashSection) {
            for (StashItem stashItem : ((StashSection) item).getItems()) {
                selectedItems.remove(stashItem);
                stashItem.setExpanded(false);
            }
        }
    }

    @Override
    public HashSet<StashListItem> getSelectedSet() {
        // Returns the live set, so callers that change it change the selection itself.
        return selectedItems;
    }

    @Override
    public StashListItem getItem(int position) {
        // position must be in 0..getItemCount()-1, or ArrayList.get throws
        // IndexOutOfBoundsException.
        final Object value = showedItems.get(position);
        Intrinsics.checkExpressionValueIsNotNull(value, "showedItems[position]");
        return (StashListItem) value;
    }

    @Override
    public int getItemCount() {
        return showedItems.size();
    }

    @Override
    public void onChanged() {
        // Controller refresh callback; it only relays the event and does not rebuild showedItems,
        // so a reload has to come through loadItems.
        for (final FilesViewerContract.FilesDataSource.SelectionListener listener : listeners) {
            listener.onSelectionChanged();
        }
    }

    // Drops items with sync configuration 3, groups the rest by date section and sorts sections and their files.
    private final List<StashListItem> buildItems(FilterRepository filtersRepository, List<? extends StashItemInfo> list) {
        final Iterable source = (Iterable) list;
        final java.util.Collection kept = (java.util.Collection) new ArrayList<>();
        for (final Object candidate : source) {
            final Object element = candidate;
            final StashItemInfo it = (StashItemInfo) element;
            final boolean keep = it.getSyncConfiguration() != 3 ? true : false;
            if (keep) {
                kept.add(candidate);
            }
        }
        final Iterable keptItems = (Iterable) (List) kept;
        // Presized to the kept count, or to 10 when the source is not a Collection.
        final java.util.Collection stashItems = (java.util.Collection) new ArrayList<>(CollectionsKt.collectionSizeOrDefault(
                keptItems,
                10
        ));
        for (final StashItemInfo infoIt : (Iterable<StashItemInfo>) keptItems) {
            stashItems.add(new StashItem(infoIt));
        }
        // Example: kept infos A (section x), C (section y), D (section x) group into x:[A, D] and
        // y:[C]; if x sorts first the result is [x, A, D, y, C], with each section's files in
        // file-sort order.
        final Map<String, StashSection> sections = groupByDate((List) stashItems);
        final Filters.SortBy sortBy = filtersRepository.getSortBy();
        final List dateItemList = CollectionsKt.toMutableList(sections.values());
        final List<StashListItem> stashList = (List<StashListItem>) new ArrayList<StashListItem>();
        // Sections are sorted first, then each section's own item list is sorted in place before
        // it is laid out after its header.
        Collections.sort((List) dateItemList, sortBy.getDateItemSort());
        for (final StashSection sectionIt : (List<StashSection>) dateItemList) {
            Collections.sort((List) sectionIt.getItems(), sortBy.getFileItemSort());
            stashList.add(sectionIt);
            stashList.addAll((Collection<? extends StashListItem>) sectionIt.getItems());
        }
        // Copied into a new list, so callers never hold stashList itself.
        return CollectionsKt.toList((Iterable<? extends StashListItem>) stashList);
    }

    private final Map<String, StashSection> groupByDate(final List<? extends StashItem> list) {
        // LinkedHashMap keeps sections in first-seen order until buildItems re-sorts them.
        final Map<String, StashSection> groupedByDate = (Map<String, StashSection>) new LinkedHashMap();
        for (final StashItem item : list) {
            final String sectionKey = item.getInfo().getDateSectionKey();
            if (!groupedByDate.containsKey(sectionKey)) {
                final String s = sectionKey;
                Intrinsics.checkExpressionValueIsNotNull(s, "sectionKey");
                // A section takes its timestamp from its first file in list order; later files
                // only join it.
                final StashSection section = new StashSection(s, item.getInfo().getTimestamp());
                section.addItem(item);
                groupedByDate.put(sectionKey, section);
            } else {
                final StashSection stashSection = groupedByDate.get(sectionKey);
                if (stashSection == null) {
                    continue;
                }
                stashSection.addItem(item);
            }
        }
        return groupedByDate;
    }

    private final void reloadItems(FilterRepository filtersRepository, FilesViewerContract.GallerySessionType session) {
        // Unlike showFilteredItems, an empty result leaves the list empty, with no footer row.
        showedItems.clear();
        showedItems.addAll((Collection<? extends StashListItem>) filterItems(filtersRepository, session));
    }

    private final List<StashListItem> filterItems(FilterRepository filtersRepository, FilesViewerContract.GallerySessionType session) {
        final ArrayList<StashItemInfo> maps = fileController.getAllItems();
        Intrinsics.checkExpressionValueIsNotNull(maps, "fileController.maps");
        final Iterable source = (Iterable) maps;
        final java.util.Collection matching = (java.util.Collection) new ArrayList<>();
        for (final Object candidate : source) {
            final Object element = candidate;
            final StashItemInfo it = (StashItemInfo) element;
            final boolean inSession;
            // FAKE sessions keep only fake items and every other session keeps only the rest, so
            // the two never mix.
            if (session == FilesViewerContract.GallerySessionType.FAKE) {
                Intrinsics.checkExpressionValueIsNotNull((Object) it, "it");
                inSession = it.isFake();
            } else {
                Intrinsics.checkExpressionValueIsNotNull((Object) it, "it");
                inSession = !it.isFake();
            }
            if (inSession) {
                matching.add(candidate);
            }
        }
        return this.buildItems(filtersRepository, (List<? extends StashItemInfo>) (List) matching);
    }

    private final void showFilteredItems(final FilterRepository filtersRepository, final FilesViewerContract.GallerySessionType session) {
        final List<StashListItem> dateItemList = filterItemsByFileType(filtersRepository, session);
        showedItems.clear();
        showedItems.addAll((Collection<? extends StashListItem>) dateItemList);
        // Placeholder entry when nothing matches the filter
        if (showedItems.isEmpty() ) {
            showedItems.add(new StashFooterItem());
        }
    }

    private final List<StashListItem> filterItemsByFileType(FilterRepository filtersRepository, FilesViewerContract.GallerySessionType session) {
        // Same source as filterItems, but an item must pass the type test before the session test
        // is applied.
        final ArrayList<StashItemInfo> maps = fileController.getAllItems();
        Intrinsics.checkExpressionValueIsNotNull(maps, "fileController.maps");
        final Iterable source = (Iterable) maps;
        final java.util.Collection matching = (java.util.Collection) new ArrayList<>();
        for (final Object candidate : source) {
            final Object element = candidate;
            final StashItemInfo it = (StashItemInfo) element;
            boolean keep;
            // An empty file type list means every type passes
            if (filtersRepository.getSelectedTypes().isEmpty() || filtersRepository.getSelectedTypes().contains(it.getFileType())) {
                final boolean inSession;
                if (session == FilesViewerContract.GallerySessionType.FAKE) {
                    Intrinsics.checkExpressionValueIsNotNull((Object) it, "it");
                    inSession = it.isFake();
                } else {
                    Intrinsics.checkExpressionValueIsNotNull((Object) it, "it");
                    inSession = !it.isFake();
                }
                keep = inSession;
            } else {
                keep = false;
            }
            final boolean keepItem = keep;
            if (keepItem) {
                matching.add(candidate);
            }
        }
        return this.buildItems(filtersRepository, (List<? extends StashItemInfo>) (List) matching);
    }
}
