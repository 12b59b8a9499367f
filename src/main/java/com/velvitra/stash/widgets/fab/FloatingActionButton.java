package com.velvitra.stash.widgets.fab;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.support.annotation.ColorRes;
import android.support.annotation.DimenRes;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.velvitra.stash.R;

/**
 * A round action button: a filled circle with its icon on top, of the fab size, and a title the
 * menu shows beside it (and as its description).
 */
public class FloatingActionButton extends ImageButton {

    @DrawableRes
    private int icon;
    private String title;
    private int colorNormal;

    public FloatingActionButton(Context context) {
        this(context, null);
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public FloatingActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    void initAttributes(Context context, AttributeSet attributeSet) {
        // The colour starts as the accent colour until setColorNormalResId changes it.
        colorNormal = getColor(R.color.colorAccent);
        updateBackground();
    }

    /**
     * Rebuilt on every icon or colour change: the circle is layer 0 and the icon, inset, is layer
     * 1.
     */
    void updateBackground() {
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(colorNormal);
        LayerDrawable layers = new LayerDrawable(new Drawable[]{circle, createDrawable()});
        // The icon is centred. For example, a 56 px size and a 24 px icon give an inset of 16 px
        // on each side.
        int inset = (int) ((getDimension(R.dimen.fab_size_normal) - getDimension(R.dimen.fab_icon_size)) / 2);
        layers.setLayerInset(1, inset, inset, inset, inset);
        setBackground(layers);
    }

    Drawable createDrawable() {
        if (icon != 0) {
            return ContextCompat.getDrawable(getContext(), icon);
        }
        // An empty drawable shows nothing but keeps layer 1 in place for setLayerInset.
        return new GradientDrawable();
    }

    int getColor(@ColorRes int id) {
        return ContextCompat.getColor(getContext(), id);
    }

    float getDimension(@DimenRes int id) {
        return getResources().getDimension(id);
    }

    public void setIcon(@DrawableRes int icon) {
        // Setting the same icon skips the rebuild.
        if (this.icon != icon) {
            this.icon = icon;
            updateBackground();
        }
    }

    public void setColorNormalResId(@ColorRes int color) {
        colorNormal = getColor(color);
        updateBackground();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
        // The title doubles as the accessibility description.
        setContentDescription(title);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Always the normal fab size on both sides, whatever the measure specs ask.
        int size = (int) getDimension(R.dimen.fab_size_normal);
        setMeasuredDimension(size, size);
    }

}
