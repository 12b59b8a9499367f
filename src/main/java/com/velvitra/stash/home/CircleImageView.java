/*
 * Draws its image through a circular clip. Each measure pass rebuilds a circle path from the
 * measured size, and each draw call clips the canvas to that path before the inherited drawing
 * runs.
 */
package com.velvitra.stash.home;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import com.velvitra.stash.widgets.SafeImageView;

public class CircleImageView extends SafeImageView {

    private Path clipPath;

    public CircleImageView(Context context) {
        super(context);
        clipPath = new Path();
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        clipPath = new Path();
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        clipPath = new Path();
    }

    @Override
    public void draw(Canvas canvas) {
        // Saving and restoring around the clip keeps it from affecting anything drawn on this
        // canvas afterwards.
        canvas.save();
        canvas.clipPath(clipPath);
        super.draw(canvas);
        canvas.restore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        clipPath.reset();
        // The radius is always half the width. A 100 by 100 view gets a circle centred at (50, 50)
        // with radius 50; a view whose height differs from its width still uses the width.
        clipPath.addCircle(getMeasuredWidth() / 2.0f, getMeasuredHeight() / 2.0f, getMeasuredWidth() / 2.0f, Path.Direction.CW);
        invalidate();
    }
}
