/*
 * Looks up the title and selection TextViews of a date-header holder by id in the inflated view,
 * and clears them again on unbind.
 */
package com.velvitra.stash.gallery.core;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.velvitra.stash.R;

import butterknife.internal.Utils;

public class VaultAdapterDateItemLegacy$VaultAdapterDateItemHolder_ViewBinding implements
        Unbinder {
    private VaultAdapterDateItemLegacy.VaultAdapterDateItemHolder target;

    @UiThread
    public VaultAdapterDateItemLegacy$VaultAdapterDateItemHolder_ViewBinding(VaultAdapterDateItemLegacy.VaultAdapterDateItemHolder target,
                                                                             View source) {
        this.target = target;

        // findRequiredViewAsType throws, naming the field, if the id is missing or the view has
        // another type, so layout and holder must stay in step.
        target.mTextSelection = Utils.findRequiredViewAsType(source, R.id.text_selection, "field 'mTextSelection'", TextView.class);
        target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
    }

    @Override
    public void unbind() {
        // A second unbind returns here because target is already null. After the first call, the
        // holder no longer references its views.
        if (target == null) {
            return;
        }
        target.mTextSelection = null;
        target.mTitle = null;
        target = null;
    }
}
