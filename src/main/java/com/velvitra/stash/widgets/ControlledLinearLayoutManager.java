/*
 * Provides a LinearLayoutManager whose scrolling can be switched off. While scrollEnabled is
 * false, both canScroll checks answer false, so scroll gestures are ignored in either direction.
 */
package com.velvitra.stash.widgets;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

import kotlin.jvm.internal.Intrinsics;

public final class ControlledLinearLayoutManager extends LinearLayoutManager {

    private boolean scrollEnabled =
            true;

    /**
     * When scrolling is enabled, the answer still depends on the orientation given to the
     * constructor.
     */
    public boolean canScrollHorizontally() {
        return scrollEnabled && super.canScrollHorizontally();
    }

    public boolean canScrollVertically() {
        return scrollEnabled && super.canScrollVertically();
    }

    public final void setScrollEnabled(boolean z) {
        this.scrollEnabled = z;
    }

    public ControlledLinearLayoutManager(Context context, int i, boolean z) {
        super(context, i, z);
        Intrinsics.checkParameterIsNotNull(context, "context");
    }
}
