/*
 * Floating action button whose icon is a plus sign drawn as two filled rectangles, not loaded from
 * a drawable resource. initAttributes reads the plus colour from styled attributes, defaulting to
 * white, and then runs the superclass setup. Changing the colour calls updateBackground, and
 * createDrawable paints the plus in the current plusColor. Setting a custom icon is refused.
 */
package com.velvitra.stash.widgets.fab;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;

import unnamed.ViewIds;

public class AddFloatingActionButton extends FloatingActionButton {
    int plusColor;

    public AddFloatingActionButton(Context context) {
        this(context, null);
    }

    public AddFloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AddFloatingActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    void initAttributes(Context context, AttributeSet attributeSet) {
        final TypedArray attr = context.obtainStyledAttributes(attributeSet, ViewIds.Styleable.AddFloatingActionButton, 0, 0);
        // Reads index 0 of the styleable array and falls back to white when the attribute is not
        // set.
        plusColor = attr.getColor(0,
                getColor(android.R.color.white));
        attr.recycle();
        super.initAttributes(context, attributeSet);
    }

    public void setPlusColorResId(@ColorRes int plusColor) {
        setPlusColor(getColor(plusColor));
    }

    public void setPlusColor(int plusColor) {
        // Skips updateBackground when the colour is unchanged.
        if (this.plusColor != plusColor) {
            this.plusColor = plusColor;
            updateBackground();
        }
    }

    @Override
    public void setIcon(@DrawableRes int icon) {
        // Always throws, so the plus from createDrawable is the only icon this button shows.
        throw new UnsupportedOperationException("Use FloatingActionButton if you want to use custom icon");
    }

    @Override
    Drawable createDrawable() {
        // For example, an icon size of 24, plusSize 14 and a stroke dimension of 2 give half-stroke
        // 1, offset 5 and center 12. The bars then span 5 to 19, with a thickness from 11 to 13.
        float size = getDimension(2131165366);
        float center = size / 2;
        final float plusSize = getDimension(2131165368);
        // Half the stroke width, so each bar extends plusStroke on both sides of the centre line.
        final float plusStroke = getDimension(2131165369) / 2;
        final float offset = (size - plusSize) / 2;

        final Shape plus = new Shape() {
            @Override
            public void draw(Canvas canvas, Paint paint) {
                // Horizontal bar, inset by offset from the left and right edges.
                canvas.drawRect(offset, center - plusStroke, size - offset, center + plusStroke, paint);
                // Vertical bar, the same shape turned upright, crossing the first bar at the
                // centre.
                canvas.drawRect(center - plusStroke, offset, center + plusStroke, size - offset, paint);
            }
        };

        ShapeDrawable drawable = new ShapeDrawable(plus);
        Paint paint = drawable.getPaint();
        paint.setColor(plusColor);
        // A filled, anti-aliased paint makes both bars solid blocks of plusColor.
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);

        return drawable;
    }
}
