/*
 * Declares the file-item holder fields that the matching binding class fills by id. There are two
 * parallel sets, one for a big layout and one for a small layout, each with its own image,
 * checkbox, play icon, document image and sync animation.
 */
package com.velvitra.stash.gallery.core;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.airbnb.lottie.LottieAnimationView;
import com.velvitra.stash.R;

import unnamed.LegacyPlaceholder;

public class VaultAdapterFileItemLegacy extends LegacyPlaceholder {
    class ItemViewHolder extends RecyclerView.ViewHolder {
        /**
         * Big-layout fields: the container, its thumbnail, selection checkbox, play and document
         * icons, file name, three sync-state icons, sync animation and shared marker.
         */
        @BindView(R.id.layoutBig)
        View layoutBig;

        @BindView(R.id.item_image)
        ImageView itemImage;

        @BindView(R.id.checkBox)
        CheckBox checkBox;

        @BindView(R.id.play_icon)
        ImageView playIcon;

        @BindView(R.id.docImg)
        ImageView docImg;

        @BindView(R.id.docFilename)
        TextView docFilename;

        @BindView(R.id.item_to_be_synced)
        ImageView itemToBeSyncedIcon;

        @BindView(R.id.item_synced)
        ImageView itemSyncedIcon;

        @BindView(R.id.item_not_synced)
        ImageView itemNotSyncedIcon;

        @BindView(R.id.sync_animation)
        LottieAnimationView syncAnimation;

        @BindView(R.id.item_shared)
        ImageView sharedIcon;

        /**
         * Small-layout fields: the container, its thumbnail, checkbox, play and document icons,
         * name and description texts, sync animation and shared marker.
         */
        @BindView(R.id.layoutSmall)
        View layoutSmall;

        @BindView(R.id.item_image_small)
        ImageView itemImageSmall;

        @BindView(R.id.checkBoxSmall)
        CheckBox checkBoxSmall;

        @BindView(R.id.play_icon_small)
        ImageView playIconSmall;

        @BindView(R.id.docImgSmall)
        ImageView docImgSmall;

        @BindView(R.id.itemNameSmall)
        TextView itemNameSmall;

        @BindView(R.id.itemDescriptionSmall)
        TextView itemDescriptionSmall;

        @BindView(R.id.sync_animation_small)
        LottieAnimationView syncAnimationSmall;

        @BindView(R.id.item_shared_small)
        ImageView sharedIconSmall;

        /**
         * Passes no view to super; the fields are reached only through the binding class.
         */
        protected ItemViewHolder() {
            super(null);
        }
    }
}
