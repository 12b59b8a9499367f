/*
 * Keeps one shared, app-wide catalogue of stashed items and folders, drawn from a local provider
 * and any cloud providers, and sends every add, move, delete, restore and sync query through it.
 * The constructor starts loadFromProviders. That method fills the providers map, merges each
 * provider's folders into the folders map and calls LoadCallback once per provider, then once more
 * when the expected count is reached. Item queries rebuild the merged list from the provider maps
 * on each call and filter it by the fake-PIN session flag. Folder and item changes are written to
 * the local repository, mirrored into the cloud repository when one exists, and followed by a
 * forced sync service start. Delete, restore and import report progress through counters held in
 * fields, and finish by notifying weakly held listeners.
 */
package com.velvitra.stash.fileprovider;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Pair;

import com.velvitra.stash.R;
import com.velvitra.stash.StashApplication;
import com.velvitra.stash.cloud.CloudSynchronizationService;
import com.velvitra.stash.cloud.CloudSynchronizationServiceBroadcast;
import com.velvitra.stash.cloud.utils.ProviderType;
import com.velvitra.stash.data.StashItemInfo;
import com.velvitra.stash.encrypt.FileEncryptor;
import com.velvitra.stash.gallery.core.GenericFile;
import com.velvitra.stash.premium.data.PremiumManager;
import com.velvitra.stash.util.PermissionHelper;
import com.velvitra.stash.util.ThreadHelper;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.BoundsListener;
import unnamed.CloudManager;
import unnamed.DataMap;
import unnamed.FakePinController;
import unnamed.FileCacheManager;
import unnamed.FirebaseSingleton;
import unnamed.GalleryContentOpener;
import unnamed.MediaCounter;
import unnamed.SharedFolderManager;
import unnamed.SharedPreferencesHelper;
import unnamed.StashCallback;
import unnamed.StashFolder;
import unnamed.StashRepository;
import unnamed.SyncMonitor;

/**
 * Implements the raw Comparator so that getVisibleItems and getItemsByProvider can sort with this
 * instance, which orders items by ascending timestamp.
 */
public class StashFileController implements Comparator {

    /**
     * Local provider under ProviderType.LOCAL's alias and each cloud provider under its account
     * key; deleteGroupedItems looks up providers with the same keys that deleteItems and
     * groupItemsForDelete produce.
     */
    private Map<String, FileProvider> providers = new HashMap<>();
    private GalleryContentOpener fileOperations;

    private static StashFileController instance;
    /**
     * Every type that countAllItems counts; the free limit in isLimitReached and importFiles is
     * measured against these.
     */
    private static final List<FileEncryptor.FILE_TYPE> supportedTypes = Arrays.asList(FileEncryptor.FILE_TYPE.PHOTO, FileEncryptor.FILE_TYPE.VIDEO, FileEncryptor.FILE_TYPE.DOCUMENT);
    
    private CloudManager cloudManager;
    private FakePinController appSettings;

    /**
     * Order in which load(callback, false) replays per-provider results: LOCAL first, then one
     * entry per cloud provider as loadFromProviders registered them.
     */
    private List<ProviderType> providerTypes;
    private Context context;
    /**
     * Cloud items found with sync configuration 3 during the last load; getPendingSyncActions
     * reports them as deletes even when they are not in the merged item list.
     */
    private List<StashItemInfo> pendingDeletes;

    /**
     * Folders merged from all providers by folder id; the id is the creation time in milliseconds
     * set by createFolder.
     */
    private Map<Long, StashFolder> folders;
    private boolean loading;
    /**
     * loadedCount counts finished provider loads and is compared with expectedLoads (cloud
     * providers plus one local) to decide when onAllLoaded fires.
     */
    private int loadedCount;
    private int expectedLoads;
    /**
     * deletedItems, deleteErrors, deleteCompleted and deleteProgress are reset at the start of
     * each deleteGroupedItems call and filled by every provider's callback, so overlapping deletes
     * would share them.
     */
    private List<StashItemInfo> deletedItems;
    private Map<StashItemInfo, FileProvider.DeleteRestoreError> deleteErrors;
    private int deleteCompleted;
    private int deleteProgress;
    private int addProgress;
    private int restoreProgress;
    /**
     * When set, isLimitReached recounts items into itemCount before comparing; imports, deletes,
     * restores and loads set it again.
     */
    private boolean needsRefresh;
    private int itemCount;
    private PremiumManager premiumManager;
    /**
     * Read once from remote config in the constructor; it is the item count a non-paying user may
     * hold.
     */
    private int freeLimit;
    private SyncMonitor syncMonitor;

    public long getSyncTimestamp() {
        return syncMonitor.getSyncTimestamp();
    }

    public enum DeleteStrategy {
        LOCAL,
        CLOUD,
        LOCAL_AND_CLOUD
    }

    public enum SyncFunction {
        DOWNLOAD,
        UPLOAD,
        DELETE
    }

    /**
     * Result of loading one item's thumbnail or content, whether from local storage or through the
     * download queue.
     */
    public interface ItemCallback {
        void onSuccess(StashItemInfo item);
        void onError(Exception e);
    }

    /**
     * onProviderLoaded runs once per provider; onAllLoaded runs once, after the last expected
     * provider has loaded, with the merged items and folders.
     */
    public interface LoadCallback {
        void onProviderLoaded(List<StashItemInfo> aItems, ProviderType aType);
        void onAllLoaded(List<StashItemInfo> aItems, List<StashFolder> folders);
    }

    public interface RefreshListener {
        void onChanged();
    }

    public interface ItemListener {
        void onItemAdded(long folderId);
        void onItemRemoved(long folderId);
    }

    public interface CompletionCallback {
        void onComplete();
    }

    private ArrayList<WeakReference<RefreshListener>> refreshListeners;
    private ArrayList<WeakReference<ItemListener>> itemListeners;

    /**
     * Double-checked creation on the class lock; the application context is stored so the
     * singleton does not keep the caller's activity alive.
     */
    public static StashFileController getInstance(Context ctx) {
        if (instance == null) {
            synchronized (StashFileController.class) {
                if (instance == null) {
                    instance = new StashFileController(ctx.getApplicationContext());
                }
            }
        }

        return instance;
    }

    /**
     * Copies cloud folders into the local repository; a folder whose id already exists locally is
     * left as it is, so local names and contents are not overwritten.
     */
    private void saveFolders(List<StashFolder> folders) {
        StashRepository repo = getLocalProvider().getMapRepository();

        //save only new folders
        for (StashFolder folder : folders) {
            if (repo.getFolder(folder.getId()) == null) {
                getLocalProvider().getMapRepository().addFolder(folder);
            }
        }
    }

    /**
     * Builds a folder, stores it locally and in the cloud map when a cloud provider exists, then
     * adds it to the in-memory map so getFolder and getVisibleFolders see it at once.
     */
    public StashFolder createFolder(String aName) {
        //folder id is the creation timestamp
        long timestamp = System.currentTimeMillis();
        long folderId = timestamp;
        StashFolder folder = new StashFolder(folderId, aName);
        FakePinController fakePinController = new FakePinController(context);
        // A folder made during a fake-PIN session is only listed by getVisibleFolders in such
        // sessions, and the other way round.
        folder.setFake(fakePinController.isFakePinSession()); //set fake flag


        //save to local
        getLocalProvider().getMapRepository().addFolder(folder);

        //save to cloud
        CloudFileProvider cloudProvider = getCloudProvider();
        if (cloudProvider != null) {
            cloudProvider.getMapRepository().addFolder(folder);

            // Forcing sync and starting the service pushes the changed cloud map; without a cloud
            // provider nothing is queued.
            CloudManager.getInstance(context).setForceSync(true);
            Intent it = new Intent(context, CloudSynchronizationService.class);
            StashApplication.getAppContext().startService(it);
        }

        folders.put(folder.getId(), folder);

        return folder;
    }

