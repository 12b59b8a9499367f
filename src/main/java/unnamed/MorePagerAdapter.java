/*
 * Pages cross-promo items as fragments and keeps one fragment per position in an array sized from
 * the provider's count at construction. getItem builds a page from the provider's item the first
 * time a position is requested and caches it. instantiateItem overwrites the slot with the
 * fragment the manager actually returns, which may be one restored from saved state.
 */
package unnamed;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.velvitra.stash.more.crosspromo.CrossPromoContract;

import org.jetbrains.annotations.NotNull;

public final class MorePagerAdapter extends FragmentPagerAdapter {
    private final Fragment[] fragments;
    private final CrossPromoContract.Provider.ItemProvider presenter;

    public final Fragment getFragmentAt(int position) {
        // Returns null for a position that has not yet been created or instantiated.
        return this.fragments[position];
    }

    @NotNull
    @Override
    public Fragment getItem(int position) {
        // A slot is filled once and then reused; for example, the first request for position 2
        // builds a page from presenter.getItem(2), and later requests return that same fragment.
        Fragment fragment = this.fragments[position];
        if (fragment == null) {
            fragment = (Fragment) CrossPromoPageFragment.Companion.newInstance(this.presenter.getItem(position));
            this.fragments[position] = fragment;
        }

        return fragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The manager may hand back an existing fragment without calling getItem, so the slot is
        // overwritten to keep getFragmentAt pointing at the live fragment.
        Object item = super.instantiateItem(container, position);
        this.fragments[position] = (Fragment) item;
        return item;
    }

    @Override
    public int getCount() {
        return this.presenter.getCount();
    }

    public MorePagerAdapter(@NotNull CrossPromoContract.Provider.ItemProvider presenter,
                            @NotNull FragmentManager fragmentManager) {
        super(fragmentManager);
        this.presenter = presenter;
        // The array is sized only once here while getCount is read live, so the two must stay
        // equal for positions to stay in range.
        this.fragments = new Fragment[this.presenter.getCount()];
    }
}
