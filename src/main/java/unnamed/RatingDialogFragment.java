/*
 * Shows the five-star rating dialog and acts as the view for DefaultRatingPresenter. Stars and
 * buttons are found through a per-fragment view cache, and every click goes to the presenter. The
 * presenter calls back into showStars, showLowRatingThanks, openStorePage, close and
 * startCooldown. The launch origin passes from the factory through the fragment arguments to the
 * presenter. The presenter is created and attached in onViewCreated and detached in onDestroyView,
 * after which the cache is emptied.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.button.MaterialButton;
import android.support.v4.app.DialogFragment;
import android.support.v7.content.res.AppCompatResources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.velvitra.stash.widgets.SafeImageView;

import java.util.HashMap;
import java.util.List;

public final class RatingDialogFragment extends DialogFragment implements RatingView {
    
    /**
     * Holds the stars in order, so index i is star i+1; showStars and resetStars need it set.
     */
    private List<? extends ImageView> starViewList;
    private RatingPresenter presenter;
    /**
     * Maps view ids to found views; created lazily and emptied when the view is destroyed.
     */
    private HashMap viewCache;
    public static final RatingDialogFactory factory = new RatingDialogFactory();
    public static final class RatingDialogFactory {
        /**
         * Stores the origin under come_from_home, the key createPresenter reads back.
         */
        public final RatingDialogFragment newInstance(boolean fromHome) {
            RatingDialogFragment dialogFragment = new RatingDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putBoolean("come_from_home", fromHome);
            dialogFragment.setArguments(bundle);
            return dialogFragment;
        }

        private RatingDialogFactory() {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_rating, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Must be built before attachView, because attaching calls showStars(0), which walks this
        // list.
        this.starViewList = kotlin.collections.CollectionsKt.listOf(new SafeImageView[]{(SafeImageView) findCachedView(R.id.star_1), (SafeImageView) findCachedView(R.id.star_2), (SafeImageView) findCachedView(R.id.star_3), (SafeImageView) findCachedView(R.id.star_4), (SafeImageView) findCachedView(R.id.star_5)});
        
        this.presenter = this.createPresenter();
        this.presenter.attachView((RatingView) this);
        ((SafeImageView) this.findCachedView(R.id.star_1)).setOnClickListener((View.OnClickListener) (new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                RatingDialogFragment.getPresenter(RatingDialogFragment.this).onStarClicked(1);
            }
        }));
        ((SafeImageView) this.findCachedView(R.id.star_2)).setOnClickListener((View.OnClickListener) (new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                RatingDialogFragment.getPresenter(RatingDialogFragment.this).onStarClicked(2);
            }
        }));
        ((SafeImageView) this.findCachedView(R.id.star_3)).setOnClickListener((View.OnClickListener) (new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                RatingDialogFragment.getPresenter(RatingDialogFragment.this).onStarClicked(3);
            }
        }));
        ((SafeImageView) this.findCachedView(R.id.star_4)).setOnClickListener((View.OnClickListener) (new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                RatingDialogFragment.getPresenter(RatingDialogFragment.this).onStarClicked(4);
            }
        }));
        ((SafeImageView) this.findCachedView(R.id.star_5)).setOnClickListener((View.OnClickListener) (new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                RatingDialogFragment.getPresenter(RatingDialogFragment.this).onStarClicked(5);
            }
        }));
        ((MaterialButton) this.findCachedView(R.id.laterBtn)).setOnClickListener((View.OnClickListener) (new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                RatingDialogFragment.getPresenter(RatingDialogFragment.this).onLaterClicked();
            }
        }));
        ((MaterialButton) this.findCachedView(R.id.rateBtn)).setOnClickListener((View.OnClickListener) (new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                RatingDialogFragment.getPresenter(RatingDialogFragment.this).onRateClicked();
            }
        }));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching while the fragment is still attached lets the presenter start the cooldown
        // through requireContext. Clearing the cache afterwards stops a recreated view from
        // getting views found in the old one.
        this.presenter.detachView();
        this.clearViewCache();
    }

    @Override
    public void showLowRatingThanks() {
        Toast.makeText(this.requireContext(), R.string.amazon_rating_thanks, Toast.LENGTH_SHORT).show();
    }

    /**
     * Callers pass 0 to 5. All stars are switched off, then indexes 0 to rating-1 are lit:
     * showStars(3) lights stars 1 to 3 and leaves 4 and 5 off.
     */
    @Override
    public void showStars(int rating) {
        this.resetStars();
        for (int index = 0; index < rating; ++index) {
            List<? extends ImageView> stars = this.starViewList;
            stars.get(index).setImageDrawable(AppCompatResources.getDrawable(this.requireContext(), R.drawable.ic_star_accent));
        }
    }

    @Override
    public void openStorePage() {
        // Tries the store app's market URI first; if no activity handles it, the same package id
        // opens as a web URL, and a failure there is not caught.
        try {
            Context context = requireContext();
            this.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + context.getPackageName())));
        } catch (ActivityNotFoundException e) {
            Context context = requireContext();
            this.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName())));
        }
    }

    @Override
    public void close() {
        this.dismiss();
    }

    @Override
    public void startCooldown() {
        // Storing the cooldown is left to RatingPolicy.RatingStorage.
        RatingPolicy.RatingStorage.recordRatingCooldown(requireContext());
    }

    private final RatingPresenter createPresenter() {
        Bundle arguments = this.getArguments();
        // Missing arguments or a missing key mean false, so such a dialog never starts a cooldown
        // on detach.
        boolean fromHome = arguments != null ? arguments.getBoolean("come_from_home", false) : false;
        Context context = requireContext();
        // A new tracker and presenter are made each time the view is created.
        RatingAnalytics tracker = new RatingAnalytics(context);
        return (RatingPresenter) (new DefaultRatingPresenter(fromHome, tracker));
    }

    /**
     * Every star gets the off drawable first, so showStars only has to light the leading ones.
     */
    private final void resetStars() {
        List<? extends ImageView> stars = this.starViewList;
        for (ImageView star : stars) {
            star.setImageDrawable(AppCompatResources.getDrawable(this.requireContext(), R.drawable.ic_star_accent_off));
        }
    }

    /**
     * Static accessor the click listeners use to reach the presenter.
     */
    public static final RatingPresenter getPresenter(RatingDialogFragment dialog) {
        return dialog.presenter;
    }

    /**
     * Checks the cache and, on a miss, searches the fragment's root view and stores the result.
     * Returns null while the fragment has no view. A stored null reads as a miss, so that id is
     * searched again next time.
     */
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View cached = (View) this.viewCache.get(id);
        if (cached == null) {
            View root = this.getView();
            if (root == null) {
                return null;
            }

            cached = root.findViewById(id);
            this.viewCache.put(id, cached);
        }

        return cached;
    }

    /**
     * Keeps the map but empties it, so the next lookup searches the current root view.
     */
    public void clearViewCache() {
        HashMap cache = this.viewCache;
        if (cache != null) {
            cache.clear();
        }
    }
}