    /**
     * The folder exists before the move, so setItemFolder finds it in the repository when adding
     * the items.
     */
    public StashFolder createFolderWithItems(String aName, List<StashItemInfo> aItems) {
        StashFolder folder = createFolder(aName);
        moveItemsToFolder(aItems, folder.getId());

        return folder;
    }

    /**
     * Folders already known by id take the incoming items through mergeItems with the source flag;
     * unknown ids get a new copy built with that flag. For example, a local load and then a cloud
     * load of folder 1700 produce one entry with items from both.
     */
    private void mergeFolders(List<StashFolder> foldersToMerge, boolean fromLocal) {
        for (StashFolder folder : foldersToMerge) {
            //first find folder with same folderId
            long folderId = folder.getId();
            // A missing key gives null, which sends the folder to the copy branch.
            StashFolder localFolder = folders.containsKey(folder.getId()) ? folders.get(folder.getId()) : null;

            if (localFolder != null) {
                localFolder.mergeItems(folder.getItems(), fromLocal);
            }
            else {
                this.folders.put(folderId, new StashFolder(folder, fromLocal));
            }

        }
    }

    /**
     * Renames in the local repository, then in the cloud repository when present (forcing a sync),
     * and finally in the in-memory folder, which is only updated if it was loaded.
     */
    public void renameFolder(long folderId, String name) {
        //rename in both local and remote storage
        getLocalProvider().getMapRepository().renameFolder(folderId, name);

        CloudFileProvider cloudProvider = getCloudProvider();
        if (cloudProvider != null) {
            cloudProvider.getMapRepository().renameFolder(folderId, name);

            CloudManager.getInstance(context).setForceSync(true);
            Intent it = new Intent(context, CloudSynchronizationService.class);
            StashApplication.getAppContext().startService(it);
        }

        //update in this manager
        StashFolder folder = folders.get(folderId);
        if (folder != null) {
            folder.setName(name);
            this.folders.put(folderId, folder);

            notifyItemRemoved(folderId);
        }
    }

    /**
     * Removes the folder from both repositories and from memory; items keep whatever folder id
     * they carry.
     */
    public void deleteFolder(long folderId) {

        //delete from local and remote
        getLocalProvider().getMapRepository().removeFolder(folderId);

        CloudFileProvider cloudProvider = getCloudProvider();
        if (cloudProvider != null) {
            cloudProvider.getMapRepository().removeFolder(folderId);

            CloudManager.getInstance(context).setForceSync(true);
            Intent it = new Intent(context, CloudSynchronizationService.class);
            StashApplication.getAppContext().startService(it);
        }

        //update this manager
        folders.remove(folderId);

        notifyItemAdded(folderId);
    }

    /**
     * Drops the item from every in-memory folder holding an item with its unique key, then passes
     * it to SharedFolderManager.
     */
    private void updateItemInFolders(StashItemInfo item) {
        for (StashFolder folder : folders.values()) {
            for (StashItemInfo fileInFolder : folder.getItems()) {
                if (fileInFolder.getUniqueKey().equals(item.getUniqueKey())) {
                    folder.removeItem(item);
                }
            }
        }

        SharedFolderManager.getInstance(context).updateItem(item);
    }

    /**
     * Moves one item between folders in the local repository, the in-memory map and the cloud map.
     * A folderId of 0 or less means no folder, so nothing is added; an old id of 0 or less means
     * nothing is removed.
     */
    private void setItemFolder(String uniqueKey, long folderId, long timestamp) {
        StashItemInfo itemFile = getLocalProvider().getStashItemByKey(uniqueKey);

        long oldFolderId = 0;

        if (itemFile != null) {
            oldFolderId = itemFile.getFolderId();
            // The item's folder id and timestamp change first, so the removal and addition below
            // act on the updated item.
            itemFile.setFolderId(folderId, timestamp);

            if (oldFolderId > 0) {
                if (getLocalProvider().getMapRepository().getFolder(oldFolderId) != null) {
                    getLocalProvider().getMapRepository().getFolder(oldFolderId).removeItem(itemFile);
                }

                StashFolder oldFolder = folders.get(oldFolderId);
                if (oldFolder != null) {
                    oldFolder.removeItem(itemFile);
                }
            }

            if (folderId > 0) {
                getLocalProvider().getMapRepository().getFolder(folderId).addItem(itemFile);

                StashFolder folder = folders.get(folderId);
                if (folder != null) {
                    folder.addItem(itemFile);
                }
            }

            // Looked up again by key so that the entry the local map will save carries the new
            // folder id, then the local map is written.
            if (getLocalProvider().getStashItemByKey(uniqueKey) != null) {
                getLocalProvider().getStashItemByKey(uniqueKey).setFolderId(folderId, timestamp);
                getLocalProvider().saveMap();
            }
        }

        //set folderId for managed item
        CloudFileProvider provider = getCloudProvider();
        if (provider != null) {
            StashItemInfo managedItem = provider.getMapRepository().findItemByKey(uniqueKey);
            if (managedItem != null) {

                //set new folderId and timestamp

                if (oldFolderId == 0) {
                    // When the local item had no folder, the old folder id comes from the cloud
                    // entry, so the cloud folder still loses the item.
                    oldFolderId = managedItem.getFolderId();
                }

                managedItem.setFolderId(folderId, timestamp);

                //update old folder
                if (oldFolderId > 0) {
                    if (provider.getMapRepository().getFolder(oldFolderId) != null) {
                        provider.getMapRepository().getFolder(oldFolderId).removeItem(managedItem);
                    }
                }

                //update and add to new folder
                if (folderId > 0) {
                    StashFolder folder = provider.getMapRepository().getFolder(folderId);
                    if (folder != null) {
                        folder.addItem(managedItem);
                    }
                }

                provider.saveMap();
            }
        }

        // The service starts whenever a cloud provider exists, even if neither map held the key.
        if (provider != null) {
            CloudManager.getInstance(context).setForceSync(true);
            Intent it = new Intent(context, CloudSynchronizationService.class);
            StashApplication.getAppContext().startService(it);
        }
    }

    public void moveItemToFolder(String uniqueKey, long folderId) {
        // Each call gets its own timestamp from the current time.
        setItemFolder(uniqueKey, folderId, System.currentTimeMillis());
    }

    public void moveItemsToFolder(List<StashItemInfo> aItems, long folderId) {
        for (StashItemInfo file : aItems) {
            // Items are moved one at a time and each gets the current time, so timestamps in one
            // batch can differ by a few milliseconds.
            setItemFolder(file.getUniqueKey(), folderId, System.currentTimeMillis());
        }
    }

    public void moveItemsToFolderAndNotify(List<StashItemInfo> aItems, long aFolderId, CompletionCallback aCompletionCallback) {
        for (StashItemInfo file : aItems) {
            setItemFolder(file.getUniqueKey(), aFolderId, System.currentTimeMillis());
        }

        // Called on the caller's thread after all moves; no error path exists, so the callback
        // always runs.
        aCompletionCallback.onComplete();
    }

