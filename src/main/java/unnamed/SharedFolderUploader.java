/*
 * Implements SharedFileCallback over Firebase Storage, keeping every object under
 * shared_folders/<folder name>/. Uploads go straight to putBytes or putStream. Downloads, copies
 * into a local tree and deletions start one task per object and track the storage paths still in
 * flight in a HashSet shared by that operation's callbacks, with a one-element boolean array as
 * its error flag, so the listener fires once the set empties. Completion listeners act only on
 * success and failure listeners handle the rest, so each task is counted once. Local destinations
 * are checked through canonical paths to stay inside the target directory before any download
 * starts.
 */
package unnamed;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Pair;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageException;
import com.google.firebase.storage.UploadTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

public class SharedFolderUploader implements SharedFileCallback {
    /**
     * The object name used by encryptStream only; encryptPair names each object by the pair's
     * first element instead.
     */
    private final String fileName;
    private final FirebaseStorage storage;

    public SharedFolderUploader(String fileName) {
        this.fileName = fileName;
        this.storage = FirebaseStorage.getInstance();
    }

    @Override
    public void encryptPair(final SharedFolder folder, final Pair<String, byte[]> pair, final UploadListener uploadListener) {
        // For example, folder Trip with pair ("a.bin", data) writes the bytes to
        // shared_folders/Trip/a.bin.
        String path = "shared_folders/" + folder.getFolderName() + "/" + pair.first;
        this.storage.getReference().child(path).putBytes(pair.second)
                .addOnCompleteListener((OnCompleteListener<UploadTask.TaskSnapshot>) task -> notifyUploadResult(uploadListener, task))
                .addOnFailureListener((OnFailureListener) e -> notifyUploadError(uploadListener, e));
    }

    /**
     * An upload that completes without success is reported as onFailure by its failure listener.
     */
    private static void notifyUploadResult(UploadListener uploadListener, Task task) {
        if (task.isSuccessful()) {
            uploadListener.onSuccess();
        }
    }

    private static void notifyUploadError(UploadListener uploadListener, Exception e) {
        uploadListener.onFailure();
    }

    @Override
    public void encryptStream(final SharedFolder folder, FileInputStream fileInputStream, @Nullable final UploadListener uploadListener) {
        String path = "shared_folders/" + folder.getFolderName() + "/" + this.fileName;
        this.storage.getReference().child(path).putStream(fileInputStream)
                .addOnCompleteListener((OnCompleteListener<UploadTask.TaskSnapshot>) task -> notifyStreamResult(uploadListener, task))
                .addOnFailureListener((OnFailureListener) e -> notifyStreamError(uploadListener, e));
    }

    private static void notifyStreamResult(UploadListener uploadListener, Task task) {
        if (uploadListener != null) {
            if (task.isSuccessful()) {
                uploadListener.onSuccess();
            }
        }
    }

    private static void notifyStreamError(UploadListener uploadListener, Exception e) {
        if (uploadListener != null) {
            uploadListener.onFailure();
        }
    }

