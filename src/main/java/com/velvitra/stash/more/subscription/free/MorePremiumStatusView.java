/*
 * Shows a title, description, count text, progress bar and upgrade button, all filled in by the
 * caller through the setters. Outside edit mode a click on the upgrade button calls onDismissed on
 * the listener stored by setPresenter; with none stored, clicks do nothing. The listener is read
 * at click time, so setting or clearing it after construction takes effect at once. Child views
 * are resolved through an id-keyed cache map.
 */
package com.velvitra.stash.more.subscription.free;

import android.content.Context;
import android.support.design.button.MaterialButton;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.util.HashMap;

import kotlin.jvm.internal.DefaultConstructorMarker;
import unnamed.FeatureCallbacks;
import kotlin.jvm.internal.Intrinsics;
import unnamed.R;

public final class MorePremiumStatusView extends FrameLayout {
    private HashMap viewCache;
    private FeatureCallbacks.ItemDismissListener presenter;

    public MorePremiumStatusView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // attachToRoot is true, so the layout's children become direct children of this
        // FrameLayout and the cached lookups find them.
        LayoutInflater.from(context).inflate(R.layout.view_more_premiun_status, (ViewGroup) this, true);
        // In a layout preview the button gets no click listener.
        if (!isInEditMode()) {
            ((MaterialButton) getCachedView(R.id.upgradeButton)).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // Reads the field on each click instead of a copy taken at construction, so
                    // clearPresenter stops later clicks from reaching the old listener.
                    FeatureCallbacks.ItemDismissListener currentPresenter = MorePremiumStatusView.this.presenter;
                    if (currentPresenter != null) {
                        currentPresenter.onDismissed();
                    }
                }
            });
        }
    }

    // Default-arguments constructor: bit 2 of mask means the attribute set was left out.
    public MorePremiumStatusView(Context context, AttributeSet attributeSet, int mask, DefaultConstructorMarker defaultConstructorMarker) {
        this(context, (mask & 2) != 0 ? (AttributeSet) null : attributeSet);
    }

    public final void setPresenter(FeatureCallbacks.ItemDismissListener itemDismissListener) {
        // A null listener fails here with an exception; clearPresenter is the way to remove one.
        Intrinsics.checkParameterIsNotNull(itemDismissListener, "presenter");
        this.presenter = itemDismissListener;
    }

    public final void clearPresenter() {
        this.presenter = (FeatureCallbacks.ItemDismissListener) null;
    }

    public final void setTitle(String text) {
        // Null text fails with an exception; the same check guards setDescription, setCountText
        // and setButtonText.
        Intrinsics.checkParameterIsNotNull(text, "text");
        AppCompatTextView appCompatTextView = (AppCompatTextView) getCachedView(R.id.title);
        Intrinsics.checkExpressionValueIsNotNull(appCompatTextView, "title");
        appCompatTextView.setText((CharSequence) text);
    }

    public final void setDescription(String text) {
        Intrinsics.checkParameterIsNotNull(text, "text");
        AppCompatTextView appCompatTextView = (AppCompatTextView) getCachedView(R.id.description);
        Intrinsics.checkExpressionValueIsNotNull(appCompatTextView, "description");
        appCompatTextView.setText((CharSequence) text);
    }

    /**
     * Only sets the bar, and the second lookup is a cache hit; the count text beside it is set
     * separately through setCountText, so the two are not tied together here.
     */
    public final void setCountProgress(int progress, int max) {
        ProgressBar progressBar = (ProgressBar) getCachedView(R.id.progressBar);
        Intrinsics.checkExpressionValueIsNotNull(progressBar, "progressBar");
        progressBar.setProgress(progress);
        ProgressBar progressBar2 = (ProgressBar) getCachedView(R.id.progressBar);
        Intrinsics.checkExpressionValueIsNotNull(progressBar2, "progressBar");
        progressBar2.setMax(max);
    }

    public final void setCountText(String text) {
        Intrinsics.checkParameterIsNotNull(text, "text");
        AppCompatTextView appCompatTextView = (AppCompatTextView) getCachedView(R.id.count);
        Intrinsics.checkExpressionValueIsNotNull(appCompatTextView, "count");
        appCompatTextView.setText((CharSequence) text);
    }

    /**
     * Changes only the label; the click behaviour stays as set in the constructor.
     */
    public final void setButtonText(String text) {
        Intrinsics.checkParameterIsNotNull(text, "text");
        MaterialButton materialButton = (MaterialButton) getCachedView(R.id.upgradeButton);
        Intrinsics.checkExpressionValueIsNotNull(materialButton, "upgradeButton");
        materialButton.setText((CharSequence) text);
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

    public MorePremiumStatusView(Context context) {
        // Passes mask 2 so the attribute set is treated as omitted and null reaches the
        // two-argument constructor.
        this(context, null, 2, null);
    }
}
