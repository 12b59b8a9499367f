/*
 * Provides a ViewPager whose swiping can be turned off with setScrollEnabled. When swiping is
 * disabled, both touch handlers return false without calling the superclass, so the pager neither
 * takes touches from its children nor consumes them itself.
 */
package com.velvitra.stash.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class CustomViewPager extends ViewPager {

    private boolean scrollEnabled =
            true;

    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        return scrollEnabled && super.onInterceptTouchEvent(motionEvent);
    }

    public boolean onTouchEvent(MotionEvent motionEvent) {
        return scrollEnabled && super.onTouchEvent(motionEvent);
    }

    public final void setScrollEnabled(boolean z) {
        this.scrollEnabled = z;
    }

    public CustomViewPager(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        Intrinsics.checkParameterIsNotNull(context, "context");
    }

    /**
     * Bit 2 of i marks the attribute set as omitted and replaces it with null. The one-argument
     * constructor passes 2, so it always ends up with no attributes.
     */
    public CustomViewPager(Context context, AttributeSet attributeSet, int i,
                           DefaultConstructorMarker defaultConstructorMarker) {
        this(context, (i & 2) != 0 ? (AttributeSet) null : attributeSet);
    }

    public CustomViewPager(Context context) {
        this(context, null, 2, null);
    }
}
