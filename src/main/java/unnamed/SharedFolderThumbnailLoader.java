/*
 * Supplies the thumbnail for a shared folder in a folder list. It filters the folder's files and
 * shows a fixed document icon when the chosen file is a document. Otherwise it asks the shared
 * folder manager to render a thumbnail, and it shows a placeholder when no candidate files remain.
 * Rendered results come back through ThumbnailListener.
 */
package unnamed;

import kotlin.collections.CollectionsKt;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.velvitra.stash.encrypt.FileEncryptor;

import java.util.ArrayList;
import java.util.List;

public final class SharedFolderThumbnailLoader implements FolderContract2.ThumbnailLoader {
    private final SharedFolderManager sharedFolderController;
    private final Resources resources;

    public SharedFolderThumbnailLoader(SharedFolderManager sharedFolderController, Resources resources) {
        this.sharedFolderController = sharedFolderController;
        this.resources = resources;
    }

    @Override
    public void loadInto(FolderSummary folderSummary, FolderContract2.FolderItemView.ThumbnailView listener) {
        // Only SharedFolder summaries are accepted; any other type throws IllegalStateException.
        if (!(folderSummary instanceof SharedFolder)) {
            throw new IllegalStateException("Folder is not a SharedFolder");
        }
        SharedFolder folder = (SharedFolder) folderSummary;
        List<SharedFileItem> allFiles = folder.listAllFiles();
        List<SharedFileItem> collection;
        if (allFiles != null) {
            collection = new ArrayList<>();
            for (SharedFileItem it : allFiles) {
                // Files with status 1 are excluded from the candidates. A null file list leaves
                // collection null and leads to the placeholder, just like an empty list.
                if (it.getStatus() != 1) {
                    collection.add(it);
                }
            }
        } else {
            collection = null;
        }
        if (collection != null && !collection.isEmpty()) {
            // The folder's latest file is preferred even if it is not among the filtered
            // candidates; the first candidate is used only when there is no latest file.
            SharedFileItem thumb = folder.getLatestFile();
            if (thumb == null) {
                thumb = (SharedFileItem) CollectionsKt.first(collection);
            }
            FileEncryptor.FILE_TYPE fileType = thumb.getFileType();
            // A null file type skips the switch and goes to the rendered-thumbnail path.
            if (fileType != null) {
                switch (fileType) {
                    case DOCUMENT:
                        // Documents use a fixed icon instead of a generated thumbnail
                        Bitmap bitmap = BitmapFactory.decodeResource(this.resources, R.drawable.folder_doc);
                        listener.showThumbnail(bitmap);
                        return;
                    default:
                        break;
                }
            }
            SharedFolderManager sharedFolderController = this.sharedFolderController;
            Integer folderId = folder.getId();
            // folderId is unboxed here, so a null id throws NullPointerException.
            sharedFolderController.loadThumbnail(folderId.intValue(), thumb, new ThumbnailListener(listener));
        } else {
            listener.showPlaceholder();
        }
    }
}
