/*
 * Sets up a TextField for password entry. The constructor finds the text input and its layout,
 * gives the text a fixed input type, turns on the layout's password visibility toggle and enables
 * the layout. Views are found through this class's own id-to-view map.
 */
package com.velvitra.stash.widgets;

import android.content.Context;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashMap;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import unnamed.ResourceIds2;

public final class PasswordTextField extends TextField {

    private HashMap viewCache5;

    /**
     * Caches lookups in viewCache5, apart from any cache the superclass keeps. A null result is
     * stored, but the next call looks it up again.
     */
    @Override
    public View findCachedView(int viewId) {
        if (viewCache5 == null) viewCache5 = new HashMap();
        View viewCache = (View) viewCache5.get(viewId);
        if (viewCache == null) {
            viewCache = findViewById(viewId);
            viewCache5.put(viewId, viewCache);
        }
        return viewCache;
    }

    public PasswordTextField(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        Intrinsics.checkParameterIsNotNull(context, "context");
        // Both views must be findable once the superclass constructor returns. The not-null checks
        // throw if either is missing.
        TextInputEditText inputValue = (TextInputEditText) findCachedView(ResourceIds2.ViewIds.inputText);
        Intrinsics.checkExpressionValueIsNotNull((Object) inputValue, "inputText");
        inputValue.setInputType(129);
        TextInputLayout pwLayout = (TextInputLayout) findCachedView(ResourceIds2.ViewIds.inputLayout);
        Intrinsics.checkExpressionValueIsNotNull((Object) pwLayout, "inputLayout");
        pwLayout.setPasswordVisibilityToggleEnabled(true);
        TextInputLayout enabledLayout = (TextInputLayout) findCachedView(ResourceIds2.ViewIds.inputLayout);
        Intrinsics.checkExpressionValueIsNotNull((Object) enabledLayout, "inputLayout");
        enabledLayout.setEnabled(true);
    }

    /**
     * Bit 2 of i marks the attribute set as omitted. The one-argument constructor passes 2, so it
     * gets a null attribute set.
     */
    public PasswordTextField(Context context, AttributeSet attributeSet, int i,
                             DefaultConstructorMarker defaultConstructorMarker) {
        this(context, (i & 2) != 0 ? (AttributeSet) null : attributeSet);
    }

    public PasswordTextField(Context context) {
        this(context, null, 2, null);
    }
}
