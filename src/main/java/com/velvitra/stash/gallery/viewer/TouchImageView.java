/*
 * Draws the drawable through one matrix. fitImage resets that matrix to a centred fit whenever the
 * drawable or the view size changes. zoomBy and panBy then post scale and translate steps onto the
 * same matrix, and keepInBounds re-centres or clamps the result after each step. zoom holds the
 * total scale relative to the fitted one and decides panning, the double-tap toggle, horizontal
 * scroll reporting and parent interception. onTouchEvent passes every event to both detectors
 * before its own pointer tracking, so pinch, double tap and drags all read one event stream.
 */
package com.velvitra.stash.gallery.viewer;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Image page of the viewer: the picture is fitted to the view, pinch and double tap zoom it,
 * dragging pans it while zoomed. At the fitted scale horizontal drags are left to the pager.
 */
public class TouchImageView extends AppCompatImageView {
    /**
     * Both limits are multiples of the fitted scale, not of the image's pixel size.
     */
    private static final float MAX_ZOOM = 4f;
    private static final float DOUBLE_TAP_ZOOM = 2.5f;

    /**
     * This is the only matrix ever applied; every gesture edits it in place, and setImageMatrix
     * then pushes it to the view.
     */
    private final Matrix imageMatrix = new Matrix();
    /**
     * A value of 1 means fitted; zoomBy keeps it between 1 and MAX_ZOOM.
     */
    private float zoom = 1f;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;
    /**
     * The previous pointer position, used to turn each move event into a pan delta.
     */
    private float lastX;
    private float lastY;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    /** Sets up the gesture handling; calling it again resets the zoom. */
    public void initialize(Context context) {
        zoom = 1f;
        // The MATRIX scale type makes the view draw with the matrix from setImageMatrix instead of
        // fitting the image itself.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Any zoom above the fit returns to the fit; at the fit, a double tap zooms 2.5x
                // around the tap point.
                if (zoom > 1f) {
                    fitImage();
                } else {
                    zoomBy(DOUBLE_TAP_ZOOM, e.getX(), e.getY());
                }
                return true;
            }
        });
    }

    public float getCurrentZoom() {
        return zoom;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    private void fitImage() {
        Drawable drawable = getDrawable();
        // zoom is reset even when the early return below leaves the matrix unchanged.
        zoom = 1f;
        // Before layout, or with no drawable or a drawable without an intrinsic size, there is
        // nothing to fit to.
        if (drawable == null || getWidth() == 0 || getHeight() == 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        RectF source = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        RectF target = new RectF(0, 0, getWidth(), getHeight());
        // CENTER keeps the aspect ratio: a 2000x1000 image in a 1000x1000 view is scaled by 0.5
        // and moved 250 down.
        imageMatrix.setRectToRect(source, target, Matrix.ScaleToFit.CENTER);
        setImageMatrix(imageMatrix);
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        // The product is clamped first and the applied factor is derived from the clamped value,
        // so the matrix and zoom stay in step: at zoom 3, a pinch factor of 2 gives newZoom 4 and
        // an applied factor of 4/3.
        float newZoom = Math.max(1f, Math.min(MAX_ZOOM, zoom * factor));
        factor = newZoom / zoom;
        zoom = newZoom;
        imageMatrix.postScale(factor, factor, focusX, focusY);
        keepInBounds();
    }

    private void panBy(float dx, float dy) {
        imageMatrix.postTranslate(dx, dy);
        keepInBounds();
    }

    /** Centres an image smaller than the view and keeps a larger one from leaving its edges. */
    private void keepInBounds() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        // Maps the image's own bounds through the matrix to find where the image sits on screen.
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        imageMatrix.mapRect(rect);
        imageMatrix.postTranslate(correction(rect.left, rect.right, getWidth()),
                correction(rect.top, rect.bottom, getHeight()));
        setImageMatrix(imageMatrix);
    }

    private static float correction(float start, float end, float size) {
        // An image no larger than the view on this axis is centred: start 100, end 500 and size
        // 1000 give (1000-400)/2-100 = 200.
        if (end - start <= size) {
            return (size - (end - start)) / 2 - start;
        }
        // A larger image with a gap before its start is moved back to 0, and a gap after its end
        // is closed by moving the end to size.
        if (start > 0) {
            return -start;
        }
        if (end < size) {
            return size - end;
        }
        return 0;
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        Drawable drawable = getDrawable();
        if (drawable == null || zoom <= 1f) {
            return false;
        }
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        imageMatrix.mapRect(rect);
        // The 1-pixel slack keeps rounding leftovers from reporting scroll room when an edge is
        // already aligned.
        return direction < 0 ? rect.left < -1 : rect.right > getWidth() + 1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors receive every event, including moves that a pinch consumes.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // When a finger lifts, tracking moves to a remaining pointer so the next move does
                // not jump: index 1 if the lifting pointer was 0, otherwise 0.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(remaining);
                lastY = event.getY(remaining);
                break;
            case MotionEvent.ACTION_MOVE:
                // During a pinch, moves only update the last point, so the scale gesture is not
                // also panned.
                if (!scaleDetector.isInProgress() && zoom > 1f) {
                    panBy(event.getX() - lastX, event.getY() - lastY);
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            default:
                break;
        }
        // While zoomed, ancestors such as a pager are asked not to take the gesture; at the fit
        // they may still take horizontal drags.
        if (zoom > 1f && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return true;
    }
}
