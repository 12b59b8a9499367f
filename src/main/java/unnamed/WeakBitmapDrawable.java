/*
 * Draws a weakly held bitmap and draws nothing once that bitmap is collected or recycled. The
 * bitmap is scaled into the bounds, or drawn unscaled at the origin when the bounds are empty.
 * Alpha and color filter both go through one shared Paint.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.lang.ref.WeakReference;

/**
 * A drawable that wraps a Bitmap with a weak reference to allow it to be
 * garbage collected.
 */
public class WeakBitmapDrawable extends Drawable {
  protected WeakReference<Bitmap> bitmapRef;
  protected Paint paint;

  /**
   * The sizes are captured at construction, so the reported size stays the same after the bitmap
   * is collected. A null bitmap gives 0 by 0.
   */
  protected int intrinsicWidth;
  protected int intrinsicHeight;

  public WeakBitmapDrawable(Bitmap bitmap) {
    bitmapRef = new WeakReference<>(bitmap);
    if (bitmap != null) {
      intrinsicWidth = bitmap.getWidth();
      intrinsicHeight = bitmap.getHeight();
    } else {
      intrinsicWidth = 0;
      intrinsicHeight = 0;
    }

    paint = new Paint();
    // Dithering and bitmap filtering smooth the image when it is scaled into bounds that differ
    // from its size.
    paint.setDither(true);
    paint.setFilterBitmap(true);
  }

  @Override
  public void draw(Canvas canvas) {
    //noinspection ConstantConditions
    if (bitmapRef != null) {
      Bitmap bitmap = bitmapRef.get();
      if (bitmap != null && !bitmap.isRecycled()) {
        Rect bounds = getBounds();
        // When the bounds have zero width or height, for example before setBounds, the bitmap is
        // drawn at its natural size at the origin.
        if (!bounds.isEmpty()) {
          canvas.drawBitmap(bitmap, null, getBounds(), paint);
        } else {
          canvas.drawBitmap(bitmap, 0, 0, paint);
        }
      }
    }
  }

  @Override
  public void setAlpha(int alpha) {
    paint.setAlpha(alpha);
  }

  @Override
  public void setColorFilter(ColorFilter colorFilter) {
    paint.setColorFilter(colorFilter);
  }

  @Override
  public int getOpacity() {
    // Reported as translucent because the bitmap may carry alpha or may disappear entirely.
    return PixelFormat.TRANSLUCENT;
  }

  @Override
  public int getIntrinsicWidth() {
    return intrinsicWidth;
  }

  @Override
  public int getIntrinsicHeight() {
    return intrinsicHeight;
  }

  /**
   * The minimum size equals the intrinsic size, so layouts do not shrink the drawable below the
   * original bitmap size.
   */
  @Override
  public int getMinimumWidth() {
    return intrinsicWidth;
  }

  @Override
  public int getMinimumHeight() {
    return intrinsicHeight;
  }
}
