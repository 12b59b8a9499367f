/*
 * Coordinates shared folders for one owner: it keeps a local folder repository in step with the
 * server, enforces a size quota when items are added, and moves item files between the local
 * stash, a cache and the server. A sync fetches folders changed since the stored timestamp, merges
 * them into the repository, transfers the changed folders and only then advances the timestamp.
 * Repository changes and file decoding are posted to one worker thread, while bitmap results are
 * posted back through a handler bound to the constructing thread. Deletions are mostly status
 * marks that are saved and followed by a sync request rather than immediate removal.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Pair;

import com.velvitra.stash.data.StashItemInfo;
import com.velvitra.stash.fileprovider.FileProvider;
import com.velvitra.stash.fileprovider.StashFileController;
import com.velvitra.stash.premium.data.PremiumManager;
import com.velvitra.stash.server.actions.ServerRequestShare;
import com.velvitra.stash.share.broadcast.SharedFolderBroadcast;
import com.velvitra.stash.share.data.SharedFolderChange;
import com.velvitra.stash.share.data.SharedFolderMetadata;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

// main api for stash folder lifecycle, content and sync
public class FileAddCallbacks {
    /**
     * Set true when a sync starts and back to false on each completion path of sync: transfer
     * success, transfer failure or request error.
     */
    public boolean syncing = false;

    private final Context context;
    private final String ownerId;

    /**
     * Holds the persisted sync timestamp, plus the base folder path and the temp directory used by
     * the repository and by downloads.
     */
    private final SharedFolderStorage2 syncState;

    private final SharedFolderRepository folderRepo;
    private final SharedFolderSyncService stashNotifier;

    private final SharedFileCallback transfer;
    /**
     * Local cache of downloaded folder files; checked before any download and cleaned after each
     * successful sync.
     */
    private final SharedFolderStorage localFiles;

    private final PremiumManager premium;
    /**
     * Byte quotas for the items this owner puts into shared folders, read from remote
     * configuration; addItemsWithLimit picks one per call from premium.isPaid().
     */
    private final long premiumLimit;
    private final long freeLimit;

    /**
     * Single background thread, so repository work posted here runs one task at a time in posting
     * order.
     */
    private final HandlerThread workerThread;
    private final Handler workerHandler;
    /**
     * new Handler() binds to the constructing thread's Looper, so the constructor has to run on a
     * thread that has one, normally the main thread, or Handler throws.
     */
    private final Handler mainHandler;

    // doing heavy IO on single worker thread
    public FileAddCallbacks(Context context, String ownerId) {
        this.context = context;
        this.ownerId = ownerId;

        // syncState is created first because the repository is built from its folder path.
        syncState = new SharedFolderStorage2(context);
        folderRepo = new SharedFolderRepository(ownerId, syncState.getFolderPath());
        stashNotifier = new SharedFolderSyncService(ownerId, this);

        transfer = new SharedFolderUploader(ownerId);
        localFiles = new SharedFolderStorage(context);

        premium = new PremiumManager(context);
        premiumLimit = FirebaseSingleton.getInstance(context).getRemoteConfig().getLong(context.getString(R.string.remote_key_premium_shared_max_size));
        freeLimit = FirebaseSingleton.getInstance(context).getRemoteConfig().getLong(context.getString(R.string.remote_key_free_shared_max_size));

        workerThread = new HandlerThread("shared_folder_provider");
        // The thread must be started before getLooper(), which waits until the thread's looper
        // exists.
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper());
        mainHandler = new Handler();

        // refresh() runs last because sync posts to workerHandler and uses every field set above.
        registerBroadcastListener();
        refresh();
    }

    private void registerBroadcastListener() {
        new SharedFolderBroadcast() {
            @Override
            public void onUserLeftFolder(int folderId, String uid) {
                // mergeFolders sends a user-left event for each member the server dropped; this
                // handler deletes that member's files from the local cache. Unknown folder ids are
                // ignored.
                final SharedFolder folder = folderRepo.getFolderById(folderId);
                if (folder == null) {
                    return;
                }

                localFiles.deleteEntryFiles(folder, uid);
            }

            @Override
            public void onFolderChanged(int folderId, SharedFolderChange change) {
                // Any folder change triggers a full delta sync rather than a targeted update of
                // that folder.
                refresh();
            }
        }.register(context);
    }

    public boolean isSyncing() {
        return syncing;
    }

    public void refresh() {
        sync(null);
    }

    /**
     * Delta sync with the server. Example: with a stored last update of 5000, the server is asked
     * for changes since 5000; after merging, getFoldersUpdatedSince(5000) picks local folders with
     * lastModified above 5000 that are not marked for deletion, and only those are transferred.
     * listener may be null.
     */
    public void sync(final PermissionListener listener) {
        syncing = true;
        // Read once so the same value is used to query the server and to select changed folders
        // after the merge.
        final long lastUpdate = syncState.getLastUpdate();
        ServerRequestShare.getFoldersList(lastUpdate, new ServerRequestShare.GetFoldersCallback() {
            @Override
            public void onSuccess(final List<SharedFolderMetadata> serverRepo) {
                // The merge is posted to the worker thread so it runs in the same queue as other
                // repository changes.
                workerHandler.post(() -> handleFolders(serverRepo, lastUpdate, listener));
            }

            private void handleFolders(final List serverRepo, final long lastUpdate, final PermissionListener listener) {
                // reload the folders from disk before merging
                folderRepo.loadFolders(false);

                // Adds folders new to this device, updates name, members and lastModified of known
                // ones, then rewrites repo.vault.
                folderRepo.mergeFolders(serverRepo);

                final List updatedFolders = folderRepo.getFoldersUpdatedSince(lastUpdate);
                // Taken before the transfer starts, so the stored timestamp is the start time of
                // this sync, not its end.
                final long newLastUpdate = System.currentTimeMillis();
                transfer.moveItems(syncState.getFolderPath(), updatedFolders, new SharedFolderUploader.TransferListener() {
                    @Override
                    public void onSuccess() {
                        workerHandler.post(() -> finish(updatedFolders, listener));
                    }

                    private void finish(final List updatedFolders, final PermissionListener listener) {
                        // finish on the database thread
                        folderRepo.updateFolders(updatedFolders);
                        // The new timestamp is stored only after the transfer succeeds, so a
                        // failed transfer is retried as a delta on the next sync.
                        syncState.setLastUpdate(newLastUpdate);

                        localFiles.cleanUnusedFiles(updatedFolders);
                        stashNotifier.requestSync();

                        // notify that the repository is loaded
                        SharedFolderBroadcast.sendRepositoryLoaded();

                        if (listener != null) {
                            listener.onSuccess();
                        }

                        syncing = false;
                    }

                    @Override
                    public void onFailure() {
                        workerHandler.post(() -> fail(listener));
                    }

                    private void fail(final PermissionListener listener) {
                        // The loaded broadcast is still sent when the transfer fails, but the
                        // timestamp is left unchanged, so the next sync asks for the same delta.
                        SharedFolderBroadcast.sendRepositoryLoaded();

                        if (listener != null) {
                            listener.onFailure();
                        }

                        syncing = false;
                    }
                });
            }

            // On request failure the repository is reloaded from disk with the loaded broadcast,
            // so screens get the last saved state; the timestamp stays unchanged.
            @Override
            public void onError() {
                // something went wrong and the request failed.
                folderRepo.loadFolders(true);

                if (listener != null) {
                    listener.onFailure();
                }

                syncing = false;
            }
        });
    }

    ////////////////////////////////////////////////
    //////////            Repo             /////////
    ////////////////////////////////////////////////

    public void collectFolders(final ListCallback callback) {
        // Reports every folder, including those marked for deletion, on the calling thread before
        // returning.
        folderRepo.collectFolders(callback);
    }

    @Nullable
    public SharedFolder getFolder(int folderId) {
        // Null when the id is not in the repository.
        return folderRepo.findFolder(folderId);
    }

    protected List<SharedFolder> getAllFolders() {
        // Excludes folders with status UPLOAD_DELETE or TO_DELETE, and any whose lastModified is 0
        // or less.
        return folderRepo.getFolders();
    }

    protected List<SharedFolder> getFolders(boolean includeTrashed) {
        return folderRepo.getFoldersFiltered(includeTrashed);
    }

    /**
     * Adds items in list order while the owner's total stays strictly below the quota. Example:
     * limit 100, used 60, sizes 30 then 20: 60+30=90 is below 100, so the first is added and used
     * becomes 90; 90+20=110 is not, so the second gets SHARED_LIMIT_REACHED. An item that would
     * make the total exactly equal the limit is refused too. An item the repository refuses lands
     * in neither result.
     */
    public void addItemsWithLimit(int folderId, final List<StashItemInfo> items, final AddCallback callback) {
        final long limit = premium.isPaid() ? premiumLimit : freeLimit;
        // Counts only this owner's files, and only in folders not marked for deletion.
        long usedSpace = calculateUsedSize();
        Map<StashItemInfo, FileProvider.AddError> errorMap = new HashMap<>();
        List<StashItemInfo> onLimitItems = new ArrayList<>();
        for (StashItemInfo item : items) {
            if ((usedSpace + item.getSize()) < limit) {
                if (folderRepo.addItemToFolder(folderId, item)) {
                    usedSpace += item.getSize();
                    onLimitItems.add(item);
                }
            } else {
                errorMap.put(item, FileProvider.AddError.SHARED_LIMIT_REACHED);
            }
        }

        // One sync request after all items rather than one per item; callback.onError is not
        // reached from this method.
        stashNotifier.requestSync();
        callback.onSuccess(onLimitItems, errorMap);
    }

    public void importItems(final StashFolder importFolder, @NonNull final ImportCallback callback) {
        // Creates a new server folder named after the stash folder's numeric id, then adds its
        // items under the quota; items refused by the limit are dropped from the result rather
        // than reported.
        fetchFolder(String.valueOf(importFolder.getId()), new IndexCallback() {
            @Override
            public void onSuccess(final int folderId) {
                addItemsWithLimit(folderId, importFolder.getItems(), new AddCallback() {
                    @Override
                    public void onSuccess(List<StashItemInfo> limitItems, Map<StashItemInfo, FileProvider.AddError> errorMap) {
                        callback.onSuccess(limitItems, folderId);
                    }

                    @Override
                    public void onError() {
                        callback.onError();
                    }
                });
            }

            @Override
            public void onError() {
                callback.onError();
            }
        });
    }

    ////////////////////////////////////////////////
    //////////         Folder API          /////////
    ////////////////////////////////////////////////

    // creates the folder on the server and stores it locally
    public void fetchFolder(String name, @NonNull final IndexCallback listener) {
        ServerRequestShare.createFolder(name, new ServerRequestShare.CreateFolderCallback() {
            @Override
            public void onSuccess(SharedFolderMetadata result) {
                // Stored locally and repo.vault rewritten before the listener hears the new id, so
                // getFolder can find it inside the callback.
                folderRepo.putFolder(result);
                listener.onSuccess(result.getFolderId());
            }

            @Override
            public void onError() {
                listener.onError();
            }
        });
    }

    /**
     * Asks the server to rename the folder; the listener receives the server's result directly and
     * nothing changes locally.
     */
    public void requestShare(int folderId, String name, @NonNull PermissionListener listener) {
        ServerRequestShare.renameFolder(folderId, name, listener);
    }

    // renames the folder on the server, then here; the screens showing it hear of the rename
    public void renameFolder(final int folderId, final String name) {
        requestShare(folderId, name, new PermissionListener() {
            @Override
            public void onSuccess() {
                // The local rename and its broadcast happen only after server success, on the
                // worker thread; a failure changes nothing.
                workerHandler.post(() -> {
                    folderRepo.renameFolder(folderId, name);
                    SharedFolderBroadcast.sendFolderChanged(context, folderId, SharedFolderChange.FOLDER_RENAMED);
                });
            }

            @Override
            public void onFailure() {
            }
        });
    }

    /**
     * An unknown folder returns without calling callback; the rest runs on the worker thread.
     */
    public void deleteFolder(final int folderId, final PermissionListener callback) {
        SharedFolder folder = folderRepo.getFolderById(folderId);
        if (folder == null) {
            return;
        }

        // need to execute on the db thread
        workerHandler.post(() -> deleteFolderOnServer(folder, folderId, callback));
    }

    /**
     * Marking UPLOAD_DELETE drops the folder from getFolders, the delta lists and the quota count.
     * With none of the owner's files in it, the server is asked to leave and, on success, local
     * files and the repository entry are removed. Otherwise the owner's files are marked with
     * status 1 and success is reported at once, with the folder left marked.
     */
    private void deleteFolderOnServer(final SharedFolder folder, final int folderId, final PermissionListener callback) {
        // mark the folder as pending delete
        folder.setStatus(SharedFolderMetadata.STATUS.UPLOAD_DELETE);

        // check if there any files to remove first
        final Map<String, SharedFileItem> items = folder.getFilesOf(ownerId);
        if (items.size() == 0) {
            // no files to sync, proceeding to request leave the folder
            ServerRequestShare.leaveFolder(folderId, new PermissionListener() {
                @Override
                public void onSuccess() {
                    removeFolderFiles(folder);
                    folderRepo.removeFolder(folder);

                    if (callback != null) {
                        callback.onSuccess();
                    }
                }

                @Override
                public void onFailure() {
                    if (callback != null) {
                        callback.onFailure();
                    }
                }
            });
        } else {
            // mark the own files for deletion first
            for (SharedFileItem file : items.values()) {
                // Status 1 is the same mark removeItemFromAll and removeItemFromFolderSync set on
                // entries.
                file.setStatus(1);
            }

            if (callback != null) {
                callback.onSuccess();
            }
        }

        // Runs on both paths: writes the changed statuses and repo.vault, then requests a sync.
        saveFolder(folder);
        stashNotifier.requestSync();
    }

    // marks the item for deletion in all folders
    public void removeItem(final StashItemInfo item) {
        workerHandler.post(() -> removeItemFromAll(item));
    }

    /**
     * Walks only folders not marked for deletion, saves each folder that held the owner's entry,
     * and sends one sync request at the end.
     */
    private void removeItemFromAll(final StashItemInfo item) {
        List<SharedFolder> folders = folderRepo.getFolders();
        for (SharedFolder folder : folders) {
            final SharedFileItem entry = folder.getFile(ownerId, item.getUniqueKey());
            if (entry == null) {
                continue;
            }

            entry.setStatus(1);
            saveFolder(folder);
        }

        stashNotifier.requestSync();
    }

    public void removeItemFromFolder(final int folderId, final String uniqueKey) {
        workerHandler.post(() -> removeItemFromFolderSync(folderId, uniqueKey));
    }

    /**
     * Returns quietly when the folder or the owner's entry is missing; only an actual mark sends
     * the item-removed broadcast.
     */
    private void removeItemFromFolderSync(final int folderId, final String uniqueKey) {
        final SharedFolder folder = folderRepo.findFolder(folderId);
        if (folder == null) {
            return;
        }

        final SharedFileItem entry = folder.getFile(ownerId, uniqueKey);
        if (entry == null) {
            return;
        }

        entry.setStatus(1);
        saveFolder(folder);

        SharedFolderBroadcast.sendItemRemoved(context, folderId, uniqueKey);
        stashNotifier.requestSync();
    }

    private void removeFolderFiles(SharedFolder folder) {
        localFiles.deleteFolder(folder);
    }

    public void requestShareInfo(final int folderId, @NonNull final ServerRequestShare.CreateInviteCallback listener) {
        ServerRequestShare.createInvite(folderId, listener);
    }

    public void inviteByEmail(final String inviteUrl, final ServerRequestShare.UseInviteCallback listener) {
        // Wraps the listener so a null listener is allowed; results pass through unchanged.
        ServerRequestShare.useInvite(inviteUrl, new ServerRequestShare.UseInviteCallback() {
            @Override
            public void onSuccess(int folderId) {
                if (listener != null) {
                    listener.onSuccess(folderId);
                }
            }

            @Override
            public void onError(ServerRequestShare.INVITE_ERROR_CODE errorCode) {
                if (listener != null) {
                    listener.onError(errorCode);
                }
            }
        });
    }

    ////////////////////////////////////////////////
    //////////       Files Handler         /////////
    ////////////////////////////////////////////////

    public void uploadFile(SharedFolder folder, Pair<String, byte[]> pair, SharedFolderUploader.UploadListener callback) {
        // Hands the pair and folder to the uploader's encryptPair; no repository state changes
        // here.
        transfer.encryptPair(folder, pair, callback);
    }

    public void downloadFile(SharedFolder folder, @Nullable SharedFolderUploader.UploadListener callback) throws FileNotFoundException {
        // The folder's items and repo.vault are written before its stream is opened, so the stream
        // is taken after the latest save.
        saveFolder(folder);

        FileInputStream inputStream = folderRepo.openFolderStream(folder);
        // Null when the folder is not in the repository; the callback, if any, then gets
        // onFailure.
        if (inputStream == null) {
            if (callback != null) {
                callback.onFailure();
            }

            return;
        }

        transfer.encryptStream(folder, inputStream, callback);
    }

    protected void saveFolder(SharedFolder folder) {
        // Writes the folder's item list through its entry, then the repository index; item and
        // folder state are stored separately.
        folderRepo.touchFolder(folder);
        persistFolders();
    }

    private void persistFolders() {
        folderRepo.save();
    }

    public void notifyInsertion(int folderId) {
        // Tells the server about a change to the folder's contents, with no result callback.
        ServerRequestShare.notifyChanges(folderId, SharedFolderChange.INSERTION, null);
    }

    public void notifyDeletion(int folderId) {
        ServerRequestShare.notifyChanges(folderId, SharedFolderChange.DELETION, null);
    }

    public void uploadItem(final SharedFolder folder, final SharedFileItem item, @NonNull final SharedFolderUploader.ResultListener listener) {
        // After the uploader succeeds, the item is dropped from the folder entry and its cached
        // local files are deleted before the caller is told.
        transfer.handleItem(folder, item, new SharedFolderUploader.ResultListener() {
            @Override
            public void onSuccess() {
                folderRepo.removeItemFromFolderEntry(folder, item);

                localFiles.deleteFiles(folder, item);
                listener.onSuccess();
            }

            @Override
            public void onFailure() {
                listener.onFailure();
            }
        });
    }

    ////////////////////////////////////////////////
    //////////      File Actions          //////////
    ////////////////////////////////////////////////

    private long calculateUsedSize() {
        // Sums sizes of this owner's files over getAllFolders, so folders marked for deletion do
        // not count. Example: own files of 10 and 15 in two folders plus another member's 40 give
        // 25.
        long totalSize = 0L;

        List<SharedFolder> folders = getAllFolders();
        for (SharedFolder folder : folders) {
            List<SharedFileItem> items = folder.listAllFiles();
            for (SharedFileItem file : items) {
                if (file.getOwnerId().equals(ownerId)) {
                    totalSize += file.getSize();
                }
            }
        }

        return totalSize;
    }

    public List<Pair<String, byte[]>> readItemFiles(SharedFolder folder, SharedFileItem item) throws Exception {
        final String key = item.getUniqueKey();
        // Decrypts the item's parts from the local stash, then re-encrypts them for the folder
        // through its repository entry.
        final List<Pair<String, byte[]>> files = StashFileController.getInstance(context).getDecryptedParts(key);
        return folderRepo.encryptFiles(folder, files);
    }

    public Pair<String, byte[]> readItemFile(SharedFolder folder, SharedFileItem item) throws Exception {
        final String key = item.getUniqueKey();
        // Same as readItemFiles but for the single decrypted thumbnail.
        final Pair<String, byte[]> file = StashFileController.getInstance(context).getDecryptedThumb(key);
        return folderRepo.encryptFile(folder, file);
    }

    public boolean isItemShared(StashItemInfo item) {
        // A null item is never shared; otherwise true as soon as any folder not marked for
        // deletion holds an entry for this owner with the item's key.
        if (item == null) {
            return false;
        }

        List<SharedFolder> folders = getAllFolders();
        for (SharedFolder folder : folders) {
            final SharedFileItem entry = folder.getFile(ownerId, item.getUniqueKey());
            if (entry != null) {
                return true;
            }
        }

        return false;
    }

    public boolean isItemDownloaded(SharedFolder folder, SharedFileItem item, boolean isThumb) {
        return localFiles.hasCachedFile(folder, item, isThumb);
    }

    /**
     * Own items still in the local stash are extracted from there instead of downloaded; all
     * others go through the download cache, and the callback receives the cached file. callback
     * may be null throughout.
     */
    public void downloadItem(final int folderId, final SharedFileItem item, final boolean isThumb, @Nullable final FileCallback callback) {
        final SharedFolder folder = folderRepo.getFolderById(folderId);
        if (folder == null) {
            if (callback != null) {
                callback.onError();
            }

            return;
        }

        if (item.getOwnerId().equals(ownerId)) {
            final StashItemInfo itemInfo = StashFileController.getInstance(context).getItemByKey(item.getUniqueKey());
            if (itemInfo != null) {
                final GalleryContentOpener opener = new GalleryContentOpener();
                opener.extractFile(itemInfo, new GalleryContentOpener.FileListener() {
                    @Override
                    public void onFileReady(File file) {
                        if (file != null) {
                            opener.setTempFile(file);
                            if (callback != null) {
                                callback.onSuccess(file);
                            }
                        } else {
                            if (callback != null) {
                                callback.onError();
                            }
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        if (callback != null) {
                            callback.onError();
                        }
                    }
                });

                return;
            }
        }

        // Reached for other members' items and for own items no longer present in the stash.
        downloadItemFile(folder, item, isThumb, new SharedFolderUploader.TransferListener() {
            @Override
            public void onSuccess() {
                if (callback != null) {
                    callback.onSuccess(localFiles.getFile(folder, item, isThumb));
                }
            }

            @Override
            public void onFailure() {
                if (callback != null) {
                    callback.onError();
                }
            }
        });
    }

    /**
     * Downloads into syncState's temp dir, then moves the data into the local cache; an already
     * cached file short-circuits to success with no broadcast.
     */
    public void downloadItemFile(final SharedFolder folder, final SharedFileItem item, final boolean isThumb, @Nullable final SharedFolderUploader.TransferListener listener) {
        // already on disk, nothing to download
        if (localFiles.hasCachedFile(folder, item, isThumb)) {
            if (listener != null) {
                listener.onSuccess();
            }

            return;
        }

        final File tempDir = syncState.getTempDir();
        transfer.downloadFile(tempDir, folder, item, isThumb, new SharedFolderUploader.TransferListener() {
            @Override
            public void onSuccess() {
                if (isThumb) {
                    // this is a single file, just read that
                    final File tempFile = new File(tempDir, item.getThumbnail());
                    final Pair<String, byte[]> encryptedWithMetadata = folderRepo.readFileAsPair(folder, tempFile);

                    try {
                        localFiles.saveFile(folder, item, encryptedWithMetadata);
                        tempDir.delete();

                        SharedFolderBroadcast.sendThumbnailDownloaded(folder.getId(), item.getUniqueKey());
                    } catch (IOException e) {
                        // Calls this listener's own onFailure, which deletes the temp dir and
                        // reports failure.
                        onFailure();
                        return;
                    }
                } else {
                    // we need to merge multiple files into 1
                    final JSONArray keys = item.getParts();
                    for (int i = 0; i < keys.length(); ++i) {
                        try {
                            final String key = keys.getJSONObject(i).getString("name");
                            final File tempFile = new File(tempDir, key);
                            final Pair<String, byte[]> encrypted = folderRepo.readFileAsPair(folder, tempFile);
                            localFiles.appendFile(folder, item, encrypted.second);
                        } catch (Exception e) {
                            e.printStackTrace();
                            onFailure();
                            return;
                        }
                    }

                    // Thumbnails and full items send different broadcasts.
                    SharedFolderBroadcast.sendItemDownloaded(folder.getId(), item.getUniqueKey());
                }

                if (listener != null) {
                    listener.onSuccess();
                }
            }

            @Override
            public void onFailure() {
                tempDir.delete();

                if (listener != null) {
                    listener.onFailure();
                }
            }
        });
    }

    /**
     * Tries sources in order: the decrypted thumbnail from the local stash, the cached thumbnail
     * file, then a download whose success re-enters this method once the file is cached.
     */
    public void loadThumbnail(final int folderId, final SharedFileItem item, final BitmapCallback callback) {
        final SharedFolder folder = folderRepo.getFolderById(folderId);
        if (folder == null) {
            callback.onError();
            return;
        }

        final Pair<String, byte[]> thumbnail = StashFileController.getInstance(context).getDecryptedThumb(item.getUniqueKey());
        if (thumbnail != null) {
            // A stash entry with no bytes is an error and does not fall through to the cache.
            if (thumbnail.second == null) {
                callback.onError();
                return;
            }

            // Decoded on the calling thread; path is null because no file backs this bitmap.
            Bitmap bitmap = BitmapFactory.decodeByteArray(thumbnail.second, 0, thumbnail.second.length);
            if (bitmap == null) {
                callback.onError();
            } else {
                callback.onSuccess(bitmap, null);
            }

            return;
        }

        final File file = localFiles.getFile(folder, item, true);
        if (!file.exists()) {
            downloadItemFile(folder, item, true, new SharedFolderUploader.TransferListener() {
                @Override
                public void onSuccess() {
                    loadThumbnail(folderId, item, callback);
                }

                @Override
                public void onFailure() {
                    callback.onError();
                }
            });

            callback.onError();
            return;
        }

        // File decode runs on the worker thread; delivery is then posted to mainHandler.
        workerHandler.post(() -> decodeThumbnail(file, callback));
    }

    private void decodeThumbnail(final File file, final BitmapCallback callback) {
        final Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        // Results are delivered on the constructing thread's looper.
        mainHandler.post(() -> deliverThumbnail(bitmap, callback, file));
    }

    private static void deliverThumbnail(final Bitmap bitmap, final BitmapCallback callback, final File file) {
        if (bitmap == null) {
            callback.onError();
        } else {
            callback.onSuccess(bitmap, file.getAbsolutePath());
        }
    }

    /**
     * Full-size counterpart of loadThumbnail: own items still in the stash come through
     * ImageRequest, others from the cached full file after downloadItemFile.
     */
    public void loadPreview(final int folderId, final SharedFileItem item, final BitmapCallback callback) {
        final SharedFolder folder = folderRepo.getFolderById(folderId);
        if (folder == null) {
            callback.onError();
            return;
        }

        if (item.getOwnerId().equals(ownerId)) {
            final StashItemInfo itemInfo = StashFileController.getInstance(context).getItemByKey(item.getUniqueKey());
            if (itemInfo != null) {
                ImageRequest.create().setInfo(itemInfo).setCallback(bitmap -> deliverBitmap(callback, bitmap));

                return;
            }
        }

        downloadItemFile(folder, item, false, new SharedFolderUploader.TransferListener() {
            @Override
            public void onSuccess() {
                final File file = localFiles.getFile(folder, item, false);
                // Covers a download that reported success without leaving a cache file.
                if (!file.exists()) {
                    callback.onError();
                    return;
                }

                workerHandler.post(() -> decodePreview(file, callback));
            }

            private void decodePreview(final File file, final BitmapCallback callback) {
                final Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                mainHandler.post(() -> deliverPreview(bitmap, callback, file));
            }

            private void deliverPreview(final Bitmap bitmap, final BitmapCallback callback, final File file) {
                if (bitmap == null) {
                    callback.onError();
                } else {
                    callback.onSuccess(bitmap, file.getAbsolutePath());
                }
            }

            @Override
            public void onFailure() {
                callback.onError();
            }
        });
    }

    /**
     * Used for stash-backed images, so path is null.
     */
    private static void deliverBitmap(final BitmapCallback callback, final Bitmap bitmap) {
        if (bitmap != null) {
            callback.onSuccess(bitmap, null);
        } else {
            callback.onError();
        }
    }

    public interface ListCallback {
        void onSuccess(List<SharedFolder> folders);

        void onError();
    }

    /**
     * limitItems holds the items actually added; errorMap the ones refused by the quota.
     */
    public interface AddCallback {
        void onSuccess(List<StashItemInfo> limitItems, Map<StashItemInfo, FileProvider.AddError> errorMap);

        void onError();
    }

    public interface ImportCallback {
        void onSuccess(List<StashItemInfo> items, int folderId);

        void onError();
    }

    public interface IndexCallback {
        void onSuccess(int folderId);

        void onError();
    }

    public interface FileCallback {
        void onSuccess(File file);

        void onError();
    }

    /**
     * path is null when the bitmap did not come from a cached file.
     */
    public interface BitmapCallback {
        void onSuccess(Bitmap bitmap, String path);

        void onError();
    }
}
