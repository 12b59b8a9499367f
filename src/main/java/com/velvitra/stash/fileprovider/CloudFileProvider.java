package com.velvitra.stash.fileprovider;

import android.content.Context;

import com.velvitra.stash.cloud.utils.ProviderType;
import com.velvitra.stash.data.StashItemInfo;

import java.io.File;
import java.util.List;

import unnamed.CloudProviderInfo;

/**
 * A cloud account the vault syncs with: its stored account row and a copy of its map, uploaded
 * through the provider's own file upload.
 */
public abstract class CloudFileProvider extends FileProvider {

    private CloudProviderInfo providerInfo;

    public interface UploadCallback {
        void onSuccess(String remoteFileId);

        void onError(Exception e);
    }

    public CloudFileProvider() {
        super();
    }

    public CloudFileProvider(String id, ProviderType providerType) {
        super(id, providerType);
    }

    /** A provider of the type for the account key, through the type's (String) constructor. */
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

    public List<StashItemInfo> getMapFiles() {
        return getMapRepository().getItems();
    }

    public int getFilesCount() {
        return getMapFiles().size();
    }

    /** Saves the map and uploads its file into the account's vault folder. */
    public void uploadMap(Context context, UploadCallback callback) {
        saveMap();
        File mapFile = getMapRepository().getMapFile();
        uploadFile(providerInfo.getStashFolderReference(), mapFile, callback);
    }

    public abstract void uploadFile(String remote, File file, UploadCallback callback);

    public abstract void uploadFile(BatchUploadCallback callback, StashItemInfo... items);

    public abstract void downloadFile(BatchDownloadCallback callback, File destination, boolean thumbOnly, StashItemInfo... items);
}
