/*
 * Builds a carousel from a list of items: a pager shows the items and a row of indicator images
 * marks the current one. setupAdapter runs the steps in a fixed order: create the adapter, add one
 * indicator per item, attach the adapter to the pager, then start a timer that advances the page
 * every few seconds. Page-selected events from the pager highlight the matching indicator, so the
 * number of indicators has to match the adapter's page count. Child views are found through a lazy
 * id-to-view cache, and each call to setupAdapter appends indicators and posts another timer.
 */
package com.velvitra.stash.widgets.carouselView;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.velvitra.stash.widgets.CustomViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.CarouselPagerAdapter;
import unnamed.DimenUtils;
import kotlin.jvm.internal.Intrinsics;
import unnamed.ViewIds;

public final class CarouselView extends RelativeLayout {

    public static final Companion Companion = new Companion();

    private final List<ImageView> indicators = new ArrayList<>();

    /**
     * Made on the constructing thread's looper; it posts only the first auto-scroll tick, and
     * later ticks go through the view's own postDelayed.
     */
    private final Handler handler = new Handler();

    /**
     * Null until setupAdapter runs; setupViewPager hands it to the pager.
     */
    private CarouselPagerAdapter adapter;

    public CarouselView(Context context) {
        this(context, (AttributeSet) null);
    }

    public CarouselView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Intrinsics.checkParameterIsNotNull(context, "context");
        // Attaching to this view makes the inflated children reachable through findChildView.
        LayoutInflater.from(context).inflate(2131492933, this, true);
    }

    /**
     * Indicators must exist before setupViewPager, because it selects index 0 at once; an empty
     * item list throws IndexOutOfBoundsException there.
     */
    public final void setupAdapter(FragmentManager fm, List<CarouselItem> items) {
        Intrinsics.checkParameterIsNotNull(fm, "fm");
        Intrinsics.checkParameterIsNotNull(items, "items");
        this.adapter = new CarouselPagerAdapter(fm, items);
        addIndicators(items);
        setupViewPager();
        startAutoScroll();
    }

    private final void addIndicators(List<CarouselItem> items) {
        // The item is only counted; its contents are not read.
        for (CarouselItem carouselItem : items) {

            ImageView imageView = new ImageView(getContext());
            Drawable selector = ContextCompat.getDrawable(getContext(), 2131230824);
            imageView.setImageDrawable(selector);
            DimenUtils.DpConverter dpConverter = DimenUtils.dpConverter;
            Context context = getContext();
            Intrinsics.checkExpressionValueIsNotNull(context, "context");
            // Right padding of 8 dp puts a gap between neighbouring indicators.
            imageView.setPadding(0, 0, dpConverter.dpToPx(context, 8F), 0);
            LinearLayout pageIndicatorsLayout;
            View viewById = findChildView(ViewIds.ViewId.pageIndicatorsLayout);
            pageIndicatorsLayout = (LinearLayout) viewById;
            pageIndicatorsLayout.addView(imageView);

            indicators.add(imageView);
        }
    }

    private final void setupViewPager() {
        // Highlights the first indicator before the adapter is set, matching the pager's starting
        // page.
        selectIndicator(0);

        CustomViewPager viewPager = (CustomViewPager) findChildView(ViewIds.ViewId.viewPager);
        viewPager.setScrollEnabled(false);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int position) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                selectPage(position);
            }
        });
        CustomViewPager viewPager1 = (CustomViewPager) findChildView(ViewIds.ViewId.viewPager);
        Intrinsics.checkExpressionValueIsNotNull(viewPager1, "viewPager");
        viewPager1.setAdapter(adapter);
    }

    private final void selectPage(int position) {
        selectIndicator(position);
    }

    /**
     * Clears every indicator first, so exactly one stays selected; position must be a valid index
     * into indicators.
     */
    private final void selectIndicator(int position) {
        for (ImageView indicator : indicators) {
            indicator.setSelected(false);
        }
        indicators.get(position).setSelected(true);
    }

    // Moves to the next page every 3 seconds, wrapping back to the first page.
    private final void startAutoScroll() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                CustomViewPager viewPager = (CustomViewPager) findChildView(ViewIds.ViewId.viewPager);
                Intrinsics.checkExpressionValueIsNotNull(viewPager, "viewPager");
                int nextItem = viewPager.getCurrentItem() + 1;
                // With 3 pages and current item 2, nextItem is 3, which equals the count, so the
                // pager wraps to 0. If adapter is null, nextItem is used unchanged.
                int nextPageIndex = adapter != null && nextItem == adapter.getCount() ? 0 : nextItem;
                ((CustomViewPager) findChildView(ViewIds.ViewId.viewPager)).setCurrentItem(nextPageIndex, true);



                // Resolves to the view's postDelayed, so the runnable keeps re-queuing itself with
                // no stop condition.
                postDelayed(this, 3000L);
            }
        }, 3000L);
    }

    private HashMap viewCache;
    /**
     * Caches each lookup by id; a lookup that returned null is stored as null, so it is looked up
     * again on the next call.
     */
    public View findChildView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View)this.viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            this.viewCache.put(id, view);
        }
        return view;
    }

    static public final class Companion {
        private Companion() {
        }
    }

}