    public StashFolder getFolder(long folderId) {
        return folders.get(folderId);
    }

    /**
     * Lists only folders whose fake flag matches the current session: during a fake-PIN session
     * only fake folders, otherwise only real ones.
     */
    public ArrayList<StashFolder> getVisibleFolders() {
        boolean isFakePinSession = appSettings.isFakePinSession();
        ArrayList<StashFolder> result = new ArrayList<>();
        for (StashFolder folder : this.folders.values()) {
            if ((isFakePinSession && !folder.isFake()) || (!isFakePinSession && folder.isFake())) {
                continue;
            }
            result.add(folder);
        }

        return result;
    }

    /**
     * Uses the visible list with configuration-3 items skipped, so counts follow the fake-PIN
     * session.
     */
    private int countItemsOfType(FileEncryptor.FILE_TYPE type) {
        return getVisibleItems(Collections.singletonList(type), true).size();
    }

    public int countAllItems() {
        return getVisibleItems(supportedTypes, true).size();
    }

    /**
     * Counts the matching media on the device through MediaCounter; PHOTO and any other type count
     * images.
     */
    public int getAvailableSpace(FileEncryptor.FILE_TYPE type) {
        int result = 0;
        switch (type) {
            case VIDEO:
                result = MediaCounter.countVideos(context);
                break;
            case DOCUMENT:
                result = MediaCounter.scanExternalStorage(context);
                break;
            case PHOTO:
            default:
                result = MediaCounter.countImages(context);
                break;
        }

        return result;
    }
    
    /**
     * Without write storage permission the callback gets all zeros at once on the caller's thread;
     * otherwise computeBounds runs on a background thread and the callback is called from there.
     */
    public void requestBounds(BoundsListener callback) {
        if (!PermissionHelper.hasPermission(PermissionHelper.PERMISSION.WRITE_STORAGE)) {
            if (callback != null) {
                callback.onBoundsChanged(0, 0, 0, 0, 0, 0, 0);
            }
            
            return;
        }
        
        ThreadHelper.runInBackground(() -> computeBounds(callback));
    }
    
    /**
     * Each available count is the device count plus the stashed count. For example, 40 device
     * photos and 10 stashed photos give availableImagesCount 50.
     */
    private void computeBounds(BoundsListener callback) {
        int imagesCount = countItemsOfType(FileEncryptor.FILE_TYPE.PHOTO);
        int videosCount = countItemsOfType(FileEncryptor.FILE_TYPE.VIDEO);
        int documentsCount = countItemsOfType(FileEncryptor.FILE_TYPE.DOCUMENT);
        int foldersCount = sumFolderCounts();
        int availableImagesCount = getAvailableSpace(FileEncryptor.FILE_TYPE.PHOTO) + imagesCount;
        int availableVideosCount = getAvailableSpace(FileEncryptor.FILE_TYPE.VIDEO) + videosCount;
        int availableDocumentsCount = getAvailableSpace(FileEncryptor.FILE_TYPE.DOCUMENT) + documentsCount;

        if (callback != null) {
            callback.onBoundsChanged(imagesCount, videosCount, documentsCount, availableImagesCount, availableVideosCount, availableDocumentsCount, foldersCount);
        }
    }

    /**
     * Sums item counts over every folder in the map, fake or not; an item listed in two folders
     * counts twice.
     */
    private int sumFolderCounts() {
        int foldersCount = 0;

        for (Long id : folders.keySet()) {
            StashFolder fld = folders.get(id);
            if (fld == null) {
                continue;
            }

            //count this folder
            foldersCount += fld.getItemCount();
        }

        return foldersCount;
    }

    /**
     * Routing by sync configuration: 0 loads the thumbnail (true flag) from local storage; 2 loads
     * locally only when the local provider already holds it; anything else is queued with
     * FileCacheManager for download.
     */
    public void loadThumbnail(StashItemInfo item, ItemCallback callback) {
        LocalFileProvider localProvider = getLocalProvider();
        if (localProvider != null && item.getSyncConfiguration() == 0) {
            localProvider.loadItem(new FileProvider.GetItemCallback() {
                @Override
                public void onSuccess(StashItemInfo aStashItemInfo) {
                    callback.onSuccess(aStashItemInfo);
                }

                @Override
                public void onError(Exception aE) {
                    // Errors are printed and passed on; the callback is the only place the caller
                    // learns of them.
                    aE.printStackTrace();
                    callback.onError(aE);
                }
            }, true, item);
        }
        else if (item.getSyncConfiguration() == 2 && localProvider != null &&
                localProvider.contains(item, true)) {

            localProvider.loadItem(new FileProvider.GetItemCallback() {
                @Override
                public void onSuccess(StashItemInfo aStashItemInfo) {
                    callback.onSuccess(aStashItemInfo);
                }

                @Override
                public void onError(Exception aE) {
                    aE.printStackTrace();
                    callback.onError(aE);
                }
            }, true, item);
        }
        else {
            //put download request in queue
            FileCacheManager.enqueueDownload(item, true, callback);
        }
    }

    /**
     * Same routing as loadThumbnail with the false variant. The first branch here does not null-check
     * the local provider.
     */
    public void downloadItem(StashItemInfo item, ItemCallback callback) {
        LocalFileProvider localProvider = getLocalProvider();
        // The false flag loads the full item rather than the thumbnail; routing otherwise matches
        // loadThumbnail.
        if (item.getSyncConfiguration() == 0) {
            localProvider.loadItem(new FileProvider.GetItemCallback() {
                @Override
                public void onSuccess(StashItemInfo aStashItemInfo) {
                    callback.onSuccess(aStashItemInfo);
                }

                @Override
                public void onError(Exception aE) {
                    aE.printStackTrace();
                    callback.onError(aE);
                }
            }, false, item);
        }
        else if (item.getSyncConfiguration() == 2 && localProvider != null &&
                localProvider.contains(item, false)) {

            localProvider.loadItem(new FileProvider.GetItemCallback() {
                @Override
                public void onSuccess(StashItemInfo aStashItemInfo) {
                    callback.onSuccess(aStashItemInfo);
                }

                @Override
                public void onError(Exception aE) {
                    aE.printStackTrace();
                    callback.onError(aE);
                }
            }, false, item);
        }
        else {
            FileCacheManager.enqueueDownload(item, false, callback);
        }
    }

    /**
     * Checks local first, then cloud; when both hold the key, the cloud entry is returned.
     */
    public StashItemInfo getItemByKey(String aItemKey) {
        StashItemInfo item = null;
        if (getLocalProvider().getStashItemByKey(aItemKey) != null) {
            item = getLocalProvider().getStashItemByKey(aItemKey);
        }

        if (getCloudProvider() != null && getCloudProvider().getStashItemByKey(aItemKey) != null) {
            item = getCloudProvider().getStashItemByKey(aItemKey);
        }

        return item;
    }

    /**
     * Selects a cloud provider.
     * @return Returns the first provider that is not the local one.
     */
    @Nullable
    public CloudFileProvider getCloudProvider() {
        // Gets the first provider available, excluding the local one.
        CloudFileProvider provider = null;

        // Provider order comes from HashMap iteration, so with several cloud providers the one
        // returned is not fixed by insertion order.
        for (FileProvider fileProvider : providers.values()) {
            if (fileProvider.getProviderType() == ProviderType.LOCAL) {
                continue;
            }

            provider = (CloudFileProvider) fileProvider;
            break;
        }

        return provider;
    }

