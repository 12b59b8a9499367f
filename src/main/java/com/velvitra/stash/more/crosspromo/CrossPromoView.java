/*
 * Shows the cross-promotion entries as a paged carousel with one dot indicator per page and
 * automatic page rotation. bind stores the presenter, builds a MorePagerAdapter over it, adds one
 * dot per item, attaches the adapter with the first dot selected and then starts the
 * auto-scroller. unbind stops the scroller and drops the presenter, the adapter and the indicator
 * list. The constructor inflates the layout and, outside the layout editor, registers a page
 * listener that moves the selected dot and fades the settled page back in from half opacity. Child
 * views are looked up by id once and then reused from a map.
 */
package com.velvitra.stash.more.crosspromo;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velvitra.stash.widgets.CustomViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.CrossPromoHandler2;
import kotlin.jvm.internal.DefaultConstructorMarker;
import unnamed.DimenUtils;
import kotlin.jvm.internal.Intrinsics;
import unnamed.MorePagerAdapter;
import unnamed.R;

public final class CrossPromoView extends FrameLayout {
    public static final Companion Companion = new Companion(null);
    /**
     * Maps view id to child view and is created lazily on the first lookup. A null from
     * findViewById is stored too, but a null entry counts as a miss, so that id is searched again
     * on the next call.
     */
    private HashMap viewCache;
    private CrossPromoHandler2 autoScroller;
    /**
     * Holds one ImageView per page, in page order, so index i marks page i.
     */
    private final List<ImageView> indicators = new ArrayList();
    private CrossPromoContract.Presenter presenter;
    private MorePagerAdapter pagerAdapter;

    // Default-argument bridge: bit 2 in the mask means the attribute set was omitted.
    public CrossPromoView(Context context, AttributeSet attributeSet, int i, DefaultConstructorMarker defaultConstructorMarker) {
        // The one-argument constructor passes mask 2, so attributeSet is replaced by null.
        this(context, (i & 2) != 0 ? null : attributeSet);
    }

    /**
     * These static accessors let the anonymous listeners reach the adapter and the indicator
     * update. They read the current field, so after unbind they see a null adapter.
     */
    public static final MorePagerAdapter getPagerAdapter(CrossPromoView crossPromoView) {
        return crossPromoView.pagerAdapter;
    }

    public static final void selectPage(CrossPromoView crossPromoView, int i) {
        crossPromoView.updateIndicators(i);
    }

    /**
     * Indicators are added before setupPager so that its updateIndicators(0) has a dot to select.
     * The adapter is set on the pager before auto-scrolling starts moving pages.
     */
    public final void bind(CrossPromoContract.Presenter presenter, FragmentManager fragmentManager) {
        Intrinsics.checkParameterIsNotNull(presenter, "presenter");
        Intrinsics.checkParameterIsNotNull(fragmentManager, "fragmentManager");
        this.presenter = presenter;
        this.pagerAdapter = new MorePagerAdapter((CrossPromoContract.Provider.ItemProvider) presenter, fragmentManager);
        addIndicators(presenter.getCount());
        setupPager();
        startAutoScroll();
    }

    /**
     * Advances one page and wraps after the last. With 4 pages, current item 3 becomes 4, which
     * equals the count, and is reset to 0. While a scroller exists, the next rotation is scheduled
     * after each move so rotation continues.
     */
    public final void showNextPage() {
        CustomViewPager customViewPager = (CustomViewPager) getCachedView(R.id.viewPager);
        Intrinsics.checkExpressionValueIsNotNull(customViewPager, "viewPager");
        int currentItem = customViewPager.getCurrentItem() + 1;
        MorePagerAdapter morePagerAdapter = this.pagerAdapter;
        if (morePagerAdapter != null && currentItem == morePagerAdapter.getCount()) {
            currentItem = 0;
        }
        ((CustomViewPager) getCachedView(R.id.viewPager)).setCurrentItem(currentItem, true);
        CrossPromoHandler2 crossPromoHandler2 = this.autoScroller;
        if (crossPromoHandler2 != null) {
            crossPromoHandler2.scheduleRotation();
        }
    }

    /**
     * Stops the scroller before dropping it, then clears the presenter, the adapter and the
     * indicator list. The dot ImageViews are removed from the list only, not from
     * pageIndicatorsLayout.
     */
    public final void unbind() {
        CrossPromoHandler2 crossPromoHandler2 = this.autoScroller;
        if (crossPromoHandler2 != null) {
            crossPromoHandler2.stopRotation();
        }
        this.autoScroller = null;
        this.presenter = null;
        this.pagerAdapter = null;
        this.indicators.clear();
    }

    /**
     * Clears every dot, then selects index i only if it is in range. An out-of-range i, such as 5
     * with four dots, leaves all dots unselected.
     */
    private final void updateIndicators(int i) {
        for (ImageView imageView : this.indicators) {
            imageView.setSelected(false);
        }
        if (i >= 0 && i < this.indicators.size()) {
            this.indicators.get(i).setSelected(true);
        }
    }

