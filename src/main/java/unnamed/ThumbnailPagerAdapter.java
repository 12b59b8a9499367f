/*
 * Backs a ViewPager with thumbnail requests, each building its own page view. Each item stores its
 * list index as a position, which addItem and removeItem keep in step, so findPosition can map a
 * tag back to a page.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Iterator;

public final class ThumbnailPagerAdapter extends PagerAdapter {

    private final ArrayList<ThumbnailRequest> items = new ArrayList();

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Intrinsics.checkParameterIsNotNull(container, "container");

        // The returned view also serves as the page key that isViewFromObject compares against.
        View view = items.get(position).createView(container, position);
        container.addView(view);

        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        Intrinsics.checkParameterIsNotNull(object, "object");
        return Intrinsics.areEqual(view, object);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Intrinsics.checkParameterIsNotNull(container, "container");
        Intrinsics.checkParameterIsNotNull(object, "object");

        // Skips recycling when the position no longer exists in the list, e.g. after removeItem;
        // the view is still removed.
        if (position < items.size()) {
            items.get(position).recycle();
        }

        container.removeView((View)object);
    }

    @Override
    public int getItemPosition(Object object) {
        Intrinsics.checkParameterIsNotNull(object, "object");
        // Reports every page as changed, so notifyDataSetChanged rebuilds all pages.
        return POSITION_NONE;
    }

    public final void addItem(ThumbnailRequest item) {
        Intrinsics.checkParameterIsNotNull(item, "item");
        items.add(item);
        // The stored position is the index at insertion; removeItem renumbers later items.
        item.setPosition(items.size() - 1);
    }

    /**
     * Returns the stored position of the first item whose non-null tag equals reference, or -1
     * when none matches.
     */
    public final int findPosition(Object reference) {
        Intrinsics.checkParameterIsNotNull(reference, "reference");

        ThumbnailRequest request;
        Iterator it = items.iterator();

        while (it.hasNext()) {
            request = (ThumbnailRequest)it.next();
            Object tag = request.getTag();

            if (tag != null && Intrinsics.areEqual(tag, reference)) {
                return request.getPosition();
            }
        }

        return -1;
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside the list.
     */
    public final ThumbnailRequest getItem(int position) {
        Object o = items.get(position);
        Intrinsics.checkExpressionValueIsNotNull(o, "mData[position]");
        return (ThumbnailRequest)o;
    }

    public final void removeItem(int position) {
        if (position >= 0 && position < items.size()) {
            items.remove(position);
            // Renumbers the items that shifted down; e.g. removing 1 from a, b, c leaves a at 0
            // and moves c from 2 to 1.
            for (int i = position; i < items.size(); i++) {
                items.get(i).setPosition(i);
            }
        }
    }
}
