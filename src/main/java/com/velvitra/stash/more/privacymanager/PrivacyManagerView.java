/*
 * Shows a list of privacy features with grey full-width dividers between rows, above a count text
 * and a progress bar of enabled against total features. The constructor sets up the RecyclerView's
 * layout manager and dividers. setPresenter then builds a MoreAdapter around the presenter and
 * installs it on the list. clearPresenter drops both fields, while the RecyclerView keeps the
 * adapter last set on it.
 */
package com.velvitra.stash.more.privacymanager;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.velvitra.stash.widgets.ControlledLinearLayoutManager;

import java.util.HashMap;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import unnamed.MoreAdapter;
import unnamed.PrivacyContract;
import unnamed.R;

public final class PrivacyManagerView extends FrameLayout {
    private HashMap viewCache;
    private MoreAdapter adapter;
    private PrivacyContract.FeatureListScreen presenter;

    public PrivacyManagerView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        LayoutInflater.from(context).inflate(R.layout.view_privacy_manager, (ViewGroup) this, true);
        // Edit mode skips the layout manager and divider setup, leaving the list bare in previews.
        if (!isInEditMode()) {
            // Orientation 1 is vertical and the layout is not reversed, with scrolling turned off
            // through this custom manager's setScrollEnabled.
            ControlledLinearLayoutManager controlledLinearLayoutManager = new ControlledLinearLayoutManager(context, 1, false);
            controlledLinearLayoutManager.setScrollEnabled(false);
            // Orientation 1 here is vertical too, so dividers go between rows.
            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(context, 1);
            Drawable drawable = AppCompatResources.getDrawable(context, R.drawable.full_divider);
            // If the divider drawable cannot be loaded, the decoration keeps its default divider
            // and no tint is applied.
            if (drawable != null) {
                drawable.setTint(ContextCompat.getColor(context, R.color.grey_d));
                dividerItemDecoration.setDrawable(drawable);
            }
            RecyclerView recyclerView = (RecyclerView) getCachedView(R.id.recyclerView);
            Intrinsics.checkExpressionValueIsNotNull(recyclerView, "recyclerView");
            recyclerView.setLayoutManager((RecyclerView.LayoutManager) controlledLinearLayoutManager);
            ((RecyclerView) getCachedView(R.id.recyclerView)).addItemDecoration((RecyclerView.ItemDecoration) dividerItemDecoration);
        }
    }

    // Default-arguments constructor: bit 2 of mask means the attribute set was left out.
    public PrivacyManagerView(Context context, AttributeSet attributeSet, int mask, DefaultConstructorMarker defaultConstructorMarker) {
        this(context, (mask & 2) != 0 ? (AttributeSet) null : attributeSet);
    }

    public final void setPresenter(PrivacyContract.FeatureListScreen featureListScreen) {
        Intrinsics.checkParameterIsNotNull(featureListScreen, "presenter");
        this.presenter = featureListScreen;
        // The presenter is cast to FeatureListPresenter for the adapter, so an object not
        // implementing it fails here with ClassCastException. Each call builds a new adapter and
        // replaces the one on the list.
        this.adapter = new MoreAdapter((PrivacyContract.FeatureListContract.FeatureListPresenter) featureListScreen);
        RecyclerView recyclerView = (RecyclerView) getCachedView(R.id.recyclerView);
        Intrinsics.checkExpressionValueIsNotNull(recyclerView, "recyclerView");
        recyclerView.setAdapter((RecyclerView.Adapter) this.adapter);
    }

    public final void clearPresenter() {
        this.presenter = (PrivacyContract.FeatureListScreen) null;
        this.adapter = (MoreAdapter) null;
    }

    /**
     * For enabledCount 3 and totalCount 8, the text is formatted from 3 and 8, and the bar gets
     * max 8 and progress 3.
     */
    public final void updateFeatureCount(int enabledCount, int totalCount) {
        AppCompatTextView appCompatTextView = (AppCompatTextView) getCachedView(R.id.enabledFeaturesCount);
        Intrinsics.checkExpressionValueIsNotNull(appCompatTextView, "enabledFeaturesCount");
        Context context = getContext();
        Intrinsics.checkExpressionValueIsNotNull(context, "context");
        appCompatTextView.setText((CharSequence) context.getResources().getString(R.string.more_privacy_manager_features_count, new Object[]{Integer.valueOf(enabledCount), Integer.valueOf(totalCount)}));
        ProgressBar progressBar = (ProgressBar) getCachedView(R.id.progressBar);
        Intrinsics.checkExpressionValueIsNotNull(progressBar, "progressBar");
        // Max is set before progress because ProgressBar clamps progress to the current max; with
        // an old max of 5, progress 7 would otherwise be cut to 5.
        progressBar.setMax(totalCount);
        ProgressBar progressBar2 = (ProgressBar) getCachedView(R.id.progressBar);
        Intrinsics.checkExpressionValueIsNotNull(progressBar2, "progressBar");
        progressBar2.setProgress(enabledCount);
    }

    // Looks a child view up by id once and caches it.
    public View getCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(id));
        if (view != null) {
            return view;
        }
        View findViewById = findViewById(id);
        this.viewCache.put(Integer.valueOf(id), findViewById);
        return findViewById;
    }

    public PrivacyManagerView(Context context) {
        this(context, null, 2, null);
    }
}
