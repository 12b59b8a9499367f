package com.velvitra.stash.fileprovider;

import android.text.TextUtils;

import com.velvitra.stash.StashApplication;
import com.velvitra.stash.cloud.utils.ProviderType;
import com.velvitra.stash.data.StashItemInfo;
import com.velvitra.stash.encrypt.FileEncryptor;
import com.velvitra.stash.gallery.core.GenericFile;

import java.io.File;
import java.util.List;
import java.util.Map;

import unnamed.StashFolder;
import unnamed.StashRepository;

/**
 * A place vault items are kept, this device or a cloud account: its index (map repository) and the
 * operations on its items. The id is the account key, empty for this device.
 */
public abstract class FileProvider {

    private final String id;
    private final ProviderType providerType;
    private StashRepository mapRepository;

    public enum AddError {
        ENCRYPTION_FAILED,
        REPOSITORY_ERROR,
        FREE_LIMIT_REACHED,
        SHARED_LIMIT_REACHED,
        EXTERNAL_MEMORY_OUT,
        INVALID_EXTENSION
    }

    public enum DeleteRestoreError {
        UNKNOWN,
        NETWORK,
        ABSENT_ITEM,
        ABSENT_THUMB_ITEM,
        INVALID_SYNC_CONFIG,
        DELETE_ERROR_EXECUTING_OPERATION,
        NO_PERMISSION,
        MD5_DOES_NOT_MATCH,
        NO_SPACE_LEFT;

        public static DeleteRestoreError fromDecryptResult(FileEncryptor.DECRYPT_RESULT result) {
            switch (result) {
                case NO_PERMISSION:
                    return NO_PERMISSION;
                case MD5_DOES_NOT_MATCH:
                    return MD5_DOES_NOT_MATCH;
                case NO_SPACE_LEFT:
                    return NO_SPACE_LEFT;
                default:
                    return UNKNOWN;
            }
        }
    }

    public enum DownloadError {
        UNKNOWN,
        NETWORK,
        INVALID_DESTINY_PATH,
        ABSENT_ITEM,
        ABSENT_THUMBNAIL,
        DOWNLOAD_ERROR_EXECUTING_OPERATION
    }

    public enum UploadError {
        UNKNOWN,
        NETWORK,
        ALREADY_EXIST,
        UPLOAD_ERROR_GETTING_FILE_ID,
        UPLOAD_ERROR_EXECUTING_OPERATION
    }

    public interface BatchDownloadCallback {
        void onProgress(int itemsProcessed, int totalItems, float processedPercentage);

        void onComplete(List<StashItemInfo> items, Map<StashItemInfo, DownloadError> errors);
    }

    public interface BatchUploadCallback {
        void onProgress(int itemsProcessed, int totalItems, float processedPercentage);

        void onComplete(List<StashItemInfo> items, Map<StashItemInfo, UploadError> errors);
    }

    public interface AddCallback {
        void onProgress(int itemsProcessed, int totalItems, float processedPercentage);

        void onComplete(List<StashItemInfo> addedItems, List<GenericFile> originFiles, Map<GenericFile, AddError> errors);
    }

    public interface DeleteRestoreCallback {
        void onProgress(int itemsProcessed, int totalItems, float processedPercentage);

        void onComplete(List<StashItemInfo> items, Map<StashItemInfo, DeleteRestoreError> errors);
    }

    public interface GetItemCallback {
        void onSuccess(StashItemInfo item);

        void onError(Exception e);
    }

    public interface LoadMapCallback {
        void onLoaded(List<StashItemInfo> items, List<StashFolder> folders);

        void onError(Exception e);
    }

    public FileProvider() {
        this("", ProviderType.LOCAL);
    }

    public FileProvider(String id, ProviderType providerType) {
        this.id = id;
        this.providerType = providerType;
    }

    public String getId() {
        return id;
    }

    public ProviderType getProviderType() {
        return providerType;
    }

    public synchronized StashRepository getMapRepository() {
        if (mapRepository == null) {
            String name = "stash_map_" + providerType.getId()
                    + (TextUtils.isEmpty(id) ? "" : "_" + Integer.toHexString(id.hashCode()));
            mapRepository = new StashRepository(new File(StashApplication.getExternalDataPath(), name), providerType);
        }
        return mapRepository;
    }

    public FileEncryptor getFileEncryptor() {
        return FileEncryptor.getInstanceForUser();
    }

    public void saveMap() {
        getMapRepository().saveAll();
    }

    public StashItemInfo getStashItemByKey(String key) {
        return getMapRepository().findItemByKey(key);
    }

    /** The items of the map, in a list the caller may change. */
    public List<StashItemInfo> getStashFiles() {
        return getMapRepository().getItems();
    }

    public abstract void deleteItem(DeleteRestoreCallback callback, StashItemInfo... items);

    public abstract void restoreItem(DeleteRestoreCallback callback, StashItemInfo... items);

    public abstract void loadMap(LoadMapCallback callback);

    public abstract boolean contains(StashItemInfo item, boolean onlyDeletedItem);
}