    @Override
    public void downloadFile(File destDir, final SharedFolder folder, SharedFileItem sharedFileItem, boolean isThumb, final TransferListener transferListener) {
        // Creates the destination directory first, because getFile writes into it; the result is
        // ignored when the directory already exists.
        destDir.mkdirs();
        final String basePath = "shared_folders/" + folder.getFolderName();
        // A thumbnail is a single object, so it gets one task reporting straight to the listener,
        // with none of the set tracking used for parts.
        if (isThumb) {
            final File dest = new File(destDir, sharedFileItem.getThumbnail());
            // Rejects a name that resolves outside destDir, such as ../x, before touching storage,
            // and the listener gets onFailure.
            if (!isWithin(destDir, dest)) {
                notifyTransferError(transferListener, null);
                return;
            }
            this.storage.getReference(basePath + "/" + sharedFileItem.getThumbnail()).getFile(dest)
                    .addOnCompleteListener((OnCompleteListener<FileDownloadTask.TaskSnapshot>) task -> notifyTransferResult(transferListener, task))
                    .addOnFailureListener((OnFailureListener) e -> notifyTransferError(transferListener, e));
            return;
        }
        // downloading holds each storage path still in flight; failed is an array so the lambdas
        // can set it.
        final Set<String> downloading = new HashSet<>();
        JSONArray array = sharedFileItem.getParts();
        final boolean[] failed = new boolean[]{false};
        boolean started = false;
        for (int i = 0; i < array.length(); i++) {
            try {
                String name = array.getJSONObject(i).getString("name");
                final File dest2 = new File(destDir, name);
                // A rejected part name sets the flag while the other parts still download, so the
                // final result is then onFailure.
                if (!isWithin(destDir, dest2)) {
                    failed[0] = true;
                    continue;
                }
                final String src = basePath + "/" + name;
                downloading.add(src);
                started = true;
                this.storage.getReference().child(src).getFile(dest2)
                        .addOnCompleteListener((OnCompleteListener<FileDownloadTask.TaskSnapshot>) task -> onDownloadItemDone(downloading, src, failed, transferListener, task))
                        .addOnFailureListener((OnFailureListener) e -> onDownloadItemFailed(downloading, src, failed, transferListener, e));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // If no part started, no callback will ever fire, so the result is sent here: failure if a
        // name was rejected, otherwise success, as with an empty parts array. Once parts start,
        // transferListener must be non-null, since the per-part callbacks call it without a check.
        if (!started) {
            if (failed[0]) {
                notifyTransferError(transferListener, null);
            } else if (transferListener != null) {
                transferListener.onSuccess();
            }
        }
    }

    /**
     * Canonical paths resolve .. segments and symbolic links, and the appended separator keeps a
     * sibling such as /data/tmp2 from matching base /data/tmp. The base directory itself also
     * fails the test, and an IOException counts as outside.
     */
    private static boolean isWithin(File baseDir, File file) {
        try {
            String base = baseDir.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return file.getCanonicalPath().startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    private static void notifyTransferResult(TransferListener transferListener, Task task) {
        if (transferListener != null) {
            if (task.isSuccessful()) {
                transferListener.onSuccess();
            }
        }
    }

    private static void notifyTransferError(TransferListener transferListener, Exception e) {
        if (transferListener != null) {
            transferListener.onFailure();
        }
    }

    private static void onDownloadItemDone(Set<String> downloading, String src, boolean[] hasError, TransferListener transferListener, Task task) {
        // Failed tasks complete too; returning here leaves them to onDownloadItemFailed, so each
        // path is removed once.
        if (!task.isSuccessful()) {
            return;
        }
        downloading.remove(src);
        if (downloading.size() == 0) {
            if (hasError[0]) {
                transferListener.onFailure();
            } else {
                transferListener.onSuccess();
            }
        }
    }

    private static void onDownloadItemFailed(Set<String> downloading, String src, boolean[] hasError, TransferListener transferListener, Exception e) {
        // Once the set empties after any failure, the result is always onFailure.
        downloading.remove(src);
        hasError[0] = true;
        if (downloading.size() == 0) {
            transferListener.onFailure();
        }
    }

    @Override
    public void moveItems(String targetFolder, List<SharedFolder> sharedFolders, final TransferListener transferListener) {
        // Copies each member object of each folder to targetFolder/<folder name>/<member>; for
        // example, folder Trip with member a.jpg and target /x gives /x/Trip/a.jpg.
        File targetDir = new File(targetFolder);
        final Set<String> copying = new HashSet<>();
        final boolean[] completedWithError = new boolean[]{false};
        boolean started = false;
        // An empty folder list succeeds at once; transferListener must be non-null on every path.
        if (sharedFolders.isEmpty()) {
            transferListener.onSuccess();
            return;
        }
        for (SharedFolder sharedFolder : sharedFolders) {
            for (String sharedItem : sharedFolder.getMembers()) {
                final String src = "shared_folders/" + sharedFolder.getFolderName() + "/" + sharedItem;
                File dest = new File(targetDir + File.separator + sharedFolder.getFolderName() + File.separator + sharedItem);
                if (!isWithin(targetDir, dest)) {
                    completedWithError[0] = true;
                    continue;
                }
                copying.add(src);
                started = true;
                // Creates the folder's subdirectory before the download, because the target file
                // needs an existing parent.
                dest.getParentFile().mkdirs();
                this.storage.getReference().child(src).getFile(dest)
                        .addOnCompleteListener((OnCompleteListener<FileDownloadTask.TaskSnapshot>) task -> onMoveItemDone(copying, src, completedWithError, transferListener, task))
                        .addOnFailureListener((OnFailureListener) e -> onMoveItemFailed(copying, src, completedWithError, transferListener, e));
            }
        }
        // When every member was rejected or no folder had members, no task will call back, so
        // checkMoveComplete decides the result here.
        if (!started) {
            checkMoveComplete(copying, completedWithError, transferListener);
        }
    }

    private void onMoveItemDone(Set<String> copying, String src, boolean[] completedWithError, TransferListener transferListener, Task task) {
        // a failed copy completes too: onMoveItemFailed answers for it
        if (!task.isSuccessful()) {
            return;
        }
        copying.remove(src);
        checkMoveComplete(copying, completedWithError, transferListener);
    }

    private void onMoveItemFailed(Set<String> copying, String src, boolean[] completedWithError, TransferListener transferListener, Exception e) {
        copying.remove(src);
        // Only a StorageException can be exempted; any other exception always sets the error flag.
        if (e instanceof StorageException) {
            switch (((StorageException) e).getErrorCode()) {
                // these storage error codes are not counted as failures
                case -13011:
                case -13010:
                    checkMoveComplete(copying, completedWithError, transferListener);
                    return;
                default:
                    break;
            }
        }
        completedWithError[0] = true;
        // Reports failure directly because the flag has just been set, which is the same outcome
        // checkMoveComplete would give.
        if (copying.size() == 0) {
            transferListener.onFailure();
        }
    }

    private void checkMoveComplete(Set<String> copying, boolean[] completedWithError, TransferListener transferListener) {
        if (copying.size() == 0) {
            if (completedWithError[0]) {
                transferListener.onFailure();
            } else {
                transferListener.onSuccess();
            }
        }
    }

    @Override
    public void handleItem(SharedFolder folder, SharedFileItem item, @NonNull final ResultListener resultListener) {
        String basePath = "shared_folders/" + folder.getFolderName();
        JSONArray parts = item.getParts();
        final Set<String> syncing = new HashSet<>();
        final boolean[] completedWithError = new boolean[]{false};
        int i = 0;
        // A null parts array skips straight to deleting the thumbnail.
        while (parts != null && i < parts.length()) {
            try {
                final String newItem = basePath + "/" + parts.getJSONObject(i).getString("name");
                syncing.add(newItem);
                this.storage.getReference(newItem).delete()
                        .addOnCompleteListener((OnCompleteListener<Void>) task -> onHandleItemDone(syncing, newItem, completedWithError, resultListener, task))
                        .addOnFailureListener((OnFailureListener) e -> onHandleItemFailed(syncing, newItem, completedWithError, resultListener, e));
                // i advances only after an entry is read, and the catch returns, so a bad entry
                // cannot make the loop repeat forever.
                i++;
            } catch (JSONException e) {
                e.printStackTrace();
                // Returning here skips the thumbnail deletion; the listener then hears only from
                // the part deletions already started.
                return;
            }
        }
        final String thumbSrc = basePath + "/" + item.getThumbnail();
        // The thumbnail path is added to the syncing set too, so the result waits for its
        // callbacks as well.
        syncing.add(thumbSrc);
        Task<Void> thumbTask = this.storage.getReference(thumbSrc).delete();
        thumbTask.addOnCompleteListener((OnCompleteListener<Void>) task -> onSyncItemDone(syncing, thumbSrc, completedWithError, resultListener, task))
                .addOnFailureListener((OnFailureListener) e -> onSyncItemFailed(syncing, thumbSrc, completedWithError, resultListener, e));
    }

    private void onHandleItemDone(Set<String> copying, String src, boolean[] completedWithError, ResultListener resultListener, Task task) {
        if (!task.isSuccessful()) {
            return;
        }
        copying.remove(src);
        checkHandleComplete(copying, completedWithError, resultListener);
    }

    private void onHandleItemFailed(Set<String> copying, String src, boolean[] completedWithError, ResultListener resultListener, Exception e) {
        copying.remove(src);
        if (e instanceof StorageException) {
            switch (((StorageException) e).getErrorCode()) {
                // these storage error codes are not counted as failures
                case -13011:
                case -13010:
                    checkHandleComplete(copying, completedWithError, resultListener);
                    return;
                default:
                    break;
            }
        }
        completedWithError[0] = true;
        checkHandleComplete(copying, completedWithError, resultListener);
    }

    /**
     * Handles the thumbnail deletion the same way onHandleItemDone handles parts, sharing the same
     * set and flag, so one answer covers both.
     */
    private void onSyncItemDone(Set<String> copying, String src, boolean[] completedWithError, ResultListener resultListener, Task task) {
        if (!task.isSuccessful()) {
            return;
        }
        copying.remove(src);
        checkHandleComplete(copying, completedWithError, resultListener);
    }

    private void onSyncItemFailed(Set<String> copying, String src, boolean[] completedWithError, ResultListener resultListener, Exception e) {
        copying.remove(src);
        if (e instanceof StorageException) {
            switch (((StorageException) e).getErrorCode()) {
                // these storage error codes are not counted as failures
                case -13011:
                case -13010:
                    checkHandleComplete(copying, completedWithError, resultListener);
                    return;
                default:
                    break;
            }
        }
        completedWithError[0] = true;
        checkHandleComplete(copying, completedWithError, resultListener);
    }

    /**
     * Reports only when the set is empty: failure if any deletion set the flag, otherwise success.
     */
    private void checkHandleComplete(Set<String> copying, boolean[] completedWithError, ResultListener resultListener) {
        if (copying.size() == 0) {
            if (completedWithError[0]) {
                resultListener.onFailure();
            } else {
                resultListener.onSuccess();
            }
        }
    }

    /**
     * The three listener interfaces have the same two methods but serve different operations:
     * ResultListener for handleItem, TransferListener for downloads and moves, and UploadListener
     * for uploads.
     */
    public interface ResultListener {
        void onSuccess();

        void onFailure();
    }

    public interface TransferListener {
        void onSuccess();

        void onFailure();
    }

    public interface UploadListener {
        void onSuccess();

        void onFailure();
    }
}
