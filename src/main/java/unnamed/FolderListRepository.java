/*
 * Keeps an in-memory list of the visible folders from StashFileController and serves them by
 * position, with thumbnails from FolderThumbnailLoader. registerEmptyObserver refills the list and
 * reports whether it is empty. registerDataObserver subscribes to controller item events, whose
 * item ids are turned into list positions before they reach the observer. unregisterObservers ends
 * that subscription. The list is refilled only by registerEmptyObserver.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import com.velvitra.stash.fileprovider.StashFileController;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class FolderListRepository implements StashFileController.ItemListener, FolderContract2.FolderRepository {
    private final StashFileController fileController;
    private final FolderThumbnailLoader thumbLoader;
    private FolderContract2.FolderRepository.DataObserver listener;
    /**
     * Order matches getVisibleFolders at the last refill; positions given to observers index into
     * this list.
     */
    private List<StashFolder> folders = new ArrayList();

    @Override
    public void onItemAdded(long itemId) {
        // Linear search for the position whose folder id equals itemId, leaving i at -1 when none
        // matches; e.g. ids [5, 9, 12] with itemId 9 give 1.
        Iterator<StashFolder> iterator = this.folders.iterator();
        int i = 0;
        while (true) {
            if (!iterator.hasNext()) {
                i = -1;
                break;
            }
            if (iterator.next().getId() == itemId) {
                break;
            }
            i++;
        }
        // On a match the folder leaves the list before the observer gets its former position, so
        // getFolderCount already reflects the removal.
        if (i != -1) {
            this.folders.remove(i);
            FolderContract2.FolderRepository.DataObserver dataObserver = this.listener;
            if (dataObserver != null) {
                dataObserver.onFolderCountChanged(i);
            }
        }
    }

    @Override
    public void onItemRemoved(long itemId) {
        // Same id-to-position search as onItemAdded, but the list stays unchanged and only the
        // position is reported.
        Iterator<StashFolder> iterator = this.folders.iterator();
        int i = 0;
        while (true) {
            if (!iterator.hasNext()) {
                i = -1;
                break;
            }
            if (iterator.next().getId() == itemId) {
                break;
            }
            i++;
        }
        if (i != -1) {
            FolderContract2.FolderRepository.DataObserver dataObserver = this.listener;
            if (dataObserver != null) {
                dataObserver.onSelectionChanged(i);
            }
        }
    }


    public StashFolder getStashFolder(int position) {
        // Out-of-range positions yield null instead of throwing; with three folders, position 3 or
        // -1 returns null.
        return (position < 0 || position >= this.folders.size()) ? null : (StashFolder) this.folders.get(position);
    }

    @Override
    public FolderSummary getFolder(int position) {
        return (FolderSummary) getStashFolder(position);
    }

    @Override
    public int getFolderCount() {
        return this.folders.size();
    }

    @Override
    public FolderContract2.ThumbnailLoader getLoader() {
        return (FolderContract2.ThumbnailLoader) this.thumbLoader;
    }



    @Override
    public void registerEmptyObserver(final FolderContract2.FolderRepository.EmptyObserver observer) {
        // Clearing before addAll replaces the previous snapshot instead of appending duplicates.
        this.folders.clear();
        List<StashFolder> folders = this.folders;
        ArrayList<StashFolder> allFolders = this.fileController.getVisibleFolders();
        Intrinsics.checkExpressionValueIsNotNull(allFolders, "fileController.allFolders");
        folders.addAll(allFolders);
        if (observer != null) {
            // Emptiness is judged after the reload; a null observer still gets the list refilled.
            observer.onEmptyStateChanged(getFolderCount() == 0);
        }
    }

    @Override
    public void registerDataObserver(FolderContract2.FolderRepository.DataObserver listener) {
        Intrinsics.checkParameterIsNotNull(listener, "listener");
        this.listener = listener;
        this.fileController.addItemListener((StashFileController.ItemListener) this);
    }

    @Override
    public void unregisterObservers() {
        this.listener = (FolderContract2.FolderRepository.DataObserver) null;
        this.fileController.removeItemListener((StashFileController.ItemListener) this);
    }

    public FolderListRepository(StashFileController fileController, FolderThumbnailLoader thumbLoader) {
        Intrinsics.checkParameterIsNotNull(fileController, "fileController");
        Intrinsics.checkParameterIsNotNull(thumbLoader, "thumbLoader");
        this.fileController = fileController;
        this.thumbLoader = thumbLoader;
    }
}
