/*
 * Declares the date-row holder fields, a title and a selection text, that the matching binding
 * class fills by id.
 */
package com.velvitra.stash.gallery.core;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import butterknife.BindView;

import com.velvitra.stash.R;

import unnamed.LegacyPlaceholder;

@Deprecated
public class VaultAdapterDateItemLegacy extends LegacyPlaceholder {
    class VaultAdapterDateItemHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.title)
        TextView mTitle;

        @BindView(R.id.text_selection)
        TextView mTextSelection;

        /**
         * No view is passed to super; the binding class assigns the fields from its own source
         * view.
         */
        protected VaultAdapterDateItemHolder() {
            super(null);
        }
    }
}
