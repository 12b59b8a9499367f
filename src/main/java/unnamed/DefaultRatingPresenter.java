package unnamed;

import com.velvitra.stash.util.ThreadHelper;

/**
 * Handles star taps and the two buttons of the rating dialog. shouldPrompt starts true and is
 * cleared only once the store page has been opened.
 */
public final class DefaultRatingPresenter implements MoreInfoPresenter {
    private final boolean isFromHome;
    private boolean shouldPrompt;
    private MoreInfoVi view;
    private final RatingAnalytics tracker;

    @Override
    public void attachView(MoreInfoVi view) {

        this.view = view;
        this.tracker.trackImpression();
        // Rating 0 means the dialog opens with no stars selected.
        view.showError(0);
    }

    @Override
    public void detachView() {
        // Opened from home and closed without going to the store: start the cooldown
        if (this.isFromHome) {
            if (this.shouldPrompt) {
                MoreInfoVi currentView = this.view;
                if (currentView != null) {
                    currentView.onRetry();
                }
            }
        }

        // Cleared so that delayed runnables still pending find no view after the dialog is gone.
        this.view = (MoreInfoVi) null;
    }

    @Override
    public void selectPlan(final int rating) {
        this.tracker.trackRatingClick(rating);
        MoreInfoVi currentView = this.view;
        if (currentView != null) {
            currentView.showError(rating);
        }

        // The runnable reads the view again after 100 ms, because detachView may have cleared it
        // in the meantime.
        ThreadHelper.runInMainDelayed((Runnable) (new Runnable() {
            @Override
            public final void run() {
                // Ratings 1 to 3 only show the thank-you step. Ratings 4 and 5 open the store and
                // clear shouldPrompt, so closing records no cooldown.
                if (rating < 4) {
                    MoreInfoVi lowRatingView = DefaultRatingPresenter.getView(DefaultRatingPresenter.this);
                    if (lowRatingView != null) {
                        lowRatingView.showContent();
                    }
                } else {
                    DefaultRatingPresenter.hideView(DefaultRatingPresenter.this);
                }

                MoreInfoVi closingView = DefaultRatingPresenter.getView(DefaultRatingPresenter.this);
                if (closingView != null) {
                    closingView.onBuyClicked();
                }
            }
        }), 100);
    }

    @Override
    public void loadPlans() {
        MoreInfoVi view = this.view;
        if (view != null) {
            view.onBuyClicked();
        }
    }

    @Override
    public void onPurchaseClick() {
        // Counts as a five star rating for tracking and display.
        this.tracker.trackRatingClick(5);
        MoreInfoVi currentView = this.view;
        if (currentView != null) {
            currentView.showError(5);
        }

        ThreadHelper.runInMainDelayed((Runnable) (new Runnable() {
            @Override
            public final void run() {
                DefaultRatingPresenter.hideView(DefaultRatingPresenter.this);
                MoreInfoVi closingView = DefaultRatingPresenter.getView(DefaultRatingPresenter.this);
                if (closingView != null) {
                    closingView.onBuyClicked();
                }
            }
        }), 100);
    }

    /**
     * shouldPrompt is cleared before the store opens, so detachView records no cooldown
     * afterwards.
     */
    private final void dismissView() {

        this.shouldPrompt = false;
        MoreInfoVi currentView = this.view;
        if (currentView != null) {
            currentView.showLoading();
        }

    }

    /**
     * Static accessors that let the anonymous runnables reach private state.
     */
    public static final MoreInfoVi getView(DefaultRatingPresenter presenter) {

        return presenter.view;
    }

    public static final void hideView(DefaultRatingPresenter presenter) {
        presenter.dismissView();
    }

    public DefaultRatingPresenter(boolean isFromHome, RatingAnalytics tracker) {


        this.isFromHome = isFromHome;
        this.tracker = tracker;
        this.shouldPrompt = true;
    }
}
