/*
 * Describes one stored item: its paths, encryption settings, sync mode, folder membership and
 * cloud identifiers. A JSON object is its serialized form. toJSON writes the persistent fields but
 * not fromCache, ownerPublicId or hash, and the JSON constructor reads them back with defaults for
 * optional keys. The copy constructor and the Parcelable path both go through that JSON, and the
 * Parcelable path sends only the provider type and file type outside it. A cached hash of the
 * unique key, or of the path when no key is set, is refreshed by the setters that change either.
 */
package com.velvitra.stash.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.velvitra.stash.cloud.utils.ProviderType;
import com.velvitra.stash.encrypt.FileEncryptor;

import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.DateUtils;

public class StashItemInfo implements Parcelable {
    public final static Parcelable.Creator<StashItemInfo> CREATOR = new Parcelable.Creator<StashItemInfo>() {
        public StashItemInfo createFromParcel(Parcel in) {
            // Read order must match writeToParcel: provider type, file type, then the JSON string.
            final ProviderType providerType = ProviderType.fromId(in.readInt());
            final FileEncryptor.FILE_TYPE fileType = FileEncryptor.FILE_TYPE.fromOrdinal(in.readInt());
            final String json = in.readString();
            try {
                JSONObject jsonObject = new JSONObject(json);
                return new StashItemInfo(jsonObject, fileType, providerType);
            } catch (JSONException e) {
                // If the JSON does not parse, the item is rebuilt with only its two types, and
                // every other field keeps its default, such as folderId -1.
                return new StashItemInfo(fileType, providerType);
            }
        }

        public StashItemInfo[] newArray(int size) {
            return new StashItemInfo[size];
        }
    };

    public final static String JSON_STASH_FILE_PART_NAME = "name";
    public final static String JSON_STASH_FILE_PART_MD5 = "md5";
    /**
     * Shares the key cloud_id, which toJSON uses for thumbCloudId.
     */
    public final static String JSON_STASH_FILE_PART_ID = "cloud_id";

    /**
     * Sync modes stored under sync_config; validateSyncConfiguration maps any value outside 0 to 3
     * to SYNC_LOCAL.
     */
    public final static int SYNC_LOCAL = 0;

    public final static int SYNC_CLOUD = 1;

    public final static int SYNC_LOCAL_AND_CLOUD = 2;

    public final static int SYNC_DELETE = 3;

    private String path;

    private String uniqueKey;

    /**
     * Original file name
     */
    private String originalFileName;

    private final FileEncryptor.FILE_TYPE fileType;

    private long size;

    private long timestamp;

    private long lastModifiedTimestamp;

    private String pathThumb;

    private String thumbCloudId;

    private JSONArray parts;

    private String iv;

    private int cryptoVersion;

    private int syncConfiguration = 0;

    private ProviderType providerType;

    /**
     * Cached from getUniqueKey().hashCode(), widened from int to long.
     */
    private long hash;

    private boolean fromCache = false;

    private long addedToFolderTimestamp;

    /**
     * -1 means the item belongs to no folder; removeFromFolder sets it back to -1.
     */
    private long folderId = -1L;

    private String providerData;

    /**
     * Kept as an int so it serializes as 0 or 1; isFake treats any positive value as true.
     */
    private int fake = 0;

    private String ownerPublicId;

    public StashItemInfo(FileEncryptor.FILE_TYPE fileType, ProviderType providerType) {
        this.addedToFolderTimestamp = 0;
        this.fileType = fileType;
        this.providerType = providerType;
    }