    /**
     * Each dot goes into both pageIndicatorsLayout and the indicators list, with 8 dp of right
     * padding converted to pixels for this context. A count of 0 adds no dots.
     */
    private final void addIndicators(int count) {
        for (int i = 0; i < count; i++) {
            ImageView imageView = new ImageView(getContext());
            imageView.setImageDrawable(ContextCompat.getDrawable(getContext(), 2131230824));
            DimenUtils.DpConverter dpConverter = DimenUtils.converter;
            Context context = getContext();
            Intrinsics.checkExpressionValueIsNotNull(context, "context");
            imageView.setPadding(0, 0, dpConverter.toPx(context, 8.0f), 0);
            ((LinearLayout) getCachedView(R.id.pageIndicatorsLayout)).addView(imageView);
            this.indicators.add(imageView);
        }
    }

    /**
     * Selects the first dot before attaching the adapter, because the pager shows item 0 once an
     * adapter is set.
     */
    private final void setupPager() {
        updateIndicators(0);
        CustomViewPager customViewPager = (CustomViewPager) getCachedView(R.id.viewPager);
        Intrinsics.checkExpressionValueIsNotNull(customViewPager, "viewPager");
        customViewPager.setAdapter(this.pagerAdapter);
    }

    /**
     * A new handler built around this view replaces the autoScroller field, and its first rotation
     * is scheduled at once.
     */
    private final void startAutoScroll() {
        this.autoScroller = new CrossPromoHandler2(this);
        CrossPromoHandler2 crossPromoHandler2 = this.autoScroller;
        if (crossPromoHandler2 != null) {
            crossPromoHandler2.scheduleRotation();
        }
    }

    public CrossPromoView(Context context) {
        this(context, null, 2, null);
    }

    /**
     * Returns the cached child for id i, falling back to findViewById and caching that result. It
     * only finds children after the constructor has inflated the layout.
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

    /**
     * The layout is inflated into this view before any child lookup. In edit mode the pager setup
     * is skipped, so the preview shows only the bare layout.
     */
    public CrossPromoView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        Intrinsics.checkParameterIsNotNull(context, "context");
        LayoutInflater.from(context).inflate(2131492945, (ViewGroup) this, true);
        if (!isInEditMode()) {
            CustomViewPager customViewPager = (CustomViewPager) getCachedView(R.id.viewPager);
            Intrinsics.checkExpressionValueIsNotNull(customViewPager, "viewPager");
            // Three pages are kept on each side of the current one, so a carousel of up to seven
            // pages keeps every page's fragment view alive for the fading below.
            customViewPager.setOffscreenPageLimit(3);
            ((CustomViewPager) getCachedView(R.id.viewPager)).setScrollEnabled(false);
            ((CustomViewPager) getCachedView(R.id.viewPager)).addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                public void onPageScrollStateChanged(int state) {
                }

                // Keeps the dot row in step with the pager, including moves made by showNextPage.
                public void onPageSelected(int position) {
                    CrossPromoView.selectPage(CrossPromoView.this, position);
                }

                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    // An offset of exactly 0 means the page sits fully in place, so the fade runs
                    // then and not during intermediate scroll frames.
                    if (positionOffset == 0.0f) {
                        // Dim every page, then fade the settled page back in.
                        MorePagerAdapter adapter = CrossPromoView.getPagerAdapter(CrossPromoView.this);
                        int count = adapter != null ? adapter.getCount() : 0;
                        // Pages whose fragment or view does not exist yet are skipped rather than
                        // failing.
                        for (int i = 0; i < count; i++) {
                            MorePagerAdapter pageAdapter = CrossPromoView.getPagerAdapter(CrossPromoView.this);
                            if (pageAdapter != null) {
                                Fragment fragmentAt = pageAdapter.getFragmentAt(i);
                                if (fragmentAt != null) {
                                    View view = fragmentAt.getView();
                                    if (view != null) {
                                        view.setAlpha(0.5f);
                                    }
                                }
                            }
                        }
                        MorePagerAdapter currentAdapter = CrossPromoView.getPagerAdapter(CrossPromoView.this);
                        Fragment fragmentAt2 = currentAdapter != null ? currentAdapter.getFragmentAt(position) : null;
                        final View view2 = fragmentAt2 != null ? fragmentAt2.getView() : null;
                        // Feeds values from 0.5 to 1.0 to onUpdate, with 200 passed as the third
                        // argument. view2 is final so the callback can capture it, and a null
                        // view2 turns each update into a no-op.
                        DimenUtils.converter.animate(0.5f, 1.0f, 200, new DimenUtils.AnimationListener() {
                            public void onUpdate(float value) {
                                if (view2 != null) {
                                    view2.setAlpha(value);
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
