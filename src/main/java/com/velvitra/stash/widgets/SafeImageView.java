/*
 * Keeps an image view from drawing a bitmap that was recycled after being set. setImageBitmap
 * remembers the bitmap, the other image setters forget it, and onDraw checks it before drawing.
 */
package com.velvitra.stash.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.Log;

public class SafeImageView extends AppCompatImageView {

    private Bitmap currentBitmap;

    public SafeImageView(Context context) {
        super(context);
    }

    public SafeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SafeImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);

        // Only bitmaps set through this method are tracked; the other setters clear the tracking.
        currentBitmap = bm;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        currentBitmap = null;
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        currentBitmap = null;
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        currentBitmap = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Drawing a recycled bitmap makes the canvas throw, so the image is cleared first.
        // setImageBitmap(null) also resets currentBitmap, so each recycled bitmap is logged once.
        if (currentBitmap != null && currentBitmap.isRecycled()) {
            setImageBitmap(null);
            Log.e("SafeImageView", "bitmap recycled");
        }

        super.onDraw(canvas);
    }
}