    /**
     * Picks the last non-local provider in HashMap order and does nothing, calling no callback,
     * when none is registered.
     */
    public void uploadMap(final CloudFileProvider.UploadCallback callback) {

        // Uses the last non-local provider.
        CloudFileProvider provider = null;
        for (FileProvider fileProvider : providers.values()) {
            if (fileProvider.getProviderType() == ProviderType.LOCAL) {
                continue;
            }

            provider = (CloudFileProvider) fileProvider;
        }

        if (provider == null) {
            return;
        }

        provider.uploadMap(context, new CloudFileProvider.UploadCallback() {
            @Override
            public void onSuccess(String aRemoteFileId) {
                // A successful upload clears the force-sync flag set by folder and item changes;
                // on error it stays set, so a later sync retries.
                CloudManager.getInstance(context).setForceSync(false);

                if (callback != null) {
                    callback.onSuccess(aRemoteFileId);
                }
            }

            @Override
            public void onError(Exception aE) {
                if (callback != null) {
                    callback.onError(aE);
                }

                aE.printStackTrace();
            }
        });

    }

    /**
     * Uploads the changed map to the cloud; the uploaded map's remote id is reported as synced.
     */
    public void syncWithCloud(final CloudFileProvider.SyncCallback callback) {
        uploadMap(new CloudFileProvider.UploadCallback() {
            @Override
            public void onSuccess(String remoteFileId) {
                callback.onItemSynced(remoteFileId);
            }

            @Override
            public void onError(Exception exception) {
                callback.onError(exception);
            }
        });
    }

    /**
     * Assigns every local item to the first cloud provider from CloudManager by account key and
     * type, and turns configuration 0 into 2 so the items are counted for upload.
     */
    public void migrateToCloud() {
        List<CloudFileProvider> cloudProviders = cloudManager.getProviders();
        CloudFileProvider provider = null;
        if (cloudProviders.size() > 0) {
            provider = cloudProviders.get(0);
        }

        if (provider == null) {
            return;
        }

        //assign items to the new cloud provider
        try {
            List<StashItemInfo> items = getLocalProvider().getMapRepository().getAllItems();
            for (StashItemInfo info : items) {
                info.setProviderData(provider.getProviderInfo().getAccountKey());
                info.setProviderType(provider.getProviderType());

                if (info.getSyncConfiguration() == 0) {
                    info.setSyncConfiguration(2);
                }
            }
        }
        catch (Exception e) {
            // A failure part way leaves some items reassigned; the map is saved anyway with
            // whatever changes were made.
            e.printStackTrace();
        }

        getLocalProvider().getMapRepository().saveAll();
    }

    public void openItem(StashItemInfo item, final StashCallback callback) {
        fileOperations.openWithViewer(context, item, callback);
    }

    /**
     * Returns true when the user has paid or the cached item count is still below freeLimit. For
     * example, freeLimit 20 and 20 items gives false for an unpaid user.
     */
    public boolean isLimitReached() {
        // The count is only recomputed after a change marked it stale, because countAllItems
        // rebuilds and sorts the full list.
        if (needsRefresh) {
            itemCount = countAllItems();
            needsRefresh = false;
        }
        return premiumManager.isPaid() || freeLimit > itemCount;
    }

    public int getFreeLimit() {
        return freeLimit;
    }

    public void saveFilesToImportLater(List<GenericFile> filesToSave) {
        DataMap.put(context, "data_map_files_to_import_if_was_premium", (Serializable) filesToSave, 60 * 5 * 1000L);
    }

    public void clearFilesToImportLater() {
        DataMap.put(context, "data_map_files_to_import_if_was_premium", "");
    }

    /**
     * Returns null when nothing is stored under the key.
     */
    public ArrayList<GenericFile> getFilesToImportLater() {
        Serializable localObject = DataMap.getObject(context, "data_map_files_to_import_if_was_premium");
        return (localObject != null) ? (ArrayList<GenericFile>) localObject : null;
    }

    /**
     * Adds files through the local provider. For an unpaid user the part that would go past
     * freeLimit is kept for later import and reported as failed with FREE_LIMIT_REACHED.
     */
    public void importFiles(final ArrayList<GenericFile> files, final FileProvider.AddCallback callback) {
        LocalFileProvider localProvider = getLocalProvider();
        // addProgress counts onProgress calls, so the progress reported upward is the number of
        // callbacks so far against files.size(), not the provider's own count.
        addProgress = 0;
        FileProvider.AddCallback filesCallback = new FileProvider.AddCallback() {
            @Override
            public void onComplete(List<StashItemInfo> aAddedItems, List<GenericFile> aRemainingQueue,
                                   Map<GenericFile, FileProvider.AddError> aFailedFiles) {
                needsRefresh = true;
                CloudFileProvider provider = getCloudProvider();

                // With a cloud provider, added items are marked configuration 2, bound to that
                // provider's account key and queued for upload; otherwise they are marked 0 and
                // LOCAL. Both paths save the local map.
                boolean shouldSyncToCloud = aAddedItems.size() > 0 && provider != null;
                if (shouldSyncToCloud) {
                    //add to cloud as well
                    for (StashItemInfo file : aAddedItems) {
                        file.setSyncConfiguration(2);
                        file.setProviderType(provider.getProviderType());
                        file.setProviderData(provider.getProviderInfo().getAccountKey());

                        //queue the item for upload
                        if (cloudManager.getProviders().size() > 0) {
                            CloudSynchronizationServiceBroadcast
                                    .enqueueAddedItem(context, SyncFunction.UPLOAD, file);
                        }
                    }

                    getLocalProvider().saveMap();

                } else {
                    for (StashItemInfo file : aAddedItems) {
                        file.setSyncConfiguration(0);
                        file.setProviderType(ProviderType.LOCAL);
                    }

                    getLocalProvider().saveMap();

                }

                // Files held back by the free limit are added to the failure map here, so the
                // caller sees them in the same callback as the imported ones.
                ArrayList<GenericFile> filesToImportLater = getFilesToImportLater();
                if (filesToImportLater != null && filesToImportLater.size() > 0) {
                    for (GenericFile file : filesToImportLater) {
                        aFailedFiles.put(file, FileProvider.AddError.FREE_LIMIT_REACHED);
                    }
                }

                callback.onComplete(aAddedItems, aRemainingQueue, aFailedFiles);

                notifyRefresh();
            }

            @Override
            public void onProgress(int aItemsProcessed, int aTotalItems, float aProcessedPercentage) {
                addProgress++;
                callback.onProgress(addProgress, files.size(), aProcessedPercentage);
            }
        };

        if (!premiumManager.isPaid()) {
            int mapCount = getAllItems().size();
            int filesCount = files.size();
            List<GenericFile> filesToImportLater = new ArrayList<>();
            // Example: 15 items stored, 10 files and a limit of 20 give removedFilesCount 5 and
            // firstIndex 5, so files 0 to 4 import now and 5 to 9 wait. With 25 stored, firstIndex
            // is -5, clamped to 0, and all 10 wait.
            if (mapCount+filesCount>freeLimit) {
                int removedFilesCount = mapCount+filesCount-freeLimit;
                int firstIndex = filesCount-removedFilesCount;
                if (firstIndex<0) {
                    firstIndex = 0;
                }
                filesToImportLater.addAll(files.subList(firstIndex,filesCount));

                // A copy is taken because subList is a view over files.
                ArrayList<GenericFile> filesToImportNow = new ArrayList<>(files.subList(0,firstIndex));
                saveFilesToImportLater(filesToImportLater);

                GenericFile[] importFiles = new GenericFile[filesToImportNow.size()];
                filesToImportNow.toArray(importFiles);
                localProvider.addItem(filesCallback, importFiles);
            }
            else {
                GenericFile[] importFiles = new GenericFile[files.size()];
                files.toArray(importFiles);
                localProvider.addItem(filesCallback, importFiles);
            }
        }
        else {
            GenericFile[] importFiles = new GenericFile[files.size()];
            files.toArray(importFiles);
            localProvider.addItem(filesCallback, importFiles);
        }
    }

