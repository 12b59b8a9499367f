/*
 * Fills one premium-feature row from a TrialDiscoveryPremiumFeatures item with its title, optional
 * icon and description. For rows marked RIGHT it also moves the icon to the parent's end edge and
 * start-aligns the name. The orientation is stored on the holder and is only applied when bind
 * runs.
 */
package com.velvitra.stash.premium.activity.fragments.trial.adapter

import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.velvitra.stash.widgets.SafeImageView
import unnamed.TrialDiscoveryPremiumFeatures
import unnamed.ViewIds

class TrialPremiumFeaturesViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

    /**
     * Read only inside bind, so setViewOrientation must be called before bind to take effect.
     */
    private var viewOrientation: ViewOrientation =
            ViewOrientation.LEFT

    enum class ViewOrientation {
        LEFT, RIGHT
    }

    fun setViewOrientation(orientation: ViewOrientation) {
        viewOrientation = orientation
    }

    /**
     * Each call looks the views up again by id, and the icon is set only when the item has one.
     */
    fun bind(item: TrialDiscoveryPremiumFeatures) {
        itemView.findViewById<TextView>(ViewIds.Id.textFeatureName)
                .text = item.title
        if (item.icon != null) {
            itemView.findViewById<SafeImageView>(ViewIds.Id.imageFeatureIcon)
                    .setImageDrawable(item.icon)
        }
        itemView.findViewById<TextView>(ViewIds.Id.textFeatureDescription)
                .text = item.description

        if (viewOrientation == ViewOrientation.RIGHT) {
            // The cast assumes the icon's parent is a RelativeLayout and throws ClassCastException
            // otherwise. The params are changed and then assigned back so the view lays itself out
            // again.
            val layoutParams = itemView.findViewById<SafeImageView>(ViewIds.Id.imageFeatureIcon)
                    .layoutParams as RelativeLayout.LayoutParams
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE)
            itemView.findViewById<SafeImageView>(ViewIds.Id.imageFeatureIcon)
                    .layoutParams = layoutParams
            itemView.findViewById<TextView>(ViewIds.Id.textFeatureName)
                    .gravity = Gravity.START
        }
    }
}