    public StashItemInfo(JSONObject jsonObject, FileEncryptor.FILE_TYPE fileType, ProviderType providerType) {
        this.addedToFolderTimestamp = 0;
        this.fileType = fileType;
        this.providerType = providerType;
        // Name, path, parts, size and timestamp are required. A missing one throws, the exception
        // is printed, and every field after it keeps its default, so hash stays 0 because
        // updateHash is never reached.
        try {
            originalFileName = jsonObject.getString(JSON_STASH_FILE_PART_NAME);
            path = jsonObject.getString("path");
            parts = jsonObject.getJSONArray("parts");
            size = jsonObject.getLong("size");
            timestamp = jsonObject.getLong("timestamp");
            if (fileType != FileEncryptor.FILE_TYPE.DOCUMENT) {
                // Only non-document items read a thumbnail; documents keep pathThumb null.
                pathThumb = jsonObject.optString("thumbnail", "");
            }

            // Records without last_modified fall back to the creation timestamp.
            lastModifiedTimestamp = jsonObject.optLong("last_modified", timestamp);

            // A missing iv stays null, and toJSON then omits the key.
            iv = jsonObject.optString("iv", null);

            // A missing crypto_version defaults to 1.
            cryptoVersion = jsonObject.optInt("crypto_version", 1);

            syncConfiguration = validateSyncConfiguration(jsonObject.optInt("sync_config", SYNC_LOCAL));

            providerData = jsonObject.optString("provider_data", "");
            thumbCloudId = jsonObject.optString("cloud_id", "");
            folderId = jsonObject.optLong("folder_id", -1L);
            addedToFolderTimestamp = jsonObject.optLong("folder_added_timestamp", 0);
            fake = jsonObject.optInt("fake", 0);
            uniqueKey = jsonObject.optString("unique_key", "");

            updateHash();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public StashItemInfo(StashItemInfo stashFile) {
        // Copies by a JSON round trip, so fromCache, ownerPublicId and anything else toJSON leaves
        // out are not carried over.
        this(stashFile.toJSON(), stashFile.getFileType(), stashFile.getProviderType());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(providerType.ordinal());
        out.writeInt(fileType.ordinal());
        out.writeString(toJSON().toString());
    }

    public String getThumbCloudID() {
        return thumbCloudId;
    }

    public void setThumbCloudID(String thumbCloudId) {
        this.thumbCloudId = thumbCloudId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
        updateHash();
    }

    public FileEncryptor.FILE_TYPE getFileType() {
        return fileType;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getPathThumb() {
        return pathThumb;
    }

    public String getThumbName() {
        // Returns the segment after the last slash; for example, a/b/t.jpg gives t.jpg. A null or
        // empty thumbnail path gives null.
        if (TextUtils.isEmpty(pathThumb)) {
            return null;
        } else {
            String[] pathThumbSplit = pathThumb.split("/");
            return pathThumbSplit[pathThumbSplit.length - 1];
        }
    }

    public void setPathThumb(String pathThumb) {
        this.pathThumb = pathThumb;
    }

    public String getOriginalFileName() {
        return originalFileName;
    }

    public void setOriginalFileName(String originalFileName) {
        this.originalFileName = originalFileName;
    }

    public void setParts(JSONArray parts) {
        this.parts = parts;
    }

    public JSONArray getParts() {
        return parts;
    }

    public String[] getPartsAsString() throws JSONException {
        // Each part must be an object with a name key, or the JSONException propagates to the
        // caller.
        String[] stringParts = new String[parts.length()];
        for (int i = 0; i < stringParts.length; i++) {
            stringParts[i] = parts.getJSONObject(i).getString("name");
        }

        return stringParts;
    }

    public void setLastModifiedTimestamp(long lastModifiedTimestamp) {
        this.lastModifiedTimestamp = lastModifiedTimestamp;
    }

    public long getLastModifiedTimestamp() {
        return lastModifiedTimestamp;
    }

    public void setIV(String iv) {
        this.iv = iv;
    }

    public String getIV() {
        return iv;
    }

    public void setCryptoVersion(int version) {
        this.cryptoVersion = version;
    }

    public int getCryptoVersion() {
        return cryptoVersion;
    }

    public int getSyncConfiguration() {
        return syncConfiguration;
    }

    public void setSyncConfiguration(int syncConfiguration) {
        this.syncConfiguration = syncConfiguration;
    }

    public String getProviderData() {
        return providerData;
    }

    public void setProviderData(String providerData) {
        this.providerData = providerData;
    }

    public ProviderType getProviderType() {
        return providerType;
    }

    public void setProviderType(ProviderType providerType) {
        this.providerType = providerType;
    }

    public String getUniqueKey() {
        // Falls back to path when no key was set, so an item without a key is identified by its
        // path.
        return TextUtils.isEmpty(uniqueKey) ? path : uniqueKey;
    }

    public void setUniqueKey(String uniqueKey) {
        this.uniqueKey = uniqueKey;
        updateHash();
    }

    private void updateHash() {
        // Called by setPath, setUniqueKey and the JSON constructor, which are the places that set
        // the inputs it reads.
        hash = getUniqueKey().hashCode();
    }

    public long getHash() {
        return hash;
    }

    public void setFromCache(boolean fromCache) {
        this.fromCache = fromCache;
    }

    public boolean isFromCache() {
        return fromCache;
    }

    public long getFolderId() {
        return folderId;
    }

    public void setFolderId(final long folderId) {
        // Stamps the folder change with the current time.
        setFolderId(folderId, System.currentTimeMillis());
    }

    public void setFolderId(final long folderId, final long addedToFolderTimestamp) {
        this.folderId = folderId;
        this.addedToFolderTimestamp = addedToFolderTimestamp;
    }

    public long getAddedToFolderTimestamp() {
        return addedToFolderTimestamp;
    }

    public void removeFromFolder() {
        // Also overwrites addedToFolderTimestamp with the time of removal.
        setFolderId(-1L);
    }

    public boolean isFake() {
        return fake > 0;
    }

    public void setFake(boolean fake) {
        this.fake = fake ? 1 : 0;
    }

    public void setOwnerPublicId(String ownerPublicId) {
        this.ownerPublicId = ownerPublicId;
    }

    public String getOwnerPublicId() {
        return ownerPublicId;
    }

    public String getDateSectionKey() {
        // Month-and-year label used as a date section key.
        return DateUtils.formatDate("MMM yyyy", timestamp);
    }

    public JSONObject toJSON() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(JSON_STASH_FILE_PART_NAME, originalFileName);
            jsonObject.put("path", path);
            jsonObject.put("parts", parts);
            jsonObject.put("size", size);
            jsonObject.put("timestamp", timestamp);
            jsonObject.put("last_modified", lastModifiedTimestamp);

            // Written only when set, matching the null default on read.
            if (iv != null) {
                jsonObject.put("iv", iv);
            }

            jsonObject.put("crypto_version", cryptoVersion);

            if (fileType != FileEncryptor.FILE_TYPE.DOCUMENT) {
                jsonObject.put("thumbnail", pathThumb);
            }

            jsonObject.put("sync_config", syncConfiguration);
            jsonObject.put("provider_data", providerData);
            jsonObject.put("cloud_id", thumbCloudId);
            jsonObject.put("folder_id", folderId);
            jsonObject.put("folder_added_timestamp", addedToFolderTimestamp);
            jsonObject.put("fake", fake);
            // Written only when non-empty, so an item keyed by its path stores no unique_key and
            // reads back with an empty key.
            if (!TextUtils.isEmpty(uniqueKey)) {
                jsonObject.put("unique_key", uniqueKey);
            }
            return jsonObject;
        } catch (Exception e) {
            // Any failure while building returns null rather than a partial object.
            return null;
        }
    }

    public static Comparator<StashItemInfo> getComparator() {
        return StashItemInfo::compareByTimestampDesc;
    }

    /**
     * Sorts newer first: for timestamps 5 and 3, compare(5, 3) returns -1, placing 5 before 3;
     * equal timestamps compare as 0.
     */
    private static int compareByTimestampDesc(StashItemInfo item1, StashItemInfo item2) {
        if (item1.getTimestamp() == item2.getTimestamp()) {
            return 0;
        }
        return item1.getTimestamp() < item2.getTimestamp() ? 1 : -1;
    }

    public static int validateSyncConfiguration(int syncConfig) {
        // Unknown values, such as 9, become SYNC_LOCAL.
        switch (syncConfig) {
            case SYNC_LOCAL:
            case SYNC_CLOUD:
            case SYNC_LOCAL_AND_CLOUD:
            case SYNC_DELETE:
                return syncConfig;
            default:
                return SYNC_LOCAL;
        }
    }
}