    public void deleteDeviceFiles2(List<GenericFile> aFiles) {
        LocalFileProvider localProvider = getLocalProvider();
        localProvider.deleteDeviceFiles(aFiles);
    }

    /**
     * Converts the list to an array for the varargs method; the list's order is kept.
     */
    public void moveListIntoStash(List<StashItemInfo> files) {
        moveItemsIntoStash(files.toArray(new StashItemInfo[files.size()]));
    }

    /**
     * Null or empty input returns at once without touching any provider.
     */
    public void moveItemsIntoStash(StashItemInfo... files) {
        if (files == null || files.length == 0) {
            return;
        }

        LocalFileProvider localProvider = getLocalProvider();
        CloudFileProvider cloudProvider = getCloudProvider();

        //first add folders from cloud

        if (cloudProvider != null) {
            // Each item's cloud folder is copied into the local repository before the items are
            // added, so the local map never refers to a folder it lacks.
            for (StashItemInfo itemInfo : files) {
                long folderId = itemInfo.getFolderId();
                if (folderId > 0 && cloudProvider.getMapRepository().getFolder(folderId) != null){
                    //add the item's cloud folder locally before adding the item
                    localProvider.getMapRepository().addFolder(cloudProvider.getMapRepository().getFolder(folderId));
                }
            }
        }

        localProvider.addItems(files);
    }

    /**
     * Groups items by provider id, with local items under the local alias. Items with empty
     * provider data also go under the local alias.
     */
    public void deleteItems(List<StashItemInfo> files, FileProvider.DeleteRestoreCallback callback) {
        HashMap<String, ArrayList<StashItemInfo>> providerMap = new HashMap<>();

        //group items by provider type / id
        for (StashItemInfo file : files) {
            String key;
            // Empty provider data or a LOCAL type both map to the local alias; any other item is
            // grouped by its provider data, which is the account key that loadFromProviders uses
            // for the cloud provider.
            if (TextUtils.isEmpty(file.getProviderData())) {
                key = ProviderType.LOCAL.getAlias();
            }
            else {

                if (file.getProviderType() == ProviderType.LOCAL) {
                    key = ProviderType.LOCAL.getAlias();
                }
                else {
                    key = file.getProviderData();
                }

            }

            ArrayList<StashItemInfo> providerFiles = providerMap.get(key);
            if (providerFiles == null) {
                providerFiles = new ArrayList<>();
                providerMap.put(key, providerFiles);
            }

            providerFiles.add(file);
        }

        deleteGroupedItems(files, callback, providerMap);
    }

    public void deleteItemsWithStrategy(List<StashItemInfo> aItems, DeleteStrategy aStrategy,
                                        FileProvider.DeleteRestoreCallback aCallback) {
        HashMap<String, ArrayList<StashItemInfo>> providerMap = groupItemsForDelete(aItems, aStrategy);
        deleteGroupedItems(aItems, aCallback, providerMap);
    }

