/*
 * Bridges a bitmap callback to a thumbnail view, moving every result onto the main thread through
 * ThreadHelper: a bitmap is shown, while a null bitmap or an error shows the placeholder.
 */
package unnamed;

import android.graphics.Bitmap;

import com.velvitra.stash.util.ThreadHelper;

public final class ThumbnailListener implements FileAddCallbacks.BitmapCallback {
    final FolderContract2.FolderItemView.ThumbnailView listener;

    ThumbnailListener(FolderContract2.FolderItemView.ThumbnailView listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess(final Bitmap bitmap, String fileHash) {
        ThreadHelper.runInMain(new Runnable() {
            @Override
            public final void run() {
                if (bitmap != null) {
                    ThumbnailListener.this.listener.showThumbnail(bitmap);
                } else {
                    ThumbnailListener.this.listener.showPlaceholder();
                }
            }
        });
    }

    @Override
    public void onError() {
        ThreadHelper.runInMain(new Runnable() {
            @Override
            public final void run() {
                ThumbnailListener.this.listener.showPlaceholder();
            }
        });
    }
}
