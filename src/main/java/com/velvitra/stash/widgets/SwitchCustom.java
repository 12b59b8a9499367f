/*
 * Switch that recolours its thumb and track from fixed color resources as soon as it is built,
 * which is why each constructor ends with applyTint. The two tint lists map three view states to
 * colors, and the enabled and checked changes the switch goes through pick which color is drawn,
 * so applyTint does not need to run again.
 */
package com.velvitra.stash.widgets;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;

public class SwitchCustom extends SwitchCompat {
    public SwitchCustom(Context context) {
        super(context);
        applyTint();
    }

    public SwitchCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTint();
    }

    public SwitchCustom(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyTint();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
    }

    /**
     * Builds one ColorStateList for the thumb and one for the track, then hands them to
     * DrawableCompat, which applies the tint to the switch's current thumb and track drawables.
     */
    private void applyTint() {

        // Rows are matched top to bottom and the first match wins, so the disabled row must stay
        // first: a disabled, checked switch matches it before the checked row, while an enabled,
        // checked one skips it and matches the second row.
        int[][] thumbStates = new int[][]{
                new int[]{-android.R.attr.state_enabled},
                new int[]{android.R.attr.state_checked},
                new int[]{-android.R.attr.state_checked},
        };

        // Each color sits at the same index as the state row it belongs to, so reordering one
        // array means reordering the other.
        int[] thumbColors = new int[]{
                this.getResources().getColor(2131100157),
                this.getResources().getColor(2131100159),
                this.getResources().getColor(2131100158),
        };

        int[][] trackStates = new int[][]{
                new int[]{-android.R.attr.state_enabled},
                new int[]{android.R.attr.state_checked},
                new int[]{-android.R.attr.state_checked},
        };

        // Same three-row order as the track states above.
        int[] trackColors = new int[]{
                this.getResources().getColor(2131100160),
                this.getResources().getColor(2131100162),
                this.getResources().getColor(2131100161),
        };

        ColorStateList thumbTintList = new ColorStateList(thumbStates, thumbColors);
        ColorStateList trackTintList = new ColorStateList(trackStates, trackColors);
        DrawableCompat.setTintList(getThumbDrawable(), thumbTintList);
        DrawableCompat.setTintList(getTrackDrawable(), trackTintList);
    }
}
