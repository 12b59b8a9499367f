package unnamed;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Pair;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;

/**
 * Moves a shared folder's files between this device and the cloud storage: encrypted parts and
 * thumbnails up, a member's item list up, items and member lists down, items removed.
 */
public interface SharedFileCallback {
    void encryptPair(SharedFolder folder, Pair<String, byte[]> pair, SharedFolderUploader.UploadListener uploadListener);

    /**
     * The upload listener may be null here.
     */
    void encryptStream(SharedFolder folder, FileInputStream fileInputStream, @Nullable SharedFolderUploader.UploadListener uploadListener);

    void downloadFile(File destDir, SharedFolder folder, SharedFileItem sharedFileItem, boolean isThumb, SharedFolderUploader.TransferListener transferListener);

    void moveItems(String targetFolder, List<SharedFolder> sharedFolders, SharedFolderUploader.TransferListener transferListener);

    /**
     * The result listener must not be null.
     */
    void handleItem(SharedFolder folder, SharedFileItem item, @NonNull SharedFolderUploader.ResultListener resultListener);
}
