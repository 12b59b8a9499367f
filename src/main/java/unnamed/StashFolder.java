package unnamed;

import com.velvitra.stash.data.StashItemInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A vault folder: id (its creation timestamp), name, fake-PIN flag and the items filed in it.
 * Items are matched by unique key.
 */
public class StashFolder implements FolderSummary {

    private final long id;
    private String name;
    private boolean fake;
    private final List<StashItemInfo> items = new ArrayList<>();

    public StashFolder(long id, String name) {
        this.id = id;
        this.name = name;
    }

    /** A copy of another folder, taking in its items as {@link #mergeItems} does. */
    public StashFolder(StashFolder folder, boolean fromLocal) {
        this(folder.getId(), folder.getName());
        this.fake = folder.isFake();
        mergeItems(folder.getItems(), fromLocal);
    }

    public StashFolder(JSONObject json) throws JSONException {
        this(json.getLong("id"), json.getString("name"));
        this.fake = json.optInt("fake", 0) > 0;
    }

    public JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("id", id);
        json.put("name", name);
        json.put("fake", fake ? 1 : 0);
        return json;
    }

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isFake() {
        return fake;
    }

    public void setFake(boolean fake) {
        this.fake = fake;
    }

    /** A copy: callers remove items from the folder while they walk it (StashFileController.updateItemInFolders). */
    public List<StashItemInfo> getItems() {
        return new ArrayList<>(items);
    }

    /** Items not waiting for deletion. */
    public List<StashItemInfo> getValidItems() {
        List<StashItemInfo> valid = new ArrayList<>();
        for (StashItemInfo item : items) {
            if (item.getSyncConfiguration() != StashItemInfo.SYNC_DELETE) {
                valid.add(item);
            }
        }
        return valid;
    }

    /** The valid item added to the folder last, null when there is none. */
    public StashItemInfo getThumbItem() {
        StashItemInfo thumb = null;
        for (StashItemInfo item : getValidItems()) {
            if (thumb == null || item.getAddedToFolderTimestamp() > thumb.getAddedToFolderTimestamp()) {
                thumb = item;
            }
        }
        return thumb;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getSize() {
        return getValidItems().size();
    }

    public void addItem(StashItemInfo item) {
        removeItem(item);
        items.add(item);
    }

    public void removeItem(StashItemInfo item) {
        for (int i = items.size() - 1; i >= 0; i--) {
            if (items.get(i).getUniqueKey().equals(item.getUniqueKey())) {
                items.remove(i);
            }
        }
    }

    /**
     * Takes in the given items. An item already here is replaced only by a cloud copy (fromLocal
     * false), as the cloud copy wins when local and cloud hold the same key.
     */
    public void mergeItems(List<StashItemInfo> newItems, boolean fromLocal) {
        for (StashItemInfo item : newItems) {
            if (!fromLocal || !contains(item)) {
                addItem(item);
            }
        }
    }

    private boolean contains(StashItemInfo item) {
        for (StashItemInfo mine : items) {
            if (mine.getUniqueKey().equals(item.getUniqueKey())) {
                return true;
            }
        }
        return false;
    }
}
