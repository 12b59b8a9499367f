/*
 * Runs sync passes on one HandlerThread. requestSync posts a pass unless one is already pending.
 * Each pass walks every folder from the repository and splits its files by owner id. The current
 * user's items are uploaded or removed, and other owners' items are downloaded. Repository
 * transfers report through callbacks; after starting each one, the worker blocks in waitForRelease
 * until a callback sets mReleased and notifies the shared lock, so transfers run one at a time.
 * Own-item sync also moves folder statuses and deletes a TO_DELETE folder once none of the user's
 * files remain.
 */
package unnamed;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.Pair;

import com.velvitra.stash.encrypt.FileEncryptor;
import com.velvitra.stash.share.broadcast.SharedFolderBroadcast;
import com.velvitra.stash.share.data.SharedFolderMetadata;

import java.io.FileNotFoundException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SharedFolderSyncService{

    /**
     * Set when a pass is posted and cleared only when syncAllFolders finishes, so requests made
     * while a pass is queued or running are dropped rather than queued.
     */
    private boolean mScheduled = false;
    /**
     * Monitor shared by the worker and the transfer callbacks; it guards mReleased and the item
     * and folder updates made in the success callbacks.
     */
    private final Object lock = new Object();
    /** Set under the lock when a transfer callback releases the worker; consumed by waitForRelease. */
    private boolean mReleased = false;

    private final HandlerThread mWorkerThread;
    private final Handler mWorkerHandler;
    private final FileAddCallbacks syncRepository;
    private final String currentUserId;

    /**
     * All passes run on this one looper, so two passes never overlap.
     */
    public SharedFolderSyncService(String currentUserId, FileAddCallbacks syncRepository){
        this.currentUserId = currentUserId;
        this.syncRepository = syncRepository;
        mWorkerThread = new HandlerThread("shared_folder_service");
        mWorkerThread.start();
        mWorkerHandler = new Handler(mWorkerThread.getLooper());
    }

    private Runnable createSyncRunnable(){
        return this::syncAllFolders;
    }

    /**
     * Example: a folder whose files map has owners {current user, B} sends the current user's map
     * to syncOwnItems and B's map to syncRemoteItems.
     */
    private void syncAllFolders() {
        List<SharedFolder> sharedFolders = syncRepository.getFolders(true);
        for(SharedFolder folder : sharedFolders){
            Map<String, Map<String, SharedFileItem>> filesByOwner = folder.getFilesByOwner();
            for(String key : filesByOwner.keySet()){
                Map<String, SharedFileItem> items = filesByOwner.get(key);
                if(key.equals(currentUserId)){
                    syncOwnItems(items, folder);
                } else {
                    syncRemoteItems(items, folder);
                }
            }
        }
        mScheduled = false;
    }

    /**
     * Skips items still at status 0 and items already downloaded, then downloads the rest one at a
     * time. Success and failure both release the worker, so a failed download moves on to the next
     * item instead of stalling.
     */
    private void syncRemoteItems(@Nullable Map<String, SharedFileItem> items, SharedFolder folder) {
        if(items == null) return;
        for(SharedFileItem item : items.values()){
            // status 0: not uploaded yet by its owner
            if(item.getStatus() == 0 || syncRepository.isItemDownloaded(folder, item, true)){
                continue;
            }
            syncRepository.downloadItemFile(folder, item, true, new SharedFolderUploader.TransferListener() {
                @Override
                public void onSuccess() {
                    releaseWaiter();
                }

                @Override
                public void onFailure() {
                    releaseWaiter();
                }
            });
            // The wait begins only after downloadItem returns. A release fired before the wait
            // starts is kept in the flag and consumed by the wait.
            waitForRelease();
        }
    }

    /**
     * Order matters: an UPLOAD_DELETE folder first goes through downloadFile and becomes
     * TO_DELETE; then status 0 items are uploaded and status 1 items go to uploadItem; then a
     * CONTENT_CHANGED folder returns to NORMAL; last, a TO_DELETE folder with no own files left is
     * deleted in this same pass.
     */
    private void syncOwnItems(Map<String, SharedFileItem> items, SharedFolder folder) {
        // A one-element array so the anonymous callbacks can write the flag the worker reads after
        // each wait.
        final Boolean[] error = {false};
        if(folder.getStatus()== SharedFolderMetadata.STATUS.UPLOAD_DELETE){
            try {
                syncRepository.downloadFile(folder, new SharedFolderUploader.UploadListener() {
                    @Override
                    public void onSuccess() {
                        synchronized (lock) {
                            folder.setStatus(SharedFolderMetadata.STATUS.TO_DELETE);
                            syncRepository.saveFolder(folder);
                            mReleased = true;
                            lock.notify();
                        }
                    }

                    @Override
                    public void onFailure() {
                        releaseWaiter();
                    }
                });
                // The wait sits inside the try, so it is skipped if downloadFile throws
                // FileNotFoundException.
                waitForRelease();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        // Iterates over a copy of the keys, so the map can change while the worker is blocked;
        // keys removed meanwhile return null below and are skipped.
        Iterator<String> iterator = new HashSet<>(items.keySet()).iterator();
        while(iterator.hasNext()) {
            SharedFileItem item = items.get(iterator.next());
            if(item == null) //item has been removed
                continue;
            // status 0: pending upload
            if (item.getStatus() == 0) {
                try {
                    // Each pair is a part name with its bytes; a null or empty result skips the
                    // item without any broadcast.
                    List<Pair<String, byte[]>> files = syncRepository.readItemFiles(folder, item);
                    if (files == null || files.size() == 0) continue;
                    // Reset for each item, since the same array is shared across all items in this
                    // call.
                    error[0] = false;
                    // Collects {"name": part name} for each uploaded part; it is filled from the
                    // success callback under the lock.
                    JSONArray names = new JSONArray();
                    SharedFolderBroadcast.sendUploadStart(item.getUniqueKey());
                    // Parts upload one after another, and the first failure stops the loop.
                    // Example: with three parts and the second failing, names holds one entry,
                    // error is true, and an upload error is broadcast.
                    for (Pair pair : files) {
                        syncRepository.uploadFile(folder, pair, new SharedFolderUploader.UploadListener() {

                            @Override
                            public void onSuccess() {
                                synchronized (lock) {
                                    JSONObject object = new JSONObject();
                                    try {
                                        object.put("name", pair.first);
                                        names.put(object);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    mReleased = true;
                                    lock.notify();
                                }
                            }

                            @Override
                            public void onFailure() {
                                error[0] = true;
                                releaseWaiter();
                            }
                        });
                        waitForRelease();
                        if (error[0]) { break; }
                    }
                    // Non-documents also upload the single file from readItemFile, and its success
                    // stores that name as thumbnail, the part names, and status 2. Documents get
                    // parts and status 2 directly, without a thumbnail upload.
                    if (!error[0]) {
                        if (item.getFileType() != FileEncryptor.FILE_TYPE.DOCUMENT) {
                            Pair pair = syncRepository.readItemFile(folder, item);
                            // A failed thumbnail upload only releases the worker; error stays
                            // false, so the downloadFile step below still runs while the item
                            // keeps its old status.
                            syncRepository.uploadFile(folder, pair, new SharedFolderUploader.UploadListener() {
                                @Override
                                public void onSuccess() {
                                    synchronized (lock) {
                                        item.setThumbnail((String) pair.first);
                                        item.setParts(names);
                                        item.setStatus(2);
                                        mReleased = true;
                                        lock.notify();
                                    }
                                }

                                @Override
                                public void onFailure() {
                                    releaseWaiter();
                                }
                            });
                            waitForRelease();
                        } else {
                            synchronized (lock) {
                                item.setParts(names);
                                item.setStatus(2);
                                lock.notify();
                            }
                        }
                        // The folder-level call runs after the item's parts are recorded; its
                        // success broadcasts upload success and notifies an insertion, and its
                        // failure broadcasts an upload error.
                        syncRepository.downloadFile(folder, new SharedFolderUploader.UploadListener() {

                            @Override
                            public void onSuccess() {
                                synchronized (lock) {
                                    SharedFolderBroadcast.sendUploadSuccess(item.getUniqueKey());
                                    syncRepository.notifyInsertion(folder.getId());
                                    mReleased = true;
                                    lock.notify();
                                }
                            }

                            @Override
                            public void onFailure() {
                                SharedFolderBroadcast.sendUploadError(item.getUniqueKey());
                                releaseWaiter();
                            }
                        });
                        waitForRelease();
                    }else{
                        SharedFolderBroadcast.sendUploadError(item.getUniqueKey());
                    }
                } catch (Exception e) {
                    // Any exception while reading or transferring this item turns into an upload
                    // error broadcast, and the loop continues with the next item.
                    SharedFolderBroadcast.sendUploadError(item.getUniqueKey());
                    e.printStackTrace();
                }
            } else if (item.getStatus() == 1) {
                // status 1: marked for removal
                syncRepository.uploadItem(folder, item, new SharedFolderUploader.ResultListener() {
                    @Override
                    public void onSuccess() { releaseWaiter(); }

                    @Override
                    public void onFailure() { releaseWaiter(); }
                });
                waitForRelease();
            }
        }
        // Checked after the item loop, so a folder already moved from UPLOAD_DELETE to TO_DELETE
        // at the start does not match here.
        if(folder.getStatus() == SharedFolderMetadata.STATUS.CONTENT_CHANGED){
            try {
                syncRepository.downloadFile(folder, new SharedFolderUploader.UploadListener() {

                    @Override
                    public void onSuccess() {
                        synchronized (lock) {
                            folder.setStatus(SharedFolderMetadata.STATUS.NORMAL);
                            syncRepository.saveFolder(folder);
                            syncRepository.notifyDeletion(folder.getId());
                            mReleased = true;
                            lock.notify();
                        }

                    }

                    @Override
                    public void onFailure() {
                        releaseWaiter();
                    }
                });
                // This wait sits inside the try, so it is skipped if downloadFile threw.
                waitForRelease();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        // The repository's deleteFolder is called with a null callback and no wait, so the pass
        // does not block on it.
        if(folder.getStatus()== SharedFolderMetadata.STATUS.TO_DELETE && folder.getFilesOf(currentUserId).size() == 0){
            syncRepository.deleteFolder(folder.getId(), null);
        }
    }

    /**
     * Wakes the worker blocked in waitForRelease. Callbacks that update state under the lock set
     * the flag and call notify themselves instead.
     */
    private void releaseWaiter(){
        synchronized (lock) {
            mReleased = true;
            lock.notify();
        }
    }

    /**
     * Waits until the release flag is set, then clears it. An interrupt is printed and then treated
     * like a release.
     */
    private void waitForRelease(){
        synchronized (lock) {
            try {
                while (!mReleased) {
                    lock.wait();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Clearing inside the lock means each release is consumed by exactly one wait,
            // including a release that came before the wait started.
            mReleased = false;
        }
    }

    /**
     * Many calls before the posted pass finishes collapse into a single pass.
     */
    public void requestSync() {
        if(!mScheduled){
            mScheduled = true;
            mWorkerHandler.post(createSyncRunnable());
        }
    }
}
