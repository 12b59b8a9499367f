/*
 * Draws three concentric progress rings, each a CircleProgressDrawer, inside one view.
 * Construction creates the rings with a shared stroke width and background circle color and a
 * distinct arc color each; onMeasure sizes them from the smaller side of the view, and onDraw
 * draws them in array order. Callers set progress for a ring by index, either at once with a
 * redraw or animated with a redraw on each animation frame.
 */
package com.velvitra.stash.widgets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import unnamed.CircleProgressDrawer;

public class TripleCircleProgressBar extends View {
    /**
     * Read once from dimension resources in initRings and used in onMeasure to step the radii
     * inward.
     */
    private int ringSpacing;
    private int ringWidth;

    /**
     * Fixed at three; index 0 gets the largest radius in onMeasure, so it is the outer ring.
     */
    private CircleProgressDrawer[] rings = new CircleProgressDrawer[3];

    public TripleCircleProgressBar(Context context) {
        super(context);
        init();
    }

    public TripleCircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TripleCircleProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        initRings();
    }

    /**
     * Passes the same value to all three rings and requests no redraw.
     */
    public void setMaxSweepAngle(int maxSweepAngle) {
        for (CircleProgressDrawer ring : rings) {
            ring.setMaxAngle(maxSweepAngle);
        }
    }

    public int getRingWidth() {
        return ringWidth;
    }

    public int getRingSpacing() {
        return ringSpacing;
    }

    private void initRings() {
        // Dimensions are cast to int, dropping any fraction of a pixel.
        this.ringSpacing = (int) this.getResources().getDimension(2131165388);
        this.ringWidth = (int) this.getResources().getDimension(2131165389);
        final int circleColor = this.getResources().getColor(2131099940);

        // All rings share stroke width and circle color; only the arc colors set below tell them
        // apart.
        for (int i = 0; i < rings.length; i++) {
            rings[i] = new CircleProgressDrawer()
                    .setStrokeWidth(ringWidth)
                    .setCircleColor(circleColor);
        }

        rings[0].setArcColor(getResources().getColor(2131099982));
        rings[1].setArcColor(getResources().getColor(2131099977));
        rings[2].setArcColor(getResources().getColor(2131099847));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        final int viewWidth = getMeasuredWidth();
        final int viewHeight = getMeasuredHeight();
        // Example: a 300 by 200 view with ringWidth 10 gives radius 200 / 2 - 10 = 90.
        int radius = Math.min(viewWidth, viewHeight) / 2 - ringWidth;

        // Each inner ring shrinks by one ring width plus the spacing between rings.
        for (int i = 0; i < rings.length; i++) {
            // With ringSpacing 6 the radii in that example are 90, 74 and 58; a small view or wide
            // rings can drive an inner radius to zero or below.
            rings[i].setRadius(radius - i * (ringWidth + ringSpacing));
            rings[i].setCenter(viewWidth, viewHeight);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        for (CircleProgressDrawer ring : rings) {
            ring.draw(canvas);
        }
    }

    /**
     * index must be 0, 1 or 2 or the array access throws; invalidate schedules a redraw with the
     * new value.
     */
    public void setPercent(int index, float percent) {
        this.rings[index].setProgress(percent);
        invalidate();
    }

    /**
     * Each animator update only invalidates the view, so onDraw draws the rings again on every
     * frame of the given duration.
     */
    public void setPercentAnimated(int index, float percent, long duration) {
        this.rings[index].animateProgress(
            percent,
            duration,
            new ValueAnimator.AnimatorUpdateListener() {
                @Override public void onAnimationUpdate(ValueAnimator animation) {
                    invalidate();
                }
            }
        );
    }
}
