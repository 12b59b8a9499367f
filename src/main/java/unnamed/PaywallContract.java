/*
 * Defines the paywall's view and presenter roles. The presenter, bound to a view through Callback,
 * loads plans and handles the chosen plan. The view shows the carousel, the plan list with an
 * optional cheaper and current plan, loading, errors and the purchase flow, which reports back
 * through a PurchaseCallback.
 */
package unnamed;

import com.velvitra.stash.premium.data.PremiumManager;
import com.velvitra.stash.widgets.carouselView.CarouselItem;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public interface PaywallContract {
    interface PaywallView {
        void showLoading2();
        void hideLoading();
        void showCarousel(@NotNull List<CarouselItem> items);
        void showPlans(@NotNull List<? extends SubscriptionItem> plans, @Nullable SubscriptionItem cheaperPlan, @Nullable SubscriptionItem currentPlan);
        void showPlansError();
        void showPurchase(@NotNull SubscriptionItem item, @NotNull PremiumManager.PurchaseCallback callback);
        void onPurchaseFinished();
        /**
         * fromPurchase separates errors raised during a purchase from general failures, as
         * UpgradePaywallPresenter passes true and false for these.
         */
        void showError(int errorCode, boolean fromPurchase);
    }

    interface PaywallPresenter extends Callback<PaywallView> {
        void loadPlans();
        void selectPlan(@NotNull SubscriptionItem item);
    }
}
