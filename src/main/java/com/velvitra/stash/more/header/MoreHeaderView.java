/*
 * Inflates the more-screen header layout into itself and shows or hides its premium tag image.
 * Child views are fetched through a lazily built map from id to view, so repeated lookups of the
 * same id skip findViewById. A presenter can be stored with setPresenter and dropped with
 * clearPresenter.
 */
package com.velvitra.stash.more.header;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.velvitra.stash.widgets.SafeImageView;

import java.util.HashMap;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import unnamed.ProfileContract;
import unnamed.R;

public final class MoreHeaderView extends FrameLayout {
    private HashMap viewCache;
    private ProfileContract.ProfilePresenter presenter;

    public MoreHeaderView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // attachToRoot is true, so the layout's children become children of this FrameLayout and
        // findViewById on this view reaches them.
        LayoutInflater.from(context).inflate(R.layout.view_more_header, (ViewGroup) this, true);
    }

    // Default-arguments constructor: bit 2 of mask means the attribute set was left out.
    public MoreHeaderView(Context context, AttributeSet attributeSet, int mask, DefaultConstructorMarker defaultConstructorMarker) {
        this(context, (mask & 2) != 0 ? (AttributeSet) null : attributeSet);
    }

    public final void setPresenter(ProfileContract.ProfilePresenter presenter) {
        // A null presenter fails here with an exception instead of being stored; clearPresenter is
        // the way to drop one.
        Intrinsics.checkParameterIsNotNull(presenter, "presenter");
        this.presenter = presenter;
    }

    public final void clearPresenter() {
        this.presenter = (ProfileContract.ProfilePresenter) null;
    }

    public final void showPremiumTag() {
        SafeImageView safeImageView = (SafeImageView) getCachedView(R.id.premiumTag);
        // Fails with an exception if the inflated layout has no premiumTag view.
        Intrinsics.checkExpressionValueIsNotNull(safeImageView, "premiumTag");
        safeImageView.setVisibility(View.VISIBLE);
    }

    public final void hidePremiumTag() {
        SafeImageView safeImageView = (SafeImageView) getCachedView(R.id.premiumTag);
        Intrinsics.checkExpressionValueIsNotNull(safeImageView, "premiumTag");
        // GONE, so the tag also gives up its layout space rather than just turning
        // invisible.
        safeImageView.setVisibility(View.GONE);
    }

    // Looks a child view up by id once and caches it.
    public View getCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(id));
        // A null from findViewById is stored too but reads back as null, so a missing id is
        // searched for again on every call.
        if (view != null) {
            return view;
        }
        View findViewById = findViewById(id);
        this.viewCache.put(Integer.valueOf(id), findViewById);
        return findViewById;
    }

    public MoreHeaderView(Context context) {
        // Mask 2 marks the attribute set as omitted, so the two-argument constructor runs with
        // null attributes.
        this(context, null, 2, null);
    }
}
