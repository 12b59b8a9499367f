/*
 * Drives the upgrade paywall. attachView shows the carousel right away, and loadPlans fetches
 * plans and passes them, or an error, to the view. selectPlan records the click and opens the
 * purchase flow, with this presenter as the PurchaseCallback. Every view call is guarded, because
 * onDone clears the view while a fetch or purchase can still report back.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

import com.velvitra.stash.premium.data.PremiumManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public final class UpgradePaywallPresenter implements PremiumManager.PurchaseCallback, PaywallContract.PaywallPresenter {

    private final PlansRepository repository;
    private final UpgradePaywallTracker tracker;
    private PaywallContract.PaywallView view;
    private SubscriptionItem selectedPlan;

    public UpgradePaywallPresenter(@NotNull PlansRepository repository, @NotNull UpgradePaywallTracker tracker) {
        Intrinsics.checkParameterIsNotNull(repository, "repository");
        Intrinsics.checkParameterIsNotNull(tracker, "tracker");
        this.repository = repository;
        this.tracker = tracker;
    }

    @Override
    public void attachView(@NotNull PaywallContract.PaywallView view) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        this.view = view;
        this.view.showCarousel(repository.buildCarouselItems());
    }

    @Override
    public void onDone() {
        this.view = null;
    }

    @Override
    public void loadPlans() {
        // Loading is shown only when a view is attached, but the fetch starts either way.
        if (view != null) {
            view.showLoading2();
        }

        repository.fetchPlans(new PlansRepository.PlansRepositoryListener() {
            @Override
            public void onPlansLoaded(@NotNull List<? extends SubscriptionItem> plans,
                                      @Nullable SubscriptionItem cheapestPlan,
                                      @Nullable SubscriptionItem currentPlan) {
                Intrinsics.checkParameterIsNotNull(plans, "plansList");
                // The impression is tracked on every successful load, even after the view has
                // gone.
                tracker.trackPaywallShown();
                if (view != null) {
                    view.showPlans(plans, cheapestPlan, currentPlan);
                }
                if (view != null) {
                    view.hideLoading();
                }
            }

            @Override
            public void onError(int code) {
                // The error is tracked first; then loading is hidden before the plans error is
                // shown.
                tracker.trackPlansError(code);
                if (view != null) {
                    view.hideLoading();
                }
                if (view != null) {
                    view.showPlansError();
                }
            }
        });
    }

    @Override
    public void selectPlan(@NotNull SubscriptionItem item) {
        Intrinsics.checkParameterIsNotNull(item, "item");
        this.selectedPlan = item;
        this.tracker.trackUpgradeClick(item);

        if (view != null) {
            view.showPurchase(item, this);
        }
    }

    @Override
    public void onSuccess() {
        if (view != null) {
            view.onPurchaseFinished();
        }
    }

    @Override
    public void onError(int errorCode) {
        // 1: user canceled, 5: developer error
        if (errorCode != 1 && errorCode != 5) {
            if (view != null) {
                view.showError(errorCode, true);
            }
        }
    }

    @Override
    public void onFailure() {
        if (view != null) {
            view.hideLoading();
        }
        if (view != null) {
            // Sent with fromPurchase false, unlike the purchase errors from onError.
            view.showError(1001, false);
        }
    }

    /**
     * Cancellation changes no state and shows nothing.
     */
    @Override
    public void onCancelled() {}
}