    /**
     * Sends each provider group to its provider and calls aCallback.onComplete once, after as many
     * provider completions as there are groups, with every deleted item and error gathered.
     */
    private void deleteGroupedItems(List<StashItemInfo> aItems, FileProvider.DeleteRestoreCallback aCallback, HashMap<String, ArrayList<StashItemInfo>> aProviderMap) {
        deleteCompleted = 0;
        deleteProgress = 0;
        deletedItems.clear();
        deleteErrors.clear();
        needsRefresh = true;

        // The total across all groups lets progress be reported against the whole batch. For
        // example, 3 local and 2 cloud items give 5, so the second progress call reports 2 of 5
        // and 40 percent.
        int totalItems = 0;
        for (String key : aProviderMap.keySet()) {
            totalItems+=aProviderMap.get(key).size();
        }

        for (final String key : aProviderMap.keySet()) {
            final FileProvider provider = providers.get(key);
            // Keys with no registered provider are skipped and counted as completed with nothing
            // deleted.
            if (provider == null) {
                deleteCompleted++;
                // A missing provider counts as one completed group, so the batch can still finish
                // when other groups complete later.
                if (deleteCompleted == aProviderMap.keySet().size()) {
                    aCallback.onComplete(deletedItems, deleteErrors);

                    notifyRefresh();
                }
                continue;
            }

            List<StashItemInfo> providerList = aProviderMap.get(key);
            if (providerList != null) {
                StashItemInfo[] filesToDelete = new StashItemInfo[providerList.size()];
                providerList.toArray(filesToDelete);
                final int cachedTotalItems = totalItems;
                provider.deleteItem(new FileProvider.DeleteRestoreCallback() {
                    @Override
                    public void onComplete(List<StashItemInfo> aDeleteRestoreItems,
                                           Map<StashItemInfo, FileProvider.DeleteRestoreError> aDeleteRestoreErrors) {
                        deleteCompleted++;
                        deletedItems.addAll(aDeleteRestoreItems);
                        deleteErrors.putAll(aDeleteRestoreErrors);

                        for (int i = 0; i < aDeleteRestoreItems.size(); i++) {
                            StashItemInfo item = aDeleteRestoreItems.get(i);

                            // Each deleted item leaves its provider's map and every in-memory
                            // folder.
                            provider.getMapRepository().removeItem(item, true);
                            updateItemInFolders(item);
                        }

                        if (aDeleteRestoreErrors.size() > 0) {
                            for (Map.Entry<StashItemInfo, FileProvider.DeleteRestoreError> entry : aDeleteRestoreErrors.entrySet()) {
                                StashItemInfo deleteItem = entry.getKey();

                                // Items already at configuration 3 were marked on an earlier
                                // failure and are skipped, so they are not added to a map twice.
                                if (deleteItem.getSyncConfiguration() == 3) {
                                    continue;
                                }

                                try {
                                    // A failed delete is marked configuration 3 and put back into
                                    // the map of the provider found by its type alias, so a later
                                    // sync sees it as a pending delete.
                                    deleteItem.setSyncConfiguration(3);
                                    FileProvider deleteProvider = providers.get(deleteItem.getProviderType().getAlias());

                                    if (deleteProvider != null) {
                                        deleteProvider.getMapRepository().addItem(deleteItem, true);
                                    }
                                }
                                catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        if (deleteCompleted == aProviderMap.keySet().size()) {
                            aCallback.onComplete(deletedItems, deleteErrors);

                            notifyRefresh();
                        }
                    }

                    @Override
                    public void onProgress(int aItemsProcessed, int aTotalItems, float aProcessedPercentage) {
                        deleteProgress++;
                        // Uses the progress call count, not the provider's own numbers, so several
                        // providers share one count.
                        int percentage = (int)(deleteProgress / (float)cachedTotalItems * 100);
                        aCallback.onProgress(deleteProgress, cachedTotalItems, percentage);
                    }
                }, filesToDelete);
            }
        }
    }

    /**
     * Chooses the provider groups from the strategy and each item's sync configuration. For
     * example, LOCAL_AND_CLOUD with configuration 2 puts the item in the local group and also in
     * its cloud group if the cloud copy exists.
     */
    private HashMap<String,ArrayList<StashItemInfo>> groupItemsForDelete(List<StashItemInfo> aFiles, DeleteStrategy strategy) {
        HashMap<String, ArrayList<StashItemInfo>> providerMap = new HashMap<>();

        for (StashItemInfo file : aFiles) {
            CloudFileProvider cloudProvider;

            // Configuration 0 items only exist locally, so LOCAL and LOCAL_AND_CLOUD both delete
            // them from the local group.
            if ((strategy == DeleteStrategy.LOCAL_AND_CLOUD ||
                    strategy == DeleteStrategy.LOCAL) && file.getSyncConfiguration() == 0) {

                addToGroup(file, providerMap, ProviderType.LOCAL.getAlias());
            }
            else if ((strategy == DeleteStrategy.LOCAL_AND_CLOUD ||
                    strategy == DeleteStrategy.CLOUD) &&
                    file.getSyncConfiguration() == 1) {

                String key = file.getProviderData();
                addToGroup(file, providerMap, key);
            }
            else if (strategy == DeleteStrategy.LOCAL_AND_CLOUD && file.getSyncConfiguration() == 2) {

                cloudProvider = getCloudProvider();
                if (cloudProvider != null && cloudProvider.contains(file, false)) {
                    addToGroup(file, providerMap, file.getProviderData());
                }

                addToGroup(file, providerMap, ProviderType.LOCAL.getAlias());
            }
            else if (strategy == DeleteStrategy.LOCAL) {
                addToGroup(file,providerMap,ProviderType.LOCAL.getAlias());

                if (file.getSyncConfiguration() == 2) {
                    cloudProvider = getCloudProvider();
                    if (cloudProvider != null) {
                        cloudProvider.contains(file, false);
                    }
                }
            }
            else {
                // Remaining cases, such as CLOUD with a configuration 0 or 2 item, go to the
                // provider-data group, and the local entry is reset to configuration 0.
                addToGroup(file,providerMap,file.getProviderData());
                StashFileController.getInstance(context).setSyncConfiguration(0, file);
            }

        }

        return providerMap;
    }

    /**
     * Creates the group list on first use of a key, so a key only appears in the map once it has
     * an item.
     */
    private void addToGroup(StashItemInfo file, HashMap<String, ArrayList<StashItemInfo>> providerMap, String providerKey) {
        ArrayList<StashItemInfo> providerFiles = providerMap.get(providerKey);
        if (providerFiles == null) {
            providerFiles = new ArrayList<>();
            providerMap.put(providerKey, providerFiles);
        }

        providerFiles.add(file);
    }

    /**
     * Restores items that are not cloud-only (1). With nothing left to restore, aRestoreCallback is
     * completed at once with empty results.
     */
    public void restoreItems(final List<StashItemInfo> aItems, final FileProvider.DeleteRestoreCallback aRestoreCallback) {
        // Counters and the refresh flag are reset before filtering, so isLimitReached recounts
        // even if nothing is restored.
        restoreProgress = 0;
        needsRefresh = true;
        List<StashItemInfo> filteredFiles = new ArrayList<>();
        for (int i = 0; i < aItems.size(); i++) {
            StashItemInfo item = aItems.get(i);
            if (item.getSyncConfiguration() != 1) {
                filteredFiles.add(item);
            }
        }

        if (filteredFiles.size() == 0) {
            aRestoreCallback.onComplete(new ArrayList<>(), new HashMap<>());
            return;
        }

        StashItemInfo[] filesToRestore = new StashItemInfo[filteredFiles.size()];
        filteredFiles.toArray(filesToRestore);

        getLocalProvider().restoreItem(new FileProvider.DeleteRestoreCallback() {
            @Override
            public void onComplete(List<StashItemInfo> aDeleteRestoreItems,
                                   Map<StashItemInfo, FileProvider.DeleteRestoreError> aDeleteRestoreErrors) {
                // Restored items leave their folders; with a cloud provider registered they are
                // also marked configuration 3 and restored on the cloud side without a callback,
                // so cloud failures are not reported.
                if (aDeleteRestoreItems.size() > 0) {
                    CloudFileProvider cloudProvider = getCloudProvider();

                    StashItemInfo[] restoredItems = new StashItemInfo[aDeleteRestoreItems.size()];
                    aDeleteRestoreItems.toArray(restoredItems);

                    boolean syncToCloud = cloudManager.hasAnyProvider() && cloudProvider != null;

                    for (StashItemInfo item : aDeleteRestoreItems) {
                        updateItemInFolders(item);

                        if (!syncToCloud) {
                            continue;
                        }

                        item.setSyncConfiguration(3);

                    }

                    if (syncToCloud) {
                        cloudProvider.restoreItem(null,restoredItems);
                    }

                    aRestoreCallback.onComplete(aDeleteRestoreItems, aDeleteRestoreErrors);

                    // The local cache entries for restored items are queued for deletion after the
                    // caller is told.
                    FileCacheManager.enqueueDelete(aDeleteRestoreItems);
                }
                else {
                    aRestoreCallback.onComplete(aDeleteRestoreItems, aDeleteRestoreErrors);
                }

                notifyRefresh();
            }

            @Override
            public void onProgress(int aItemsProcessed, int aTotalItems, float aProcessedPercentage) {
                restoreProgress++;
                // Reports the call count against the full input size, cloud-only items included.
                // For example, 4 items with 1 cloud-only gives at most 3 of 4.
                aRestoreCallback.onProgress(restoreProgress, aItems.size(), (int)(aItemsProcessed / (float)aTotalItems * 100));
            }
        }, filesToRestore);
    }

    public void shutdownFileOperations() {
        fileOperations.shutdown();
    }

    public GalleryContentOpener getFileOperations() {
        return fileOperations;
    }

    /**
     * Resets the per-load state, loads the local map and then each cloud map, merges folders as
     * results arrive and fires onAllLoaded when loadedCount reaches expectedLoads.
     */
    private void loadFromProviders(final LoadCallback callback) {

        loading = true;

        // LOCAL comes first so load(callback, false) replays the local provider before cloud ones.
        providerTypes.clear();
        providerTypes.add(ProviderType.LOCAL);

        pendingDeletes.clear();

        folders.clear();

        List<CloudFileProvider> cloudProviders = cloudManager.getProviders();
        // One expected load per cloud provider plus the local one; for 2 cloud providers
        // onAllLoaded waits for 3 results.
        expectedLoads = cloudProviders.size() + 1;
        loadedCount = 0;

        try {
            FileProvider localProvider = providers.get(ProviderType.LOCAL.getAlias());

            //first create a local provider if it doesn't exist
            if (localProvider == null) {
                // The local provider is built from the class ProviderType.LOCAL names; if that
                // fails the exception is printed and the cloud loads below still run.
                localProvider = ProviderType.LOCAL.getManagerClass().newInstance();
                providers.put(ProviderType.LOCAL.getAlias(), localProvider);
            }

            getLocalProvider().loadMap(new FileProvider.LoadMapCallback() {
                @Override
                public void onLoaded(List<StashItemInfo> localItems, List<StashFolder> aLocalFolders) {
                    try {

                        // Local folders merge first in call order, but when a cloud load finishes
                        // first its folders are the ones merged first.
                        mergeFolders(aLocalFolders, true);

                        loadedCount++;

                        if (callback != null) {
                            callback.onProviderLoaded(localItems, ProviderType.LOCAL);

                            if (loadedCount == expectedLoads) {
                                loading = false;

                                callback.onAllLoaded(getAllItems(), new ArrayList<>(folders.values()));

                                needsRefresh = true;
                                notifyRefresh();
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        loading = false;
                    }
                }

                @Override
                public void onError(Exception aE) {
                    aE.printStackTrace();

                    // An error clears loading without counting this provider, so onAllLoaded does
                    // not fire for this load.
                    loading = false;
                }
            });
        } catch (InstantiationException | IllegalAccessException localException) {
            localException.printStackTrace();
        }

        for (final CloudFileProvider cloud : cloudProviders) {

            final ProviderType providerType = ProviderType.fromId(cloud.getProviderInfo().getProviderId());

            // Cloud providers are keyed by account key and an existing entry is kept, so a reload
            // does not replace a provider object already in use.
            if (providers.get(cloud.getProviderInfo().getAccountKey()) == null) {
                providers.put(cloud.getProviderInfo().getAccountKey(), cloud);
            }

            providerTypes.add(providerType);

            cloud.loadMap(new FileProvider.LoadMapCallback() {
                @Override
                public void onLoaded(List<StashItemInfo> synchronizeItems, List<StashFolder> aCloudFolders) {
                    try {

                        //collect items pending delete
                        for (StashItemInfo item : synchronizeItems) {
                            if (item.getSyncConfiguration() == 3) {
                                pendingDeletes.add(item);
                            }
                        }

                        mergeFolders(aCloudFolders, false);
                        // Cloud folders are also written to the local repository when their id is
                        // new there.
                        saveFolders(aCloudFolders);

                        if (callback != null) {
                            callback.onProviderLoaded(synchronizeItems, providerType);

                            loadedCount++;

                            if (loadedCount == expectedLoads) {
                                loading = false;

                                callback.onAllLoaded(getAllItems(), new ArrayList<>(folders.values()));

                                needsRefresh = true;
                                notifyRefresh();
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        loading = false;
                    }
                }

                @Override
                public void onError(Exception aE) {
                    aE.printStackTrace();

                    loading = false;
                }
            });
        }
    }

    public void reload(LoadCallback callback) {
        loadFromProviders(callback);
    }

    /**
     * Returns items whose type is in filterTypes (null or empty means all types) and whose fake
     * flag matches the session, optionally dropping configuration 3, sorted by ascending
     * timestamp.
     */
    private synchronized ArrayList<StashItemInfo> getVisibleItems(List<FileEncryptor.FILE_TYPE> filterTypes,
                                                                  boolean skipDeletePending) {
        boolean isFakePinSession = appSettings.isFakePinSession();
        ArrayList<StashItemInfo> filtered = new ArrayList<>();

        for (StashItemInfo file : getAllItems()) {
            if ((filterTypes != null && !filterTypes.isEmpty() && !filterTypes.contains(file.getFileType())) ||
                    (isFakePinSession && !file.isFake()) ||
                    (!isFakePinSession && file.isFake()) ||
                    (skipDeletePending && file.getSyncConfiguration() == 3)) {

                continue;
            }

            filtered.add(file);
        }

        Collections.sort(filtered, this);

        return filtered;
    }

    /**
     * A null type keeps items of every provider; the fake-PIN filter and timestamp order match
     * getVisibleItems.
     */
    private synchronized ArrayList<StashItemInfo> getItemsByProvider(ProviderType type) {
        ArrayList<StashItemInfo> filtered = new ArrayList<>();

        for (StashItemInfo file : getAllItems()) {
            if ((type != null && file.getProviderType() != type) ||
                    (appSettings.isFakePinSession() && !file.isFake()) ||
                    (!appSettings.isFakePinSession() && file.isFake())) {

                continue;
            }

            filtered.add(file);
        }

        Collections.sort(filtered, this);

        return filtered;
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * Merges local stash files with the cloud map files by unique key; a key found in both keeps
     * the cloud entry because it is put last. The result's order follows the HashMap, not time.
     */
    public synchronized ArrayList<StashItemInfo> getAllItems() {
        Map<String, StashItemInfo> files = new HashMap<>();

        List<StashItemInfo> stashFiles = getLocalProvider().getStashFiles();
        if (getCloudProvider() != null) {
            stashFiles.addAll(getCloudProvider().getMapFiles());
        }

        for (StashItemInfo file : stashFiles) {
            files.put(file.getUniqueKey(), file);
        }

        return new ArrayList<>(files.values());
    }

    /**
     * Without reload, callbacks replay the current maps synchronously per provider type and then
     * for all; with reload they come from a fresh provider load.
     */
    public synchronized void load(LoadCallback callback, boolean reload) {

        if (!reload) {
            for (ProviderType prov : providerTypes) {
                callback.onProviderLoaded(getItemsByProvider(prov), prov);
            }

            callback.onAllLoaded(getAllItems(), new ArrayList<>(folders.values()));
        } else {
            loadFromProviders(callback);
        }

    }

    public void load(LoadCallback callback) {
        load(callback, false);
    }

    /**
     * Configuration 1 needs no sync when the provider named by the item is missing.
     * Configuration 2 falls back to the first provider.
     */
    public boolean needsSync(StashItemInfo file) {

        // Fake items never sync. Configurations other than 1 and 2 leave needsSync false.
        if (file.isFake()) {
            return false;
        }

        boolean needsSync = false;
        FileProvider syncProvider = cloudManager.findProviderById(file.getProviderData());
        switch (file.getSyncConfiguration()) {
            case 0:
                //local files stay local
                break;
            case 1:
                //shared files need to go to cloud if not there
                needsSync = syncProvider != null && !syncProvider.contains(file, false);
                break;
            case 2:
                //cloud files need to go to cloud if not there
                if (syncProvider == null) {
                    syncProvider = cloudManager.getFirstProvider();
                    if (syncProvider == null) {
                        return false;
                    }
                }
                needsSync = !syncProvider.contains(file, false);
                break;
        }

        return needsSync;
    }

    /**
     * Only configuration 2 items can need a download, and only when the local provider lacks their
     * content; fake items never do.
     */
    public boolean needsDownload(StashItemInfo file) {
        boolean needsDownload = false;

        if (file.isFake()) {
            return false;
        }

        switch (file.getSyncConfiguration()) {
            case 0:
                //local files are always available
                break;
            case 1:
                break;
            case 2:
                //cloud files need download if missing locally
                needsDownload = !getLocalProvider().contains(file, false);

                break;
        }

        return needsDownload;
    }

    /**
     * Returns DOWNLOAD, UPLOAD and DELETE maps keyed by unique key, so an item found twice appears
     * once. With no items only DELETE is present, and after an exception the result may lack keys,
     * so callers must allow for missing entries.
     */
    public synchronized Map<SyncFunction, Map<String, StashItemInfo>> getPendingSyncActions() {
        Map<SyncFunction, Map<String, StashItemInfo>> result = new HashMap<>();
        Map<String, StashItemInfo> deletes = new HashMap<>();

        for (StashItemInfo item : pendingDeletes) {
            deletes.put(item.getUniqueKey(), item);
        }

        try {
            Map<String, StashItemInfo> downloads = new HashMap<>();
            Map<String, StashItemInfo> uploads = new HashMap<>();
            List<StashItemInfo> files = getAllItems();
            if (files.size() == 0) {
                result.put(SyncFunction.DELETE, deletes);
                return result;
            }
            FileProvider localProvider = getLocalProvider();
            for (StashItemInfo file : files) {
                FileProvider syncProvider = cloudManager.findProviderById(file.getProviderData());

                // Fake items are skipped here, but pending deletes from the last load were already
                // added above regardless.
                if (file.isFake()) {
                    continue;
                }

                switch (file.getSyncConfiguration()) {
                    case 1:
                        //need to upload if not present on cloud provider
                        if (syncProvider != null && !syncProvider.contains(file, false)) {
                            uploads.put(file.getUniqueKey(), file);
                        }
                        break;
                    case 2:
                        if (syncProvider == null) {
                            syncProvider = cloudManager.getFirstProvider();

                            if (syncProvider == null) {
                                break;
                            }

                            //update map
                            file.setProviderData(((CloudFileProvider) syncProvider).getProviderInfo().getAccountKey());

                            //force map save
                            localProvider.saveMap();
                        }

                        //need to upload if not present on cloud provider
                        if (!syncProvider.contains(file, false)) {
                            uploads.put(file.getUniqueKey(), file);
                        }
                        else if (!localProvider.contains(file, false)) {
                            downloads.put(file.getUniqueKey(), file);
                        }
                        break;
                    case 3:
                        deletes.put(file.getUniqueKey(), file);
                        break;
                }
            }

            result.put(SyncFunction.DOWNLOAD, downloads);
            result.put(SyncFunction.UPLOAD, uploads);
            result.put(SyncFunction.DELETE, deletes);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    public int compare(Object o, Object o1) {
        return compareByTimestamp((StashItemInfo) o, (StashItemInfo) o1);
    }

    /**
     * Orders by ascending timestamp; equal timestamps give 0, so their order after sorting is
     * whatever the sort keeps.
     */
    public int compareByTimestamp(StashItemInfo aItemInfo1, StashItemInfo aItemInfo2) {
        if (aItemInfo1.getTimestamp() < aItemInfo2.getTimestamp()) {
            return -1;
        } else if (aItemInfo1.getTimestamp() > aItemInfo2.getTimestamp()) {
            return 1;
        }
        return 0;
    }

    /**
     * Changes only the local map's entry for the key and saves it; a key missing locally is
     * ignored, and the passed object itself is left unchanged.
     */
    public void setSyncConfiguration(int syncConfiguration, StashItemInfo info) {
        LocalFileProvider localProvider = getLocalProvider();
        StashItemInfo infoToSave = localProvider.getStashItemByKey(info.getUniqueKey());

        if (infoToSave == null) {
            return;
        }

        infoToSave.setSyncConfiguration(syncConfiguration);

        localProvider.saveMap();
    }

    /**
     * Null until loadFromProviders has created the local provider; methods that use it directly
     * need that to have happened.
     */
    private LocalFileProvider getLocalProvider() {
        return (LocalFileProvider) providers.get(ProviderType.LOCAL.getAlias());
    }

    private StashFileController(Context ctx) {
        loading = false;
        providers = new HashMap<>();
        providerTypes = new ArrayList<>();
        pendingDeletes = new ArrayList<>();
        folders = new HashMap<>();
        deletedItems = new ArrayList<>();
        deleteErrors = new HashMap<>();
        refreshListeners = new ArrayList<>();
        itemListeners = new ArrayList<>();
        // Starts true so the first isLimitReached call counts items.
        needsRefresh = true;
        context = ctx;
        fileOperations = new GalleryContentOpener();
        cloudManager = CloudManager.getInstance(context);
        appSettings = new FakePinController(context);
        premiumManager = new PremiumManager(context);
        // Reads the remote config value as a long and narrows it to int.
        freeLimit = (int) FirebaseSingleton.getInstance(ctx).getRemoteConfig().getLong(ctx.getString(R.string.remote_key_default_free_limit));

        // At startup the load only matters at the end: with a cloud provider, its file count is
        // recorded and the sync service started.
        loadFromProviders(new LoadCallback() {
            @Override
            public void onProviderLoaded(List<StashItemInfo> aItems, ProviderType aType) {

            }

            @Override
            public void onAllLoaded(List<StashItemInfo> aItems, List<StashFolder> folders) {
                if (getCloudProvider() != null) {
                    CloudManager.setSharedFilesOnCloud(context, getCloudProvider().getFilesCount());

                    Intent intent = new Intent(context, CloudSynchronizationService.class);
                    context.startService(intent);
                }
            }
        });

        // Created after the load has started, so getSyncTimestamp depends on the constructor
        // having finished.
        syncMonitor = new SyncMonitor(this, SharedPreferencesHelper.getInstance(ctx));
    }

    public Pair<String, byte[]> getDecryptedThumb(String imageUniqueKey) {
        return getLocalProvider().getStashItemDecryptedThumb(imageUniqueKey);
    }

    public List<Pair<String, byte[]>> getDecryptedParts(String id) {
        return getLocalProvider().getStashItemDecryptedParts(id);
    }

    /**
     * Held weakly so a registered screen can be collected without removing itself; collected
     * entries stay in the list and are skipped.
     */
    public void addRefreshListener(RefreshListener aListener) {
        WeakReference<RefreshListener> ref = new WeakReference<>(aListener);
        refreshListeners.add(ref);
    }

    public void removeRefreshListener(RefreshListener aListener) {
        // Walks backwards so removing an entry does not shift the indexes still to be checked;
        // every reference to the same listener is removed.
        for (int i = refreshListeners.size() - 1; i >= 0; i--) {
            if (refreshListeners.get(i).get() == aListener) {
                refreshListeners.remove(i);
            }
        }
    }

    /**
     * Called from provider callbacks, so listeners run on whichever thread the provider completes
     * on.
     */
    private void notifyRefresh() {
        for (WeakReference<RefreshListener> ref : refreshListeners) {
            // ref.get() is read twice; a referent collected between the reads would give null on
            // the second read.
            if (ref.get() != null) {
                ref.get().onChanged();
            }
        }
    }

    public void addItemListener(ItemListener aListener) {
        WeakReference<ItemListener> ref = new WeakReference<>(aListener);
        itemListeners.add(ref);
    }

    public void removeItemListener(ItemListener aListener) {
        for (int i = itemListeners.size() - 1; i >= 0; i--) {
            if (itemListeners.get(i).get() == aListener) {
                itemListeners.remove(i);
            }
        }
    }

    /**
     * Passes the folder id to each listener still held.
     */
    private void notifyItemAdded(long aFolderId) {
        for (WeakReference<ItemListener> ref : itemListeners) {
            if (ref.get() != null) {
                ref.get().onItemAdded(aFolderId);
            }
        }
    }

    private void notifyItemRemoved(long aFolderId) {
        for (WeakReference<ItemListener> ref : itemListeners) {
            if (ref.get() != null) {
                ref.get().onItemRemoved(aFolderId);
            }
        }
    }
}
