package unnamed;

import android.content.Context;

import com.velvitra.stash.authentication.AuthenticationController;
import com.velvitra.stash.share.data.SharedFolderMetadata;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A shared folder as the app shows it: the server's metadata (id, bucket, name, owner,
 * participants, local status) and the files each member put in, by member id and item key.
 */
public class SharedFolder implements FolderSummary {
    private final SharedFolderMetadata metadata;
    /**
     * Keeps members in insertion order, so listAllFiles lists files member by member in the order
     * they were added.
     */
    private final Map<String, Map<String, SharedFileItem>> filesByOwner = new LinkedHashMap<>();

    public SharedFolder(SharedFolderMetadata metadata) {
        this.metadata = metadata;
    }

    @Override
    public Integer getId() {
        return metadata.getFolderId();
    }

    @Override
    public String getName() {
        return metadata.getName();
    }

    /**
     * The folder's name in the cloud storage, its bucket.
     */
    public String getFolderName() {
        return metadata.getBucketId();
    }

    @Override
    public int getItemCount() {
        return getItems().size();
    }

    @Override
    public int getSize() {
        long size = 0;
        for (SharedFileItem item : getItems()) {
            size += item.getSize();
        }
        return (int) size;
    }

    public SharedFolderMetadata.STATUS getStatus() {
        return metadata.getStatus();
    }

    public void setStatus(SharedFolderMetadata.STATUS status) {
        metadata.setStatus(status);
    }

    /**
     * Every participant's public id, the owner included.
     */
    public List<String> getMembers() {
        return metadata.getParticipants();
    }

    /**
     * The participants other than the current user.
     */
    public List<String> getMembers(Context context) {
        String me = AuthenticationController.getInstance().getServerPublicId(context);
        List<String> others = new ArrayList<>();
        for (String member : metadata.getParticipants()) {
            // If the current public id is null, no member matches and every participant is
            // returned.
            if (!member.equals(me)) {
                others.add(member);
            }
        }
        return others;
    }

    public boolean isAlone(Context context) {
        return getMembers(context).isEmpty();
    }

    public boolean isOwner(Context context) {
        // False when the folder has no owner id.
        return metadata.getOwnerPublicId() != null
                && metadata.getOwnerPublicId().equals(AuthenticationController.getInstance().getServerPublicId(context));
    }

    public List<SharedFileItem> listAllFiles() {
        List<SharedFileItem> all = new ArrayList<>();
        for (Map<String, SharedFileItem> items : filesByOwner.values()) {
            all.addAll(items.values());
        }
        return all;
    }

    public List<SharedFileItem> getItems() {
        List<SharedFileItem> visible = new ArrayList<>();
        for (SharedFileItem item : listAllFiles()) {
            // Items marked for removal (status 1) stay in listAllFiles but drop out of every
            // count, size and latest-file lookup.
            if (item.getStatus() != 1) {
                visible.add(item);
            }
        }
        return visible;
    }

    /**
     * The newest file not marked for removal, or null.
     */
    public SharedFileItem getLatestFile() {
        SharedFileItem latest = null;
        for (SharedFileItem item : getItems()) {
            // Only a strictly newer item replaces the current one, so on equal timestamps the
            // first in iteration order wins.
            if (latest == null || item.getTimestamp() > latest.getTimestamp()) {
                latest = item;
            }
        }
        return latest;
    }

    /**
     * The live map: changes made through it change the folder.
     */
    public Map<String, Map<String, SharedFileItem>> getFilesByOwner() {
        return filesByOwner;
    }

    /**
     * The files of one member by item key; empty for a member without files.
     */
    public Map<String, SharedFileItem> getFilesOf(String ownerId) {
        Map<String, SharedFileItem> items = filesByOwner.get(ownerId);
        // An unknown member gets a fresh empty map, and putting into it changes nothing. Add files
        // through ownFiles instead.
        return items != null ? items : new HashMap<String, SharedFileItem>();
    }

    public Set<String> getEntryIds() {
        // A live view of the member ids: removing an id from it removes that member's files.
        return filesByOwner.keySet();
    }

    public SharedFileItem getFile(String ownerId, String uniqueKey) {
        return getFilesOf(ownerId).get(uniqueKey);
    }

    void putFiles(String ownerId, Map<String, SharedFileItem> items) {
        filesByOwner.put(ownerId, items);
    }

    /**
     * Creates and registers an empty map on first use. The member then appears in getEntryIds even
     * with no files.
     */
    Map<String, SharedFileItem> ownFiles(String ownerId) {
        Map<String, SharedFileItem> items = filesByOwner.get(ownerId);
        if (items == null) {
            items = new LinkedHashMap<>();
            filesByOwner.put(ownerId, items);
        }
        return items;
    }

    void removeOwner(String ownerId) {
        filesByOwner.remove(ownerId);
    }
}
