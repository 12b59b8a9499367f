/*
 * Keeps a user's stash items in Firebase Storage under one folder per user, serving the cloud
 * provider's upload, download, delete and storage-quota calls. The batch calls run on a private
 * HandlerThread. That thread walks the items in order, and for each item walks the parts named in
 * its JSON parts array, plus a thumbnail for any item that is not a DOCUMENT. Each storage request
 * is asynchronous, so the thread parks in threadLock until a listener calls threadWakeUp, which
 * makes the requests run one at a time. Outcomes collect into a list of finished items and a map
 * of failed ones, which the callback gets at the end. Single-file upload and download skip the
 * thread and call storage directly.
 */
package com.velvitra.stash.cloud.managers;

import android.app.Activity;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.storage.StorageException;
import com.velvitra.stash.StashApplication;
import com.velvitra.stash.authentication.AuthenticationController;
import com.velvitra.stash.cloud.utils.ProviderType;
import com.velvitra.stash.data.StashItemInfo;
import com.velvitra.stash.encrypt.FileEncryptor;
import com.velvitra.stash.fileprovider.CloudFileProvider;
import com.velvitra.stash.premium.data.PremiumManager;
import com.velvitra.stash.util.ThreadHelper;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.UploadTask;

public class VelviTraCloudProvider extends CloudFileProvider {
    /**
     * Resolves the server uid and starts a dedicated HandlerThread whose looper backs mHandler.
     * Batch jobs posted from any thread then run one after another off the main thread, where
     * blocking in threadLock is allowed.
     */
    public VelviTraCloudProvider(String userId) {
        super(userId, ProviderType.VELVITRA);
        mStorage = FirebaseStorage.getInstance();

        // Storage paths are built from this server uid, not from the userId handed to super.
        mUserTextId = AuthenticationController.getInstance().getServerUid(StashApplication.getAppContext());

        mHandlerThread = new HandlerThread("velvitra_cloud_provider");
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper());
    }

    /**
     * Builds an instance with no storage client, handler or handler thread; only the server uid is
     * resolved.
     */
    public VelviTraCloudProvider() {
        mStorage = null;
        mHandler = null;
        mHandlerThread = null;
        mUserTextId = AuthenticationController.getInstance().getServerUid(StashApplication.getAppContext());
    }

    /**
     * An empty uid throws here rather than reaching the callback. Otherwise the work is queued on
     * the handler thread and the call returns at once. For each item, every part is deleted in
     * order, then the thumbnail, each request awaited before the next.
     */
    @Override
    public void deleteItem(@Nullable final DeleteRestoreCallback callback, final StashItemInfo... items) {
        if (TextUtils.isEmpty(mUserTextId)) {
            throw new IllegalStateException("User id is null");
        }

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                final List<StashItemInfo> itemsDeleted = new ArrayList<>();
                final Map<StashItemInfo, DeleteRestoreError> errorsDeleted = new HashMap<>();

                // A one-element array, so the anonymous listeners can set the flag from inside
                // their own classes; it holds the current item's state.
                final boolean[] isError = {false};

                for (int i = 0 ; i < items.length ; i++) {
                   if (callback != null) {
                        final int finalI = i;
                        callback.onProgress(finalI, items.length, i / items.length);
                   }

                    final StashItemInfo item = items[i];
                    // Reset for each item so a failure on one item does not mark the next one as
                    // failed.
                    isError[0] = false;

                    // Each entry must be an object with a "name" key; a missing key throws
                    // JSONException, which the catch below records as UNKNOWN. An empty array
                    // sends no part requests and goes straight to the thumbnail step.
                    JSONArray parts = item.getParts();
                    for (int j = 0 ; j < parts.length() ; j++) {
                        try {
                            String partName = parts.getJSONObject(j).getString("name");
                            // For a part named "a.part" the object path is
                            // private_cloud/<uid>/a.part.
                            mStorage.getReference(getPathForFile(partName))
                                .delete()
                                .addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Void> task) {
                                        if (!task.isSuccessful()) {
                                            // A missing object or bucket counts as already
                                            // deleted, so deleting an item twice still succeeds.
                                            // The listener wakes the thread and returns without
                                            // setting the flag.
                                            if (task.getException() instanceof StorageException) {
                                                switch (((StorageException) task.getException()).getErrorCode()) {
                                                    case StorageException.ERROR_OBJECT_NOT_FOUND:
                                                    case StorageException.ERROR_BUCKET_NOT_FOUND:
                                                        //Not found are not error
                                                        threadWakeUp();
                                                        return;
                                                }
                                            }
                                            // Any other failure, including a non-storage
                                            // exception, marks the item as failed.
                                            isError[0] = true;
                                        }
                                        threadWakeUp();
                                    }
                                })
                                .addOnFailureListener(
                                    new OnFailureListener() {
                                        @Override
                                        public void onFailure(@NonNull Exception e) {
                                            // A failed task also reaches this listener after its
                                            // complete listener, so the same not-found test is
                                            // repeated here. Both paths then agree on the outcome.
                                            if (e instanceof StorageException) {
                                                switch (((StorageException) e).getErrorCode()) {
                                                    case StorageException.ERROR_OBJECT_NOT_FOUND:
                                                    case StorageException.ERROR_BUCKET_NOT_FOUND:
                                                        //Not found are not error
                                                        threadWakeUp();
                                                        return;
                                                }
                                            }
                                            isError[0] = true;
                                            threadWakeUp();
                                        }
                                    }
                                );

                            // Blocks the handler thread until a listener has woken it, so isError
                            // describes this part before the loop moves on.
                            threadLock();
                        } catch (Exception e) {
                            // Covers JSON errors and anything thrown while building or sending the
                            // request; no wake will come for it, so the part loop is left without
                            // waiting.
                            isError[0] = true;
                            errorsDeleted.put(item, DeleteRestoreError.UNKNOWN);
                            break;
                        }

                        // Stops at the first failed part. Parts after it are not requested, and
                        // the item is reported as failed.
                        if (isError[0]) {
                            Log.e(TAG, "Error on part");
                            break;
                        }
                    }

                    // Thumbnails exist only for non-document items, and are removed only once
                    // every part is gone.
                    if (!isError[0] && item.getFileType() != FileEncryptor.FILE_TYPE.DOCUMENT) {
                        //Delete thumbnail
                        try {
                            mStorage.getReference(getPathForFile(item.getThumbName()))
                                    .delete()
                                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(@NonNull Task<Void> task) {
                                            if (!task.isSuccessful()) {
                                                if (task.getException() instanceof StorageException) {
                                                    switch (((StorageException) task.getException()).getErrorCode()) {
                                                        case StorageException.ERROR_OBJECT_NOT_FOUND:
                                                        case StorageException.ERROR_BUCKET_NOT_FOUND:
                                                            //Not found are not error
                                                            threadWakeUp();
                                                            return;
                                                    }
                                                }
                                                isError[0] = true;
                                            }
                                            threadWakeUp();
                                        }
                                    })
                                    .addOnFailureListener(
                                        new OnFailureListener() {
                                            @Override
                                            public void onFailure(@NonNull Exception e) {
                                                if (e instanceof StorageException) {
                                                    switch (((StorageException) e).getErrorCode()) {
                                                        case StorageException.ERROR_OBJECT_NOT_FOUND:
                                                        case StorageException.ERROR_BUCKET_NOT_FOUND:
                                                            //Not found are not error
                                                            threadWakeUp();
                                                            return;
                                                    }
                                                }
                                                isError[0] = true;
                                                threadWakeUp();
                                            }
                                        }
                                    );
                            threadLock();
                        } catch (Exception e) {
                            isError[0] = true;
                            errorsDeleted.put(item, DeleteRestoreError.UNKNOWN);
                            break;
                        }
                    }

                    // An item counts as deleted only if all its parts and its thumbnail went
                    // through or were already absent.
                    if (!isError[0]) {
                        itemsDeleted.add(item);
                    } else {
                        errorsDeleted.put(item, DeleteRestoreError.UNKNOWN);
                    }
                }

                if (callback != null) {
                    // Completion is delivered on the main thread here, unlike the batch upload and
                    // download, which call onComplete on the handler thread.
                    ThreadHelper.runInMain(new Runnable() {
                        @Override
                        public void run() {
                            callback.onComplete(itemsDeleted, errorsDeleted);
                        }
                    });
                }
            }
        });
    }

    /**
     * Uploads one local file straight from the caller's thread to the user folder under the file's
     * own name. Because the path comes from that name, onSuccess is given an empty string as the
     * cloud id.
     */
    @Override
    public void uploadFile(String parentId, File file, final UploadCallback callback) {
        if (TextUtils.isEmpty(mUserTextId)) {
            callback.onError(new IllegalStateException("User id is null"));
            return;
        }

        mStorage
            .getReference(getPathForFile(file.getName()))
            .putFile(android.net.Uri.fromFile(file))
                .addOnCompleteListener(new OnCompleteListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<UploadTask.TaskSnapshot> task) {
                        if (callback == null) return;
                        if (task.isSuccessful()) {
                            callback.onSuccess("");
                        } else {
                            callback.onError(task.getException());
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception exception) {
                        if (callback == null) return;
                        callback.onError(exception);
                    }
                });

    }

    /**
     * Queued on the handler thread. For each item, every part is streamed from the local stash
     * folder and the thumbnail after them, each awaited in turn. An item with any failure is
     * queued for removal so no partial copy stays behind.
     */
    @Override
    public void uploadFile(final BatchUploadCallback callback, final StashItemInfo... items) {
        if (TextUtils.isEmpty(mUserTextId)) {
            callback.onError(new IllegalStateException("User id is null"));
            return;
        }

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                final List<StashItemInfo> itemsUploaded = new ArrayList<>();
                final Map<StashItemInfo, UploadError> errorsUploaded = new HashMap<>();

                final boolean[] isError = {false};

                for (int i = 0 ; i < items.length ; i++) {
                    final StashItemInfo item = items[i];
                    isError[0] = false;

                    // Progress is reported from the handler thread before each item starts.
                    callback.onProgress(i, items.length, i / items.length);

                    File stash = getLocalStashPath(item);
                    JSONArray parts = item.getParts();
                    for (int j = 0 ; j < parts.length() ; j++) {
                        try {
                            String partName = parts.getJSONObject(j).getString("name");
                            // Parts are read from <stash folder>/<part name>; a missing file
                            // throws FileNotFoundException, which the catch below records as
                            // UNKNOWN.
                            FileInputStream inputStream = new FileInputStream(stash.getAbsoluteFile() + "/" + partName);
                            mStorage.getReference(getPathForFile(partName))
                                    .putStream(inputStream)
                                    .addOnCompleteListener(new OnCompleteListener<UploadTask.TaskSnapshot>() {
                                        @Override
                                        public void onComplete(@NonNull Task<UploadTask.TaskSnapshot> task) {
                                            if (!task.isSuccessful()) {
                                                isError[0] = true;
                                            }
                                            threadWakeUp();
                                        }

                                    })
                                    .addOnFailureListener(
                                        new OnFailureListener() {
                                            @Override
                                            public void onFailure(@NonNull Exception e) {
                                                isError[0] = true;
                                                threadWakeUp();
                                            }
                                        }
                                    );
                            threadLock();
                        } catch (Exception e) {
                            e.printStackTrace();
                            isError[0] = true;
                            errorsUploaded.put(item, UploadError.UNKNOWN);
                            break;
                        }

                        if (isError[0]) {
                            Log.e(TAG, "Error on part");
                            break;
                        }
                    }

                    // Thumbnail upload is tried only for non-documents whose parts all went up.
                    if (!isError[0] && item.getFileType() != FileEncryptor.FILE_TYPE.DOCUMENT) {
                        //Upload thumbnail
                        try {
                            FileInputStream inputStream = new FileInputStream(stash.getAbsoluteFile() + "/" + item.getThumbName());
                            mStorage.getReference(getPathForFile(item.getThumbName()))
                                    .putStream(inputStream)
                                    .addOnCompleteListener(new OnCompleteListener<UploadTask.TaskSnapshot>() {
                                        @Override
                                        public void onComplete(@NonNull Task<UploadTask.TaskSnapshot> task) {
                                            if (!task.isSuccessful()) {
                                                isError[0] = true;
                                            }
                                            threadWakeUp();
                                        }
                                    })
                                    .addOnFailureListener(
                                        new OnFailureListener() {
                                            @Override
                                            public void onFailure(@NonNull Exception e) {
                                                isError[0] = true;
                                                threadWakeUp();
                                            }
                                        }
                                    );
                            threadLock();
                        } catch (Exception e) {
                            e.printStackTrace();
                            isError[0] = true;
                            errorsUploaded.put(item, UploadError.UNKNOWN);
                        }
                    }

                    if (!isError[0]) {
                        itemsUploaded.add(item);
                    } else {
                        errorsUploaded.put(item, UploadError.UNKNOWN);
                        // This queues a delete job behind the current runnable on the same single
                        // handler thread. The cleanup therefore starts only after this batch
                        // finishes. Parts that never reached storage are skipped there as not
                        // found.
                        deleteItem(null, item);
                    }
                }

                // Called on the handler thread, after every item has been tried.
                callback.onComplete(itemsUploaded, errorsUploaded);
            }
        });
    }

    /**
     * Queued on the handler thread. For each non-document item the thumbnail is fetched into
     * outputDir first. When thumbOnly is false the parts follow, each written under its own name
     * in outputDir.
     */
    @Override
    public void downloadFile(final BatchDownloadCallback callback, final File outputDir, final boolean thumbOnly, final StashItemInfo... items) {
        if (TextUtils.isEmpty(mUserTextId)) {
            throw new IllegalStateException("User id is null");
        }

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                final List<StashItemInfo> downloaded = new ArrayList<>();
                final Map<StashItemInfo, DownloadError> errorsDownloaded = new HashMap<>();
                final boolean[] isError = {false};

                for (int i = 0 ; i < items.length ; i++) {
                    //Downloading thumb
                    callback.onProgress(i, items.length, i / items.length);

                    final StashItemInfo item = items[i];
                    isError[0] = false;

                    // DOCUMENT items have no thumbnail, so only other types fetch one. It is
                    // the only download when thumbOnly is true.
                    if (item.getFileType() != FileEncryptor.FILE_TYPE.DOCUMENT) {
                    try {
                        // The local file takes the thumbnail's cloud name, so files with the same
                        // name already in outputDir are overwritten.
                        final File file = new File(outputDir, item.getThumbName());
                        mStorage.getReference(getPathForFile(item.getThumbName()))
                                .getFile(file)
                                .addOnCompleteListener(new OnCompleteListener<FileDownloadTask.TaskSnapshot>() {
                                    @Override
                                    public void onComplete(@NonNull Task<FileDownloadTask.TaskSnapshot> task) {
                                        if (!task.isSuccessful()) {
                                            isError[0] = true;
                                        }
                                        threadWakeUp();
                                    }
                                })
                                .addOnFailureListener(
                                    new OnFailureListener() {
                                        @Override
                                        public void onFailure(@NonNull Exception e) {
                                            isError[0] = true;
                                            threadWakeUp();
                                        }
                                    }
                                );
                        // Waits for this thumbnail request before moving on to the item's parts.
                        threadLock();
                    } catch (Exception e) {
                        isError[0] = true;
                        errorsDownloaded.put(item, DownloadError.UNKNOWN);
                    }
                    }

                    // With thumbOnly set, a DOCUMENT item sends no request at all and is reported
                    // as downloaded.
                    if (!thumbOnly) {
                        //Downloading parts
                        JSONArray parts = item.getParts();

                        for (int j = 0 ; j < parts.length() ; j++) {
                            try {
                                String partName = parts.getJSONObject(j).getString("name");
                                File file = new File(outputDir, partName);
                                mStorage.getReference(getPathForFile(partName))
                                        .getFile(file)
                                        .addOnCompleteListener(new OnCompleteListener<FileDownloadTask.TaskSnapshot>() {
                                            @Override
                                            public void onComplete(@NonNull Task<FileDownloadTask.TaskSnapshot> task) {
                                                if (!task.isSuccessful()) {
                                                    isError[0] = true;
                                                }
                                                threadWakeUp();
                                            }
                                        })
                                        .addOnFailureListener(
                                            new OnFailureListener() {
                                                @Override
                                                public void onFailure(@NonNull Exception e) {
                                                    isError[0] = true;
                                                    threadWakeUp();
                                                }
                                            }
                                        );

                                // Each part is fully written before the next request is sent, so
                                // parts arrive one at a time.
                                threadLock();
                            } catch (Exception e) {
                                isError[0] = true;
                                errorsDownloaded.put(item, DownloadError.UNKNOWN);
                                break;
                            }

                            if (isError[0]) {
                                Log.e(TAG, "Error on part");
                                break;
                            }
                        }
                    }

                    if (!isError[0]) {
                        downloaded.add(item);
                    } else {
                        // A failed download is reported in errorsDownloaded; the cloud copy is kept.
                        errorsDownloaded.put(item, DownloadError.UNKNOWN);
                    }
                }

                callback.onComplete(downloaded, errorsDownloaded);
            }
        });
    }

    /**
     * Fetches one object, named after the local file's name, into that file from the caller's
     * thread, with no handler thread involved.
     */
    @Override
    public void downloadFile(final DownloadCallback callback, File file, String cloudFileId) {
        if (TextUtils.isEmpty(mUserTextId)) {
            callback.onError(new IllegalStateException("User id is null"));
            return;
        }

        mStorage
                .getReference(getPathForFile(file.getName()))
                .getFile(file)
                .addOnCompleteListener(new OnCompleteListener<FileDownloadTask.TaskSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<FileDownloadTask.TaskSnapshot> task) {
                        if (callback == null) return;
                        if (task.isSuccessful()) {
                            callback.onSuccess();
                        } else {
                            callback.onError(task.getException());
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception exception) {
                        if (callback == null) return;
                        callback.onError(exception);
                    }
                });
    }

    /**
     * Queued on the handler thread. Used space is the sum of getSize over the items from
     * getMapFiles, not a query of the bucket. Three items of 10, 20 and 30 bytes give used = 60.
     * The limit comes from PremiumManager, and onInfo is called on the handler thread.
     */
    @Override
    public void getStorageInfo(final StorageInfoCallback callback) {
        if (TextUtils.isEmpty(mUserTextId)) {
            throw new IllegalStateException("User id is null");
        }

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                long used = 0;

                List<StashItemInfo> mapFiles = getMapFiles();
                for (StashItemInfo mapFile : mapFiles) {
                    used += mapFile.getSize();
                }

                long available = new PremiumManager().getCloudStorageLimit();
                callback.onInfo(available, used);
            }
        });
    }

    /**
     * Runs no sign-in flow: reports the account as connected at once, with the server uid as its
     * id.
     */
    @Override
    public void connectAccount(@NonNull Activity activity, @Nullable String accountHint, boolean resolveError, final ConnectAccountCallback callback) {
        callback.onConnected(new AccountInfo(ProviderType.VELVITRA, mUserTextId, ""));
    }

    /**
     * Creates nothing in storage, because objects sit flat under the user folder; it only hands
     * the name back as if it were created.
     */
    @Override
    public void createFolder(String name, final CreateFolderCallback callback) {
        if (callback != null) {
            callback.onSuccess(name);
        }
    }

    /**
     * For fileName "t.jpg" and uid "u1" this returns private_cloud/u1/t.jpg.
     */
    private String getPathForFile(String fileName) {
        return getUserPath() + "/" + fileName;
    }

    private String getUserPath() {
        return BASE_PATH + "/" + mUserTextId;
    }

    /**
     * Marks the current request done and wakes its waiter. Only the handler thread ever waits
     * here, one request at a time; a wake that comes before the wait is kept for it.
     */
    private void threadWakeUp() {
        synchronized (mLockObject) {
            mWokenUp = true;
            mLockObject.notify();
        }
    }

    /**
     * Waits until a storage listener calls threadWakeUp. A failed task wakes twice (it completes
     * and fails): its listeners are queued on the main thread together, so once the main thread has
     * run what is queued now, both wakes are in and are cleared before the next request.
     */
    private void threadLock() {
        synchronized (mLockObject) {
            try {
                // The loop returns at once if the wake came before the wait, and waits again after
                // a spurious wakeup.
                while (!mWokenUp) {
                    mLockObject.wait();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Called only from the handler thread in this class. The listeners it waits for run on the
        // main thread, so this no-op posted behind them is done only after they have all run.
        final CountDownLatch mainDrained = new CountDownLatch(1);
        ThreadHelper.runInMain(mainDrained::countDown);
        try {
            mainDrained.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        synchronized (mLockObject) {
            // Cleared only after the drain, so the second wake from a failed task cannot release
            // the next threadLock before its own request finishes.
            mWokenUp = false;
        }
    }

    private static final String TAG = "VelviTraCloudProvider";

    private static final String BASE_PATH = "private_cloud";

    /**
     * Null when the no-argument constructor is used.
     */
    private final FirebaseStorage mStorage;
    /**
     * Monitor shared by threadLock and threadWakeUp; mWokenUp is read and written only while
     * holding it.
     */
    private final Object mLockObject = new Object();
    /**
     * Set by threadWakeUp, cleared by threadLock once its request is done.
     */
    private boolean mWokenUp;

    /**
     * Runs the posted batch jobs one at a time, which is why a single mWokenUp flag is enough for
     * every request.
     */
    private final Handler mHandler;
    private final HandlerThread mHandlerThread;

    /**
     * Server uid used in every path; when it is empty, the upload and download calls that take a
     * callback report an error, and the other storage calls throw.
     */
    private String mUserTextId;
}
