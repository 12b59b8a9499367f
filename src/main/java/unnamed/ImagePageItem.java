/*
 * Shows one zoomable image page fed by a thumbnail request. createItemView builds the view, shows
 * whatever bitmap is already cached and queues load(). The thumbnail and full-image callbacks each
 * store their bitmap and redraw. Once a full image is stored it wins over any thumbnail, even one
 * that arrives later.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import com.velvitra.stash.gallery.viewer.TouchImageView;

public final class ImagePageItem extends ThumbnailRequest {

    private Bitmap thumbnail;
    private Bitmap fullImage;

    /**
     * Re-runs initialize before each new bitmap; if neither bitmap is loaded, it keeps the current
     * image and only forces a layout and a redraw.
     */
    private void applyBitmap(final TouchImageView itemImageView) {
        itemImageView.initialize(itemImageView.getContext());

        if (fullImage != null) {
            itemImageView.setImageBitmap(fullImage);
        } else if (thumbnail != null) {
            itemImageView.setImageBitmap(thumbnail);
        }

        itemImageView.requestLayout();
        itemImageView.invalidate();
    }

    @Override
    protected View createItemView(ViewGroup container) {
        Intrinsics.checkParameterIsNotNull(container, "container");
        TouchImageView itemImageView = new TouchImageView(container.getContext());
        // -1 is MATCH_PARENT, so the image fills the page in both directions.
        itemImageView.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        applyBitmap(itemImageView);

        // post defers load() to a later pass of the view's message queue, after this method has
        // returned the view.
        itemImageView.post((Runnable)(new Runnable() {
            @Override
            public final void run() {
                load();
            }
        }));

        return (View)itemImageView;
    }

    @Override
    protected void showData(View view, Object data) {
        Intrinsics.checkParameterIsNotNull(view, "view");

        // Data that is not a Bitmap is ignored; instanceof already rejects null.
        if (data != null && data instanceof Bitmap) {
            fullImage = (Bitmap)data;
            applyBitmap((TouchImageView)view);
        }
    }

    @Override
    protected void showBitmap(View view, Bitmap bitmap) {
        Intrinsics.checkParameterIsNotNull(view, "view");

        if (bitmap != null) {
            thumbnail = bitmap;
            applyBitmap((TouchImageView)view);
        }
    }

}
