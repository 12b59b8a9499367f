package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The shared folders as the folder list shows them, from SharedFolderManager, with their
 * thumbnails; a folder updated or removed on the server is reported to the list.
 */
public final class SharedFolderListRepository implements SharedFolderManager.FolderChangeListener, FolderContract2.FolderRepository {
    private final SharedFolderManager sharedFolderManager;
    private final SharedFolderThumbnailLoader thumbLoader;
    private FolderContract2.FolderRepository.DataObserver listener;
    private final List<SharedFolder> folders = new ArrayList<>();

    public SharedFolderListRepository(Context context) {
        this.sharedFolderManager = SharedFolderManager.getInstance(context);
        this.thumbLoader = new SharedFolderThumbnailLoader(sharedFolderManager, context.getResources());
    }

    private int indexOf(int folderId) {
        for (int i = 0; i < folders.size(); i++) {
            if (folders.get(i).getId() == folderId) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onFolderUpdated(int id) {
        int i = indexOf(id);
        if (i != -1 && listener != null) {
            listener.onSelectionChanged(i);
        }
    }

    @Override
    public void onFolderRemoved(int id) {
        int i = indexOf(id);
        if (i != -1) {
            folders.remove(i);
            if (listener != null) {
                listener.onFolderCountChanged(i);
            }
        }
    }

    @Override
    public int getFolderCount() {
        return folders.size();
    }

    @Override
    public FolderSummary getFolder(int position) {
        return (position < 0 || position >= folders.size()) ? null : folders.get(position);
    }

    @Override
    public FolderContract2.ThumbnailLoader getLoader() {
        return thumbLoader;
    }

    @Override
    public void registerDataObserver(FolderContract2.FolderRepository.DataObserver observer) {
        this.listener = observer;
        sharedFolderManager.addListener(this);
    }

    @Override
    public void registerEmptyObserver(FolderContract2.FolderRepository.EmptyObserver observer) {
        folders.clear();
        folders.addAll(sharedFolderManager.getFolders());
        if (observer != null) {
            observer.onEmptyStateChanged(getFolderCount() == 0);
        }
    }

    @Override
    public void unregisterObservers() {
        this.listener = null;
        sharedFolderManager.removeListener(this);
    }
}
