/*
 * Chooses a folder's thumbnail and delivers it to a ThumbnailView. A folder without valid items
 * gets a placeholder, and a document item gets a bundled drawable. Any other item is loaded
 * through ImageRequest, which reports back via ThumbnailCallback. Only StashFolder instances are
 * accepted.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.velvitra.stash.data.StashItemInfo;
import com.velvitra.stash.encrypt.FileEncryptor;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class FolderThumbnailLoader implements FolderContract2.ThumbnailLoader {
    private final Resources resources;
    private final ImageRequest bitmapLoader;

    @Override
    public void loadInto(FolderSummary folder, final FolderContract2.FolderItemView.ThumbnailView listener) {
        Intrinsics.checkParameterIsNotNull(folder, "folder");
        Intrinsics.checkParameterIsNotNull(listener, "listener");
        // Any other FolderSummary type ends in IllegalStateException at the bottom of the method.
        if (folder instanceof StashFolder) {
            StashFolder stashFolder = (StashFolder) folder;
            List<StashItemInfo> folderItems = stashFolder.getValidItems();
            Intrinsics.checkExpressionValueIsNotNull(folderItems, "folderItems");
            if (!folderItems.isEmpty()) {
                // The folder's designated thumbnail item is preferred; without one, the first
                // valid item is used.
                StashItemInfo stashItemInfo = stashFolder.getThumbItem();
                if (stashItemInfo == null) {
                    stashItemInfo = CollectionsKt.first(folderItems);
                }
                Intrinsics.checkExpressionValueIsNotNull(stashItemInfo, "thumb");

                FileEncryptor.FILE_TYPE fileType = stashItemInfo.getFileType();
                if (fileType != null) {
                    // Document thumbnails are decoded at once from resources and returned without
                    // touching bitmapLoader. Photos, videos and a null type fall through to the
                    // image request.
                    switch (fileType) {
                        case DOCUMENT:
                            Resources resources = this.resources;
                            // R.drawable.folder_doc
                            Bitmap decodeResource = BitmapFactory.decodeResource(resources, 2131230908);
                            Intrinsics.checkExpressionValueIsNotNull(decodeResource, "BitmapFactory.decodeReso…s, R.drawable.folder_doc)");
                            listener.showThumbnail(decodeResource);
                            return;
                        default:
                            break;
                    }
                }
                // The item and callback are set on the shared bitmapLoader; the listener hears
                // back only through ThumbnailCallback.
                this.bitmapLoader.setThumbnailInfo(stashItemInfo).setCallback((ImageRequest.OnFinishListener) new ThumbnailCallback(listener));
                return;
            }
            // An empty valid-item list gets the placeholder without any lookup of a thumb item.
            listener.showPlaceholder();
            return;
        }
        throw new IllegalStateException("Folder is not a StashFolder");
    }

    public FolderThumbnailLoader(ImageRequest bitmapLoader, Resources resources) {
        Intrinsics.checkParameterIsNotNull(bitmapLoader, "bitmapLoader");
        Intrinsics.checkParameterIsNotNull(resources, "resources");
        this.bitmapLoader = bitmapLoader;
        this.resources = resources;
    }
}
