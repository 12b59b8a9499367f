/*
 * Adapts an ImageRequest result to a ThumbnailView, showing the bitmap when one arrived and the
 * placeholder when the result is null.
 */
package unnamed;

import android.graphics.Bitmap;

final class ThumbnailCallback implements ImageRequest.OnFinishListener {
    final FolderContract2.FolderItemView.ThumbnailView listener;

    @Override
    public final void onFinish(Bitmap result) {
        if (result != null) {
            this.listener.showThumbnail(result);
        } else {
            this.listener.showPlaceholder();
        }
    }

    ThumbnailCallback(FolderContract2.FolderItemView.ThumbnailView thumbnailView) {
        this.listener = thumbnailView;
    }
}
