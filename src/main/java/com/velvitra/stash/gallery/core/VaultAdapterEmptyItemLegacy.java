/*
 * Declares the empty-state holder fields, a "no files" title and an image, that the matching
 * binding class fills by id.
 */
package com.velvitra.stash.gallery.core;

import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.velvitra.stash.R;

import unnamed.LegacyPlaceholder;

public class VaultAdapterEmptyItemLegacy extends LegacyPlaceholder {
    class EmptyItemViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.no_files_title)
        TextView mNoFilesTitle;

        @BindView(R.id.image_no_files)
        ImageView mImageNoFiles;

        /**
         * The holder is built without a view; its fields are set only through the binding class.
         */
        protected EmptyItemViewHolder() {
            super(null);
        }
    }
}
