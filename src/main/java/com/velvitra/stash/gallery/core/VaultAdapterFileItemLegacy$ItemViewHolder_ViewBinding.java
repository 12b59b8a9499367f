/*
 * Fills all twenty view fields of a file-item holder from the inflated view and clears them again
 * on unbind. The fields form two sets. The big layout has an image, checkbox, play icon, document
 * image and name, three sync-state icons, a sync animation and a shared icon. The small layout has
 * an image, checkbox, play icon, document image, name, description, sync animation and shared
 * icon. Both containers are bound, so the layout must hold every id.
 */
package com.velvitra.stash.gallery.core;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.airbnb.lottie.LottieAnimationView;
import com.velvitra.stash.R;

import butterknife.internal.Utils;

public class VaultAdapterFileItemLegacy$ItemViewHolder_ViewBinding implements Unbinder {
    private VaultAdapterFileItemLegacy.ItemViewHolder target;

    @UiThread
    public VaultAdapterFileItemLegacy$ItemViewHolder_ViewBinding(VaultAdapterFileItemLegacy.ItemViewHolder target,
                                                                 View source) {
        this.target = target;

        // The two layout containers are fetched as plain Views with no type check. Every other
        // field is checked against its declared type and throws on a mismatch or a missing id.
        target.layoutBig = Utils.findRequiredView(source, R.id.layoutBig, "field 'layoutBig'");
        target.itemImage = Utils.findRequiredViewAsType(source, R.id.item_image, "field 'itemImage'", ImageView.class);
        target.checkBox = Utils.findRequiredViewAsType(source, R.id.checkBox, "field 'checkBox'", CheckBox.class);
        target.playIcon = Utils.findRequiredViewAsType(source, R.id.play_icon, "field 'playIcon'", ImageView.class);
        target.docImg = Utils.findRequiredViewAsType(source, R.id.docImg, "field 'docImg'", ImageView.class);
        target.docFilename = Utils.findRequiredViewAsType(source, R.id.docFilename, "field 'docFilename'", TextView.class);
        // The three sync-state icons exist only in the big set; the small set shows sync only
        // through its animation.
        target.itemToBeSyncedIcon = Utils.findRequiredViewAsType(source, R.id.item_to_be_synced, "field 'itemToBeSyncedIcon'", ImageView.class);
        target.itemSyncedIcon = Utils.findRequiredViewAsType(source, R.id.item_synced, "field 'itemSyncedIcon'", ImageView.class);
        target.itemNotSyncedIcon = Utils.findRequiredViewAsType(source, R.id.item_not_synced, "field 'itemNotSyncedIcon'", ImageView.class);
        target.syncAnimation = Utils.findRequiredViewAsType(source, R.id.sync_animation, "field 'syncAnimation'", LottieAnimationView.class);
        target.sharedIcon = Utils.findRequiredViewAsType(source, R.id.item_shared, "field 'sharedIcon'", ImageView.class);
        // From here on the lookups fill the small-layout set.
        target.layoutSmall = Utils.findRequiredView(source, R.id.layoutSmall, "field 'layoutSmall'");
        target.itemImageSmall = Utils.findRequiredViewAsType(source, R.id.item_image_small, "field 'itemImageSmall'", ImageView.class);
        target.checkBoxSmall = Utils.findRequiredViewAsType(source, R.id.checkBoxSmall, "field 'checkBoxSmall'", CheckBox.class);
        target.playIconSmall = Utils.findRequiredViewAsType(source, R.id.play_icon_small, "field 'playIconSmall'", ImageView.class);
        target.docImgSmall = Utils.findRequiredViewAsType(source, R.id.docImgSmall, "field 'docImgSmall'", ImageView.class);
        target.itemNameSmall = Utils.findRequiredViewAsType(source, R.id.itemNameSmall, "field 'itemNameSmall'", TextView.class);
        target.itemDescriptionSmall = Utils.findRequiredViewAsType(source, R.id.itemDescriptionSmall, "field 'itemDescriptionSmall'", TextView.class);
        target.syncAnimationSmall = Utils.findRequiredViewAsType(source, R.id.sync_animation_small, "field 'syncAnimationSmall'", LottieAnimationView.class);
        target.sharedIconSmall = Utils.findRequiredViewAsType(source, R.id.item_shared_small, "field 'sharedIconSmall'", ImageView.class);
    }

    /**
     * Nulls every field the constructor set, then target, so repeated calls return early. Any new
     * bound field needs both a lookup above and a reset here.
     */
    @Override
    public void unbind() {
        if (target == null) {
            return;
        }
        target.layoutBig = null;
        target.itemImage = null;
        target.checkBox = null;
        target.playIcon = null;
        target.docImg = null;
        target.docFilename = null;
        target.itemToBeSyncedIcon = null;
        target.itemSyncedIcon = null;
        target.itemNotSyncedIcon = null;
        target.syncAnimation = null;
        target.sharedIcon = null;
        target.layoutSmall = null;
        target.itemImageSmall = null;
        target.checkBoxSmall = null;
        target.playIconSmall = null;
        target.docImgSmall = null;
        target.itemNameSmall = null;
        target.itemDescriptionSmall = null;
        target.syncAnimationSmall = null;
        target.sharedIconSmall = null;
        target = null;
    }
}
