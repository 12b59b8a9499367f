/*
 * Pager adapter that shows one CarouselItemFragment per carousel item. It builds pages through
 * FragmentStatePagerAdapter from a list fixed at construction.
 */
package unnamed;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.velvitra.stash.widgets.carouselView.CarouselItem;

import java.util.Collection;
import java.util.List;

public final class CarouselPagerAdapter extends FragmentStatePagerAdapter {
    private final List<CarouselItem> items;

    public CarouselPagerAdapter(FragmentManager fm, List<CarouselItem> items) {
        super(fm);
        Intrinsics.checkParameterIsNotNull(fm, "fm");
        Intrinsics.checkParameterIsNotNull(items, "items");
        // Kotlin's toList gives the adapter its own list, so later edits to the caller's list
        // change neither the page count nor the pages.
        this.items = CollectionsKt.toList((Collection)items);
    }

    public Fragment getItem(int position) {
        return (Fragment)CarouselItemFragment.Companion.newInstance((CarouselItem)this.items.get(position));
    }

    public int getCount() {
        return this.items.size();
    }
}
