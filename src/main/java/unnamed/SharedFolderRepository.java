/*
 * Keeps the owner's shared folders in memory, keyed by folder id, each as a storage entry that
 * holds the folder's metadata, members and items. The folder metadata index is persisted as one
 * JSON array in repo.vault under the base path; each folder-level change rewrites that whole file,
 * while item lists are saved through the entries. loadFolders replaces the map from disk, and
 * mergeFolders folds in the server's list. Listing methods drop folders marked for deletion unless
 * asked not to.
 */
package unnamed;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Pair;

import com.velvitra.stash.data.StashItemInfo;
import com.velvitra.stash.share.broadcast.SharedFolderBroadcast;
import com.velvitra.stash.share.data.SharedFolderMetadata;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class SharedFolderRepository {
    /**
     * Reassigned as a whole by loadFolders, and only after the file has parsed completely.
     */
    private Map<Integer, SharedFolderStorage3> sharedFolders = new HashMap<>();

    private final String ownerId;
    private final String basePath;

    protected SharedFolderRepository(String ownerId, String folderPath) {
        this.ownerId = ownerId;
        this.basePath = folderPath;
    }

    @Nullable
    protected SharedFolder findFolder(int folderId) {
        if (!sharedFolders.containsKey(folderId)) {
            return null;
        }

        return sharedFolders.get(folderId).getSharedFolder();
    }

    protected List<SharedFolder> getFolders() {
        return getFoldersFiltered(false);
    }

    protected List<SharedFolder> getFoldersFiltered(boolean includeTrashed) {
        return selectFolders(0, includeTrashed);
    }

    /**
     * Folders modified strictly after lastUpdate and not marked for deletion.
     */
    protected List<SharedFolder> getFoldersUpdatedSince(long lastUpdate) {
        return selectFolders(lastUpdate, false);
    }

    /**
     * A folder is kept when its status is neither UPLOAD_DELETE nor TO_DELETE (or includeTrashed
     * is set) and its lastModified is strictly greater than lastUpdate. Example: lastUpdate 1000
     * keeps a folder at 1001 and drops one at 1000; with lastUpdate 0 a folder at 0 is dropped as
     * well.
     */
    protected List<SharedFolder> selectFolders(long lastUpdate, boolean includeTrashed) {
        final List<SharedFolder> outputArray = new ArrayList<>();
        for (SharedFolderStorage3 entry : sharedFolders.values()) {
            if (!includeTrashed && (entry.getSharedFolder().getStatus() == SharedFolderMetadata.STATUS.UPLOAD_DELETE
                    || entry.getSharedFolder().getStatus() == SharedFolderMetadata.STATUS.TO_DELETE)) {
                continue;
            }

            if (entry.getMetadata().getLastModified() <= lastUpdate) {
                continue;
            }

            outputArray.add(entry.getSharedFolder());
        }

        return outputArray;
    }

    /**
     * Unlike selectFolders, returns every entry with no status or time filter.
     */
    protected void collectFolders(final FileAddCallbacks.ListCallback callback) {
        final List<SharedFolder> folders = new ArrayList<>();
        for (SharedFolderStorage3 entry : sharedFolders.values()) {
            folders.add(entry.getSharedFolder());
        }

        callback.onSuccess(folders);
    }

    protected SharedFolder getFolderById(int folderId) {
        if (!sharedFolders.containsKey(folderId)) {
            return null;
        }

        return sharedFolders.get(folderId).getSharedFolder();
    }

    /**
     * Server folders not yet known become new entries. For known ones, members missing from the
     * server's participant list are deleted and announced, then name, lastModified and members are
     * replaced. Local folders absent from the server list stay. The index is saved once at the
     * end.
     */
    public void mergeFolders(final List<SharedFolderMetadata> serverAssets) {
        for (SharedFolderMetadata folder : serverAssets) {
            final SharedFolderStorage3 entry = sharedFolders.get(folder.getFolderId());
            if (entry == null) {
                sharedFolders.put(folder.getFolderId(), new SharedFolderStorage3(ownerId, basePath, folder));
                continue;
            }

            final List<String> uids = entry.getSharedFolder().getMembers();
            final List<String> srvUids = folder.getParticipants();

            // Collected first so the member list is not changed while it is being iterated.
            final List<String> deletedIds = new ArrayList<>();
            for (final String id : uids) {
                if (!srvUids.contains(id)) {
                    deletedIds.add(id);
                }
            }

            for (final String id : deletedIds) {
                entry.deleteFolder(id);
                SharedFolderBroadcast.sendUserLeftFolder(folder.getFolderId(), id);
            }

            entry.getMetadata().setLastModified(folder.getLastModified());
            entry.getMetadata().setName(folder.getName());
            entry.setMembers(srvUids);
        }

        saveFolders();
    }

    /**
     * Empty file text yields an empty repository; entries that fail to parse are skipped, and a
     * later entry with the same id replaces an earlier one. On any exception the current map stays
     * as it was and nothing is broadcast.
     */
    public void loadFolders(boolean notifyOnload) {
        try {
            Map<Integer, SharedFolderStorage3> repo = new HashMap<>();

            final File repoFile = new File(basePath, "repo.vault");
            final String data = FileHelper.readText(repoFile);
            final JSONArray array = TextUtils.isEmpty(data) ? new JSONArray() : new JSONArray(data);

            for (int x = 0; x < array.length(); ++x) {
                final SharedFolderMetadata entry = SharedFolderMetadata.fromJson(array.get(x));
                if (entry == null) {
                    continue;
                }

                repo.put(entry.getFolderId(), new SharedFolderStorage3(ownerId, basePath, entry));
            }

            this.sharedFolders = repo;
            if (notifyOnload) {
                // notify that the folders are back in memory
                SharedFolderBroadcast.sendRepositoryLoaded();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ids no longer in the map are skipped; each remaining entry reloads its own stored state.
     */
    public void updateFolders(final List<SharedFolder> updatedFolders) {
        for (SharedFolder outFolder : updatedFolders) {
            if (!sharedFolders.containsKey(outFolder.getId())) {
                continue;
            }

            final SharedFolderStorage3 entry = sharedFolders.get(outFolder.getId());
            if (entry != null) {
                entry.reload();
            }
        }
    }

    /**
     * synchronized keeps two saves on this repository from writing repo.vault at the same time;
     * mkdirs creates the base path on first save.
     */
    private synchronized void saveFolders() {
        final JSONArray array = new JSONArray();
        for (SharedFolderStorage3 entry : this.sharedFolders.values()) {
            array.put(entry.getMetadata().toJson());
        }

        final File folder = new File(this.basePath);
        folder.mkdirs();

        final File file = new File(folder, "repo.vault");
        FileHelper.writeStringToFile(file, array.toString());
    }

    protected void save() {
        saveFolders();
    }

    public void touchFolder(final SharedFolder folder) {
        SharedFolderStorage3 entry = sharedFolders.get(folder.getId());
        if (entry != null) {
            entry.saveItems();
        }
    }

    /**
     * Returns false for an unknown folder or when the entry refuses the item; the item list and
     * index are written only when it is added.
     */
    public boolean addItemToFolder(final int folderId, final StashItemInfo item) {
        if (!sharedFolders.containsKey(folderId)) {
            return false;
        }

        final SharedFileItem entry = new SharedFileItem(item, ownerId);
        SharedFolderStorage3 sharedMeta = sharedFolders.get(folderId);
        if (sharedMeta == null) {
            return false;
        }

        boolean added = sharedMeta.addItem(entry);
        if (added) {
            sharedMeta.saveItems();
            saveFolders();
        }

        return added;
    }

    /**
     * Saves only the entry's items; repo.vault is not rewritten.
     */
    public boolean removeItemFromFolderEntry(SharedFolder folder, SharedFileItem item) {
        SharedFolderStorage3 metadata = sharedFolders.get(folder.getId());
        if (metadata == null) {
            return false;
        }

        boolean removed = metadata.removeItem(item);
        if (removed) {
            metadata.saveItems();
        }

        return removed;
    }

    /**
     * Replaces any existing entry with the same id.
     */
    public void putFolder(final SharedFolderMetadata folder) {
        sharedFolders.put(folder.getFolderId(), new SharedFolderStorage3(ownerId, basePath, folder));
        saveFolders();
    }

    public void renameFolder(final int folderId, final String name) {
        final SharedFolderStorage3 entry = sharedFolders.get(folderId);
        if (entry != null) {
            entry.getMetadata().setName(name);
            saveFolders();
        }
    }

    public void removeFolder(final SharedFolder folder) {
        sharedFolders.remove(folder.getId());
        saveFolders();
    }

    public List<Pair<String, byte[]>> encryptFiles(SharedFolder folder, List<Pair<String, byte[]>> list) throws Exception {
        SharedFolderStorage3 metadata = sharedFolders.get(folder.getId());
        return metadata.encryptPairs(list);
    }

    public Pair<String, byte[]> encryptFile(SharedFolder folder, Pair<String, byte[]> pair) throws Exception {
        SharedFolderStorage3 metadata = sharedFolders.get(folder.getId());
        return metadata.encryptPair(pair);
    }

    public FileInputStream openFolderStream(SharedFolder folder) throws FileNotFoundException {
        SharedFolderStorage3 metadata = sharedFolders.get(folder.getId());
        if (metadata == null) {
            return null;
        }

        return metadata.openItemStream();
    }

    /**
     * Reads the file through the folder's entry.
     */
    public Pair<String, byte[]> readFileAsPair(SharedFolder folder, File file) {
        SharedFolderStorage3 metadata = sharedFolders.get(folder.getId());
        return metadata.readEncryptedFile(file);
    }
}
