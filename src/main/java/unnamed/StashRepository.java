package unnamed;

import com.velvitra.stash.cloud.utils.ProviderType;
import com.velvitra.stash.data.StashItemInfo;
import com.velvitra.stash.encrypt.FileEncryptor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The index ("map") of one provider: its items and folders, kept in a JSON file with one array per
 * file type (the type's attribute names it) plus the folders. Items are keyed by unique key.
 */
public class StashRepository {

    private final File mapFile;
    private final ProviderType providerType;
    private final Map<String, StashItemInfo> items = new LinkedHashMap<>();
    private final Map<Long, StashFolder> folders = new LinkedHashMap<>();
    private boolean loaded;

    public StashRepository(File mapFile, ProviderType providerType) {
        this.mapFile = mapFile;
        this.providerType = providerType;
    }

    public File getMapFile() {
        return mapFile;
    }

    /** Reads the map file again. */
    public synchronized void refresh() {
        items.clear();
        folders.clear();
        loaded = true;
        if (!mapFile.exists()) {
            return;
        }
        try {
            byte[] data = new byte[(int) mapFile.length()];
            try (FileInputStream in = new FileInputStream(mapFile)) {
                int read = 0;
                while (read < data.length) {
                    int n = in.read(data, read, data.length - read);
                    if (n < 0) {
                        break;
                    }
                    read += n;
                }
            }
            JSONObject map = new JSONObject(new String(data, StandardCharsets.UTF_8));
            JSONArray folderArray = map.optJSONArray(FileEncryptor.FILE_TYPE.FOLDER.getAttribute());
            if (folderArray != null) {
                for (int i = 0; i < folderArray.length(); i++) {
                    StashFolder folder = new StashFolder(folderArray.getJSONObject(i));
                    folders.put(folder.getId(), folder);
                }
            }
            for (FileEncryptor.FILE_TYPE type : FileEncryptor.FILE_TYPE.values()) {
                if (type == FileEncryptor.FILE_TYPE.FOLDER) {
                    continue;
                }
                JSONArray array = map.optJSONArray(type.getAttribute());
                if (array == null) {
                    continue;
                }
                for (int i = 0; i < array.length(); i++) {
                    StashItemInfo item = new StashItemInfo(array.getJSONObject(i), type, providerType);
                    items.put(item.getUniqueKey(), item);
                    fileInFolder(item);
                }
            }
        } catch (IOException | JSONException e) {
            ErrorReporter.report(e);
        }
    }

    private void ensureLoaded() {
        if (!loaded) {
            refresh();
        }
    }

    private void fileInFolder(StashItemInfo item) {
        StashFolder folder = folders.get(item.getFolderId());
        if (folder != null) {
            folder.addItem(item);
        }
    }

    public synchronized List<StashItemInfo> getItems() {
        ensureLoaded();
        return new ArrayList<>(items.values());
    }

    public List<StashItemInfo> getAllItems() {
        return getItems();
    }

    public List<StashItemInfo> loadItems() {
        refresh();
        return getItems();
    }

    public synchronized List<StashFolder> getMapInfo() {
        ensureLoaded();
        return new ArrayList<>(folders.values());
    }

    public synchronized StashItemInfo findItemByKey(String key) {
        ensureLoaded();
        return key == null ? null : items.get(key);
    }

    public boolean contains(StashItemInfo item) {
        return findItemByKey(item.getUniqueKey()) != null;
    }

    /** Adds the item, or replaces the one with its key. */
    public synchronized void put(StashItemInfo item, boolean save) throws IOException, JSONException {
        ensureLoaded();
        StashItemInfo old = items.put(item.getUniqueKey(), item);
        if (old != null) {
            removeFromFolders(old);
        }
        fileInFolder(item);
        if (save) {
            write();
        }
    }

    public void addItem(StashItemInfo item, boolean save) throws IOException, JSONException {
        put(item, save);
    }

    public synchronized void remove(StashItemInfo item, boolean save) {
        ensureLoaded();
        StashItemInfo old = items.remove(item.getUniqueKey());
        if (old != null) {
            removeFromFolders(old);
        }
        if (save) {
            saveAll();
        }
    }

    public void removeItem(StashItemInfo item, boolean save) {
        remove(item, save);
    }

    private void removeFromFolders(StashItemInfo item) {
        for (StashFolder folder : folders.values()) {
            folder.removeItem(item);
        }
    }

    public synchronized StashFolder getFolder(long folderId) {
        ensureLoaded();
        return folders.get(folderId);
    }

    public synchronized void addFolder(StashFolder folder) {
        ensureLoaded();
        StashFolder copy = new StashFolder(folder.getId(), folder.getName());
        copy.setFake(folder.isFake());
        for (StashItemInfo item : items.values()) {
            if (item.getFolderId() == folder.getId()) {
                copy.addItem(item);
            }
        }
        folders.put(folder.getId(), copy);
        saveAll();
    }

    /** Drops the folder; its items stay in the vault, in no folder. */
    public synchronized void removeFolder(long folderId) {
        ensureLoaded();
        StashFolder folder = folders.remove(folderId);
        if (folder != null) {
            for (StashItemInfo item : folder.getItems()) {
                item.removeFromFolder();
            }
        }
        saveAll();
    }

    public synchronized void renameFolder(long folderId, String name) {
        ensureLoaded();
        StashFolder folder = folders.get(folderId);
        if (folder != null) {
            folder.setName(name);
            saveAll();
        }
    }

    /** Writes the map file; failures are reported, not thrown. */
    public synchronized void saveAll() {
        try {
            write();
        } catch (IOException | JSONException e) {
            ErrorReporter.report(e);
        }
    }

    private void write() throws IOException, JSONException {
        JSONObject map = new JSONObject();
        for (FileEncryptor.FILE_TYPE type : FileEncryptor.FILE_TYPE.values()) {
            map.put(type.getAttribute(), new JSONArray());
        }
        for (StashItemInfo item : items.values()) {
            map.getJSONArray(item.getFileType().getAttribute()).put(item.toJSON());
        }
        JSONArray folderArray = map.getJSONArray(FileEncryptor.FILE_TYPE.FOLDER.getAttribute());
        for (StashFolder folder : folders.values()) {
            folderArray.put(folder.toJSON());
        }
        File parent = mapFile.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(mapFile)) {
            out.write(map.toString().getBytes(StandardCharsets.UTF_8));
        }
    }
}
