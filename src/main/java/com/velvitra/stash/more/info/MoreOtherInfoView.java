/*
 * Shows an icon and title for one entry of More.OtherInfo, chosen by an XML attribute and
 * defaulting to HELP. Outside edit mode the constructor builds one presenter over an
 * OtherInfoRepository for that entry. The presenter gets this view in onAttachedToWindow and
 * onDone in onDetachedFromWindow. setIcon and setTitle are this view's side of
 * InfoItemContract.InfoItemView. Child views are looked up through a cache map keyed by id.
 */
package com.velvitra.stash.more.info;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.velvitra.stash.more.More;
import com.velvitra.stash.widgets.SafeImageView;

import java.util.HashMap;

import kotlin.jvm.internal.DefaultConstructorMarker;
import unnamed.InfoItemContract;
import unnamed.InfoItemPresenterImpl;
import kotlin.jvm.internal.Intrinsics;
import unnamed.OtherInfoRepository;
import unnamed.R;

public final class MoreOtherInfoView extends LinearLayout implements InfoItemContract.InfoItemView {
    private HashMap viewCache;
    private InfoItemContract.InfoItemPresenter presenter;

    public MoreOtherInfoView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        LayoutInflater.from(context).inflate(R.layout.view_more_other_info, (ViewGroup) this, true);
        // In a layout preview no attributes are read and no presenter is built, so the attach and
        // detach hooks below do nothing.
        if (!isInEditMode()) {
            TypedArray obtainStyledAttributes = context.getTheme().obtainStyledAttributes(attributeSet, R.styleable.MoreOtherInfo, 0, 0);
            try {
                // Index 0 is the first attribute of the MoreOtherInfo styleable; when it is not
                // set, HELP's id is used.
                int infoId = obtainStyledAttributes.getInt(0, More.OtherInfo.HELP.getId());
                MoreOtherInfoView moreOtherInfoView = this;
                More.OtherInfo info = More.OtherInfo.Companion.findById(infoId);
                // An id that matches no entry also falls back to HELP, so createPresenter always
                // gets an entry.
                if (info == null) {
                    info = More.OtherInfo.HELP;
                }
                moreOtherInfoView.presenter = moreOtherInfoView.createPresenter(info);
            } finally {
                // Recycling in finally returns the TypedArray even if the lookup or presenter
                // creation throws.
                obtainStyledAttributes.recycle();
            }
        }
    }

    // Default-arguments constructor: bit 2 of mask means the attribute set was left out.
    public MoreOtherInfoView(Context context, AttributeSet attributeSet, int mask, DefaultConstructorMarker defaultConstructorMarker) {
        this(context, (mask & 2) != 0 ? (AttributeSet) null : attributeSet);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The presenter field is kept after detach, so a view that is attached again calls
        // attachView on the same presenter.
        InfoItemContract.InfoItemPresenter infoItemPresenter = this.presenter;
        if (infoItemPresenter != null) {
            infoItemPresenter.attachView(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        InfoItemContract.InfoItemPresenter infoItemPresenter = this.presenter;
        if (infoItemPresenter != null) {
            infoItemPresenter.onDone();
        }
    }

    /**
     * The looked-up view is used here without the null check that setTitle makes.
     */
    @Override
    public void setIcon(Drawable drawable) {
        ((SafeImageView) getCachedView(R.id.infoIcon)).setImageDrawable(drawable);
    }

    @Override
    public void setTitle(String text) {
        Intrinsics.checkParameterIsNotNull(text, "text");
        AppCompatTextView appCompatTextView = (AppCompatTextView) getCachedView(R.id.title);
        Intrinsics.checkExpressionValueIsNotNull(appCompatTextView, "title");
        appCompatTextView.setText((CharSequence) text);
    }

    /**
     * Builds the repository from the view's own context; called once per view, from the
     * constructor.
     */
    private final InfoItemContract.InfoItemPresenter createPresenter(More.OtherInfo otherInfo) {
        Context context = getContext();
        Intrinsics.checkExpressionValueIsNotNull(context, "context");
        return new InfoItemPresenterImpl(new OtherInfoRepository(context, otherInfo));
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

    public MoreOtherInfoView(Context context) {
        this(context, null, 2, null);
    }
}
