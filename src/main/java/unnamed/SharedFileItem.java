package unnamed;

import com.velvitra.stash.data.StashItemInfo;
import com.velvitra.stash.encrypt.FileEncryptor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One file a member put into a shared folder: the key of the item in its owner's vault, its name,
 * type, size, the names of its uploaded parts and thumbnail, and its sync status (0 waiting for
 * upload, 1 marked for removal, 2 uploaded and shared).
 */
public class SharedFileItem {
    private final String uniqueKey;
    private final String ownerId;
    private final String originalName;
    private final FileEncryptor.FILE_TYPE fileType;
    private final long size;
    private final long timestamp;
    private JSONArray parts;
    private String thumbnail;
    private int status;

    /**
     * A new item starts waiting for upload (status 0), with no parts, an empty thumbnail and the
     * current time.
     */
    public SharedFileItem(StashItemInfo item, String ownerId) {
        this(item.getUniqueKey(), ownerId, item.getOriginalFileName(), item.getFileType(), item.getSize(),
                System.currentTimeMillis(), new JSONArray(), "", 0);
    }

    private SharedFileItem(String uniqueKey, String ownerId, String originalName, FileEncryptor.FILE_TYPE fileType,
                           long size, long timestamp, JSONArray parts, String thumbnail, int status) {
        this.uniqueKey = uniqueKey;
        this.ownerId = ownerId;
        this.originalName = originalName;
        this.fileType = fileType;
        this.size = size;
        this.timestamp = timestamp;
        this.parts = parts;
        this.thumbnail = thumbnail;
        this.status = status;
    }

    public String getUniqueKey() {
        return uniqueKey;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public String getOriginalName() {
        return originalName;
    }

    public FileEncryptor.FILE_TYPE getFileType() {
        return fileType;
    }

    public long getSize() {
        return size;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public JSONArray getParts() {
        return parts;
    }

    public void setParts(JSONArray parts) {
        this.parts = parts;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    /**
     * The name of the rebuilt file in the local cache of the owner's entry.
     */
    public String getFileName() {
        // Example: key "a1" and name "pic.jpg" give "a1_pic.jpg".
        return uniqueKey + "_" + originalName;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isShared() {
        return status == 2;
    }

    public long getKeyHash() {
        // The String hash is an int widened to long, so distinct items can share a value.
        return (ownerId + "/" + uniqueKey).hashCode();
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("uniqueKey", uniqueKey);
        json.put("ownerId", ownerId);
        json.put("name", originalName);
        // put with a null value removes the key, so an item without a type is written with no
        // "fileType" at all.
        json.put("fileType", fileType == null ? null : fileType.name());
        json.put("size", size);
        json.put("timestamp", timestamp);
        json.put("parts", parts);
        json.put("thumbnail", thumbnail);
        json.put("status", status);
        return json;
    }

    public static SharedFileItem fromJson(JSONObject json) throws JSONException {
        // A missing "fileType" reads back as null. An unknown name makes valueOf throw
        // IllegalArgumentException, not JSONException.
        String type = json.optString("fileType", null);
        // Only "uniqueKey" and "ownerId" are required. Size, timestamp and status default to 0, so
        // an item without a status reads as waiting for upload.
        return new SharedFileItem(json.getString("uniqueKey"), json.getString("ownerId"), json.optString("name", ""),
                type == null ? null : FileEncryptor.FILE_TYPE.valueOf(type), json.optLong("size"), json.optLong("timestamp"),
                json.optJSONArray("parts") != null ? json.getJSONArray("parts") : new JSONArray(),
                json.optString("thumbnail", ""), json.optInt("status"));
    }
}
