/*
 * Describes one image to load and where the result goes, built with chained setters. Setting the
 * callback starts the load through GalleryContentCache. Its answer is moved to the main thread and
 * given to the callback, or else to the image view and placeholder if those are held.
 */
package unnamed;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.velvitra.stash.data.StashItemInfo;
import com.velvitra.stash.gallery.content.GalleryContentCache;
import com.velvitra.stash.util.ThreadHelper;

import java.lang.ref.WeakReference;

public class ImageRequest {

    public interface OnFinishListener {
        void onFinish(Bitmap bitmap);
    }

    private StashItemInfo info;
    /**
     * Defaults to full quality; setThumbnailInfo switches it to THUMBNAIL.
     */
    private GalleryContentCache.IMAGE_QUALITY quality = GalleryContentCache.IMAGE_QUALITY.NORMAL;
    private WeakReference<ImageView> imageViewRef;
    private OnFinishListener callback;
    private View placeholder;
    private GalleryTask task = null;

    public ImageRequest(){
    }

    public ImageRequest setInfo(StashItemInfo info){
        this.info = info;
        return this;
    }

    public ImageRequest setThumbnailInfo(StashItemInfo info){
        this.info = info;
        this.quality = GalleryContentCache.IMAGE_QUALITY.THUMBNAIL;
        return this;
    }

    /**
     * Starts the request immediately, so the item info and quality must be set before this call.
     */
    public ImageRequest setCallback(OnFinishListener callback){
        this.callback = callback;
        requestImage();
        return this;
    }

    public StashItemInfo getInfo(){
        return info;
    }

    public GalleryContentCache.IMAGE_QUALITY getQuality(){
        return this.quality;
    }

    private void runOnMain(Runnable task){
        ThreadHelper.runInMain(task);
    }

    private void requestImage(){
        GalleryContentCache.loadBitmap(this, new GalleryContentCache.BitmapCallback() {
            @Override
            public void onBitmapLoaded(final Bitmap bitmap) {
                // Results are dropped when there is neither a view nor a callback to receive them.
                if (imageViewRef != null || callback != null) {
                    runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            showBitmap(bitmap);
                        }
                    });
                }
            }
        });
    }

    private void showBitmap(Bitmap bitmap){
        // A callback takes precedence: when one is set, the view is not updated, and a null bitmap
        // is passed through to it.
        if (callback != null){
            callback.onFinish(bitmap);
            return;
        }
        // else try to load in the imageView
        if (imageViewRef == null) {
            return;
        }
        ImageView imageView = imageViewRef.get();
        if (imageView == null) {
            return;
        }

        // A null bitmap keeps the current image, but the placeholder is still hidden and the view
        // is still shown.
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
        if (placeholder != null) {
            placeholder.setVisibility(View.GONE);
        }
        imageView.setVisibility(View.VISIBLE);

    }

    public static ImageRequest create(){
        return new ImageRequest();
    }
}
