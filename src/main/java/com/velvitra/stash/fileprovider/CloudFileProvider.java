package com.velvitra.stash.fileprovider;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.velvitra.stash.StashApplication;
import com.velvitra.stash.cloud.utils.ProviderType;
import com.velvitra.stash.data.StashItemInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.CloudProviderInfo;

/**
 * Base of the cloud providers (the app's own cloud, Dropbox, Google Drive, OneDrive): each keeps
 * its own map of the items stored in its cloud, and moves item parts, thumbnails and the map file
 * between the device and the cloud through the transfer methods below.
 */
public abstract class CloudFileProvider extends FileProvider {
    private CloudProviderInfo providerInfo;

    public CloudFileProvider(String id, ProviderType providerType) {
        super(id, providerType);
    }

    public CloudFileProvider() {
        super();
    }

    /**
     * Creates the provider class of the given type for the account key, through its (String)
     * constructor.
     */
    public static CloudFileProvider newInstance(ProviderType providerType, String accountKey) {
        try {
            return (CloudFileProvider) providerType.getManagerClass().getConstructor(String.class).newInstance(accountKey);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public CloudProviderInfo getProviderInfo() {
        return providerInfo;
    }

    public void setProviderInfo(CloudProviderInfo providerInfo) {
        this.providerInfo = providerInfo;
    }

    public abstract void connectAccount(@NonNull Activity activity, @Nullable String accountHint, boolean resolveError, ConnectAccountCallback callback);

    public abstract void uploadFile(String remote, File file, UploadCallback callback);

    public abstract void uploadFile(BatchUploadCallback callback, StashItemInfo... items);

    public abstract void downloadFile(DownloadCallback callback, File file, String cloudFileId);

    public abstract void downloadFile(BatchDownloadCallback callback, File destination, boolean thumbOnly, StashItemInfo... items);

    public abstract void getStorageInfo(StorageInfoCallback callback);

    public abstract void createFolder(String name, CreateFolderCallback callback);

    /**
     * Items in this provider's map, that is, stored in its cloud.
     */
    public List<StashItemInfo> getMapFiles() {
        return getMapRepository().getItems();
    }

    /**
     * Items in this provider's map that are not waiting to be deleted from the cloud.
     */
    public List<StashItemInfo> getSyncedFiles() {
        List<StashItemInfo> result = new ArrayList<>();
        for (StashItemInfo item : getMapFiles()) {
            if (item.getSyncConfiguration() != 3) {
                result.add(item);
            }
        }
        return result;
    }

    /**
     * Records items now stored in this cloud in its map.
     */
    public void addItem(StashItemInfo... items) {
        for (StashItemInfo item : items) {
            try {
                getMapRepository().put(item, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        saveMap();
    }

    /**
     * Drops items no longer stored in this cloud from its map.
     */
    public void removeItems(StashItemInfo... items) {
        for (StashItemInfo item : items) {
            getMapRepository().remove(item, false);
        }
        saveMap();
    }

    public int getFilesCount() {
        return getMapFiles().size();
    }

    /**
     * The local folder holding an item's encrypted parts and thumbnail.
     */
    public File getLocalStashPath(StashItemInfo item) {
        return getFileEncryptor().getStorageHelper().getDirectory(item);
    }

    /**
     * Saves this provider's map and uploads its file into the account's vault folder.
     */
    public void uploadMap(Context context, UploadCallback callback) {
        saveMap();
        uploadFile(getProviderInfo().getStashFolderReference(), getMapRepository().getMapFile(), callback);
    }

    /**
     * Downloads the map stored under the key into this provider's map file, then reloads the map.
     */
    public void downloadMap(String key, final DownloadCallback callback) {
        final File mapFile = getMapRepository().getMapFile();
        mapFile.getParentFile().mkdirs();
        downloadFile(new DownloadCallback() {
            @Override
            public void onSuccess() {
                getMapRepository().refresh();
                callback.onSuccess();
            }

            @Override
            public void onError(Exception exception) {
                callback.onError(exception);
            }
        }, mapFile, key);
    }

    /**
     * Deletes every item of the map from the cloud, then empties the map and uploads it.
     */
    public void deleteBackup(final DeleteRestoreCallback callback) {
        List<StashItemInfo> items = getMapFiles();
        deleteItem(new DeleteRestoreCallback() {
            @Override
            public void onProgress(int itemsProcessed, int totalItems, float percentage) {
                callback.onProgress(itemsProcessed, totalItems, percentage);
            }

            @Override
            public void onComplete(List<StashItemInfo> deleted, Map<StashItemInfo, DeleteRestoreError> errors) {
                for (StashItemInfo item : deleted) {
                    getMapRepository().remove(item, false);
                }
                saveMap();
                callback.onComplete(deleted, errors);
            }
        }, items.toArray(new StashItemInfo[0]));
    }

    /**
     * Items restored out of the vault are marked pending delete (3) in this map, so the sync
     * removes their cloud copies.
     */
    @Override
    public void restoreItem(DeleteRestoreCallback callback, StashItemInfo... items) {
        List<StashItemInfo> marked = new ArrayList<>();
        for (StashItemInfo item : items) {
            StashItemInfo entry = getStashItemByKey(item.getUniqueKey());
            if (entry != null) {
                entry.setSyncConfiguration(3);
                marked.add(item);
            }
        }
        saveMap();
        if (callback != null) {
            callback.onComplete(marked, new HashMap<>());
        }
    }

    @Override
    public void loadMap(LoadMapCallback callback) {
        List<StashItemInfo> items = new ArrayList<>();
        if (new File(StashApplication.getExternalDataPath()).exists()) {
            try {
                items.addAll(getMapRepository().loadItems());
            } catch (Exception e) {
                e.printStackTrace();
                callback.onError(e);
                return;
            }
        }
        callback.onLoaded(items, getMapRepository().getMapInfo());
    }

    @Override
    public boolean contains(StashItemInfo stashItemInfo, boolean onlyDeletedItem) {
        try {
            return getMapRepository().contains(stashItemInfo);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * A connected cloud account: its provider, the user id the provider knows it by, the token or
     * folder reference the provider gave, and the space figures when known.
     */
    public static class AccountInfo {
        private final ProviderType providerType;
        private final String userId;
        private String accessToken;
        private long totalSpace;
        private long usedSpace;

        public AccountInfo(ProviderType providerType, String userId, String accessToken) {
            this.providerType = providerType;
            this.userId = userId;
            this.accessToken = accessToken;
        }

        public ProviderType getProviderType() {
            return providerType;
        }

        public String getUserId() {
            return userId;
        }

        public String getAccessToken() {
            return accessToken;
        }

        public void setAccessToken(String accessToken) {
            this.accessToken = accessToken;
        }

        public long getTotalSpace() {
            return totalSpace;
        }

        public void setTotalSpace(long totalSpace) {
            this.totalSpace = totalSpace;
        }

        public long getUsedSpace() {
            return usedSpace;
        }

        public void setUsedSpace(long usedSpace) {
            this.usedSpace = usedSpace;
        }
    }

    public interface ConnectAccountCallback {
        void onConnected(AccountInfo account);

        void onError(int errorCode);
    }

    public interface UploadCallback {
        void onSuccess(String remoteFileId);

        void onError(Exception exception);
    }

    public interface DownloadCallback {
        void onSuccess();

        void onError(Exception exception);
    }

    public interface DownloadMapCallback extends DownloadCallback {
    }

    public interface BatchUploadCallback {
        void onProgress(int currentItem, int totalItems, float percentage);

        void onComplete(List<StashItemInfo> uploaded, Map<StashItemInfo, UploadError> errors);

        void onError(Exception exception);
    }

    public interface BatchDownloadCallback {
        void onProgress(int currentItem, int totalItems, float percentage);

        void onComplete(List<StashItemInfo> downloaded, Map<StashItemInfo, DownloadError> errors);
    }

    public interface StorageInfoCallback {
        void onInfo(long available, long used);

        default void onError(Exception exception) {
        }
    }

    public interface CreateFolderCallback {
        void onSuccess(String folderId);

        void onError();
    }

    public interface SyncCallback {
        void onError(Exception ex);

        void onItemSynced(String itemId);
    }

    public enum UploadError {
        UNKNOWN,
        NETWORK,
        ALREADY_EXIST,
        UPLOAD_ERROR_GETTING_FILE_ID,
        UPLOAD_ERROR_EXECUTING_OPERATION
    }

    public enum DownloadError {
        UNKNOWN,
        NETWORK,
        ABSENT_ITEM,
        ABSENT_THUMBNAIL,
        INVALID_DESTINY_PATH,
        DOWNLOAD_ERROR_EXECUTING_OPERATION
    }
}
