/*
 * Provides a ViewPager whose height follows its first child. onMeasure measures normally, then
 * measures child 0 with the pager's own specs and measures the pager again with that child's
 * height as an exact value.
 */
package com.velvitra.stash.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class HeightWrappingViewPager extends ViewPager {

    public HeightWrappingViewPager(Context context) {
        super(context);
    }

    public HeightWrappingViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Child 0 is the first view in child order, not necessarily the page on screen. With no
        // children, the first measurement stands.
        View child = getChildAt(0);
        if (child == null) {
            return;
        }
        child.measure(widthMeasureSpec, heightMeasureSpec);
        int height = child.getMeasuredHeight();

        // wrap the pager's height to the first child's height
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

}
