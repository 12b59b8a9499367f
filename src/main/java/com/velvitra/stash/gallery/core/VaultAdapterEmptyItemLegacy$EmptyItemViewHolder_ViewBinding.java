/*
 * Looks up the empty-state holder's title text and image by id in the inflated view, and clears
 * them again on unbind.
 */
package com.velvitra.stash.gallery.core;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.velvitra.stash.R;

import butterknife.internal.Utils;

public class VaultAdapterEmptyItemLegacy$EmptyItemViewHolder_ViewBinding implements Unbinder {
    private VaultAdapterEmptyItemLegacy.EmptyItemViewHolder target;

    @UiThread
    public VaultAdapterEmptyItemLegacy$EmptyItemViewHolder_ViewBinding(VaultAdapterEmptyItemLegacy.EmptyItemViewHolder target, View source) {
        this.target = target;

        // Each lookup throws, naming the field, if the id is absent or the view is of another
        // type.
        target.mNoFilesTitle = Utils.findRequiredViewAsType(source, R.id.no_files_title, "field 'mNoFilesTitle'", TextView.class);
        target.mImageNoFiles = Utils.findRequiredViewAsType(source, R.id.image_no_files, "field 'mImageNoFiles'", ImageView.class);
    }

    @Override
    public void unbind() {
        // Repeated calls do nothing once target has been cleared. Clearing the fields drops the
        // holder's references to the views.
        if (target == null) {
            return;
        }
        target.mNoFilesTitle = null;
        target.mImageNoFiles = null;
        target = null;
    }
}
