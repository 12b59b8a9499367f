/*
 * Shows the More screen footer: five info rows for help, FAQ, share, rate and about, each
 * forwarding its tap to the current OtherInfoPresenter. The presenter is attached and detached
 * from outside through setPresenter and clearPresenter. The click listeners read the field at tap
 * time through the static getPresenter accessor, so a tap before a presenter is set or after it is
 * cleared does nothing. Child rows are found once by id and then reused from a map.
 */
package com.velvitra.stash.more.footer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.velvitra.stash.more.info.MoreOtherInfoView;

import java.util.HashMap;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import unnamed.OtherInfoContract;
import unnamed.R;

public final class MoreFooterView extends FrameLayout {
    /**
     * Maps view id to child view and is created lazily on the first lookup. A stored null counts
     * as a miss, so that id is searched again next time.
     */
    private HashMap viewCache;
    /**
     * This is null until setPresenter is called and null again after clearPresenter.
     */
    private OtherInfoContract.OtherInfoPresenter presenter;

    // Default-argument bridge: bit 2 in the mask means the attribute set was omitted.
    public MoreFooterView(Context context, AttributeSet attributeSet, int i, DefaultConstructorMarker defaultConstructorMarker) {
        // The one-argument constructor passes mask 2, so attributeSet becomes null.
        this(context, (i & 2) != 0 ? null : attributeSet);
    }

    /**
     * Gives the anonymous click listeners access to the private field without capturing its value.
     */
    public static final OtherInfoContract.OtherInfoPresenter getPresenter(MoreFooterView moreFooterView) {
        return moreFooterView.presenter;
    }

    public final void clearPresenter() {
        this.presenter = null;
    }

    /**
     * A null presenter is rejected here; clearPresenter is the way to detach one.
     */
    public final void setPresenter(OtherInfoContract.OtherInfoPresenter presenter2) {
        Intrinsics.checkParameterIsNotNull(presenter2, "presenter");
        this.presenter = presenter2;
    }

    /**
     * Returns the cached child for id i, falling back to findViewById and caching that result. It
     * only finds rows after the constructor has inflated the layout.
     */
    public View getCachedView(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(i));
        if (view != null) {
            return view;
        }
        View findViewById = findViewById(i);
        this.viewCache.put(Integer.valueOf(i), findViewById);
        return findViewById;
    }

    public MoreFooterView(Context context) {
        this(context, null, 2, null);
    }

    /**
     * The footer layout is inflated first, because the listener setup finds its rows by id. In the
     * layout editor no listeners are attached.
     */
    public MoreFooterView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        Intrinsics.checkParameterIsNotNull(context, "context");
        LayoutInflater.from(context).inflate(2131493073, (ViewGroup) this, true);
        if (!isInEditMode()) {
            ((MoreOtherInfoView) getCachedView(R.id.helpInfo)).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(android.view.View view) {
                    // Reading the presenter at click time, instead of capturing it, lets these
                    // listeners serve whatever presenter is attached later.
                    OtherInfoContract.OtherInfoPresenter otherInfoPresenter = MoreFooterView.getPresenter(MoreFooterView.this);
                    if (otherInfoPresenter != null) {
                        otherInfoPresenter.onHelp();
                    }
                }
            });
            ((MoreOtherInfoView) getCachedView(R.id.faqInfo)).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(android.view.View view) {
                    // Uses the same null-checked lookup as the help row, routed to onFaq.
                    OtherInfoContract.OtherInfoPresenter otherInfoPresenter = MoreFooterView.getPresenter(MoreFooterView.this);
                    if (otherInfoPresenter != null) {
                        otherInfoPresenter.onFaq();
                    }
                }
            });
            ((MoreOtherInfoView) getCachedView(R.id.shareInfo)).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(android.view.View view) {
                    // Uses the same pattern, routed to onShare.
                    OtherInfoContract.OtherInfoPresenter otherInfoPresenter = MoreFooterView.getPresenter(MoreFooterView.this);
                    if (otherInfoPresenter != null) {
                        otherInfoPresenter.onShare();
                    }
                }
            });
            ((MoreOtherInfoView) getCachedView(R.id.rateInfo)).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(android.view.View view) {
                    // Uses the same pattern, routed to onRate.
                    OtherInfoContract.OtherInfoPresenter otherInfoPresenter = MoreFooterView.getPresenter(MoreFooterView.this);
                    if (otherInfoPresenter != null) {
                        otherInfoPresenter.onRate();
                    }
                }
            });
            ((MoreOtherInfoView) getCachedView(R.id.aboutInfo)).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(android.view.View view) {
                    // Uses the same pattern, routed to onAbout.
                    OtherInfoContract.OtherInfoPresenter otherInfoPresenter = MoreFooterView.getPresenter(MoreFooterView.this);
                    if (otherInfoPresenter != null) {
                        otherInfoPresenter.onAbout();
                    }
                }
            });
        }
    }
}
