/*
 * Drives the rating dialog: each click is recorded, the chosen number of stars is lit, and after
 * 100 ms on the main thread the presenter either thanks the user or opens the store, then closes
 * the view. attachView must come first. detachView nulls the view, so every later use checks for
 * null. shouldPrompt is cleared only when the store opens; it decides whether detaching a
 * home-launched dialog starts a cooldown.
 */
package unnamed;

import com.velvitra.stash.util.ThreadHelper;

public final class DefaultRatingPresenter implements RatingPresenter {
    private final boolean isFromHome;
    /**
     * True from construction until openStore runs; only detachView reads it.
     */
    private boolean shouldPrompt;
    private RatingView view;
    private final RatingAnalytics tracker;

    /**
     * Records one impression per attach and resets the stars to none lit.
     */
    @Override
    public void attachView(RatingView view) {

        this.view = view;
        this.tracker.trackImpression();
        view.showStars(0);
    }

    @Override
    public void detachView() {
        // Opened from home and closed without going to the store: start the cooldown
        if (this.isFromHome) {
            if (this.shouldPrompt) {
                RatingView currentView = this.view;
                if (currentView != null) {
                    currentView.startCooldown();
                }
            }
        }

        this.view = (RatingView) null;
    }

    @Override
    public void onStarClicked(final int rating) {
        this.tracker.trackRatingClick(rating);
        RatingView currentView = this.view;
        if (currentView != null) {
            currentView.showStars(rating);
        }

        // The delay lets the lit stars show before closing; the view is read again inside because
        // detach may have run meanwhile.
        ThreadHelper.runInMainDelayed((Runnable) (new Runnable() {
            @Override
            public final void run() {
                // Ratings 1 to 3 get thanks and 4 or 5 open the store; star 3 closes without the
                // store, so a home-launched dialog then starts the cooldown.
                if (rating < 4) {
                    RatingView lowRatingView = DefaultRatingPresenter.getView(DefaultRatingPresenter.this);
                    if (lowRatingView != null) {
                        lowRatingView.showLowRatingThanks();
                    }
                } else {
                    DefaultRatingPresenter.openStore(DefaultRatingPresenter.this);
                }

                RatingView closingView = DefaultRatingPresenter.getView(DefaultRatingPresenter.this);
                if (closingView != null) {
                    closingView.close();
                }
            }
        }), 100);
    }

    @Override
    public void onLaterClicked() {
        RatingView view = this.view;
        if (view != null) {
            view.close();
        }
    }

    @Override
    public void onRateClicked() {
        this.tracker.trackRatingClick(5);
        RatingView currentView = this.view;
        if (currentView != null) {
            currentView.showStars(5);
        }

        ThreadHelper.runInMainDelayed((Runnable) (new Runnable() {
            @Override
            public final void run() {
                // The store opens before close, while the view is still attached.
                DefaultRatingPresenter.openStore(DefaultRatingPresenter.this);
                RatingView closingView = DefaultRatingPresenter.getView(DefaultRatingPresenter.this);
                if (closingView != null) {
                    closingView.close();
                }
            }
        }), 100);
    }

    private final void openStore() {

        this.shouldPrompt = false;
        RatingView currentView = this.view;
        if (currentView != null) {
            currentView.openStorePage();
        }

    }

    /**
     * Static accessors let the anonymous Runnables reach the view and openStore.
     */
    public static final RatingView getView(DefaultRatingPresenter presenter) {

        return presenter.view;
    }

    public static final void openStore(DefaultRatingPresenter presenter) {
        presenter.openStore();
    }

    public DefaultRatingPresenter(boolean isFromHome, RatingAnalytics tracker) {


        this.isFromHome = isFromHome;
        this.tracker = tracker;
        this.shouldPrompt = true;
    }
}
