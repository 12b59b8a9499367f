/*
 * Loads subscription prices through a PremiumManager and reduces them to one plan per period. It
 * then gives a listener the plans, the plan with the lowest monthly price and the current
 * subscription. Results arrive through the callback handed to loadPrices, not as return values. It
 * also builds the five carousel pages shown beside the plans.
 */
package unnamed;

import kotlin.jvm.internal.DefaultConstructorMarker;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;

import com.velvitra.stash.R;
import com.velvitra.stash.premium.data.PremiumManager;
import com.velvitra.stash.widgets.carouselView.CarouselItem;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

public final class PlansRepository {

    public static final Companion Companion = new Companion(null);
    private final PremiumManager premiumManager;
    private final Context context;

    public PlansRepository(@NotNull AppCompatActivity activity) {
        Intrinsics.checkParameterIsNotNull(activity, "activity");
        // PremiumManager receives the application context rather than the activity.
        context = activity.getApplicationContext();
        premiumManager = new PremiumManager(context);
    }

    public void fetchPlans(@NotNull final PlansRepositoryListener listener) {
        Intrinsics.checkParameterIsNotNull(listener, "listener");
        premiumManager.loadPrices(new PremiumManager.PricesCallback() {
            @Override
            public void onPricesLoaded(SubscriptionItem[] month, SubscriptionItem[] sixMonths, SubscriptionItem[] year, int trialDays) {
                // When the trial paywall is due, the second entry of each period's array is used,
                // otherwise the first. In that case each non-null array needs at least two
                // entries.
                int plansIndex = premiumManager.isTrialPaywallDue() ? 1 : 0;
                List<SubscriptionItem> plans = new ArrayList<>();
                // A null period is skipped, so the list holds zero to three plans, in month,
                // six-month, year order.
                if (month != null) plans.add(month[plansIndex]);
                if (sixMonths != null) plans.add(sixMonths[plansIndex]);
                if (year != null) plans.add(year[plansIndex]);
                listener.onPlansLoaded(plans, findCheapestPlan(plans), premiumManager.getCurrentSubscription());
            }

            @Override
            public void onError(int error) {
                listener.onError(error);
            }
        });
    }

    public List<CarouselItem> buildCarouselItems() {
        List<CarouselItem> items = new ArrayList<>();
        items.add(new CarouselItem(R.string.upgrade_dialog_carousel_title_1, R.string.upgrade_dialog_carousel_desc_1,
                R.drawable.ic_premium_upgrade_carousel_1));
        items.add(new CarouselItem(R.string.upgrade_dialog_carousel_title_2, R.string.upgrade_dialog_carousel_desc_2,
                R.drawable.ic_premium_upgrade_carousel_2));
        items.add(new CarouselItem(R.string.upgrade_dialog_carousel_title_3, R.string.upgrade_dialog_carousel_desc_3,
                R.drawable.ic_premium_upgrade_carousel_3));
        items.add(new CarouselItem(R.string.upgrade_dialog_carousel_title_4, R.string.upgrade_dialog_carousel_desc_4,
                R.drawable.ic_premium_upgrade_carousel_4));
        items.add(new CarouselItem(R.string.upgrade_dialog_carousel_title_5, R.string.upgrade_dialog_carousel_desc_5,
                R.drawable.ic_premium_upgrade_carousel_5));
        // Returns a new list holding the five pages in display order.
        return CollectionsKt.toList(items);
    }

    @Nullable
    private SubscriptionItem findCheapestPlan(@NotNull List<? extends SubscriptionItem> plans) {
        SubscriptionItem cheapest = null;
        for (SubscriptionItem plan : plans) {
            if (cheapest == null || Float.compare(cheapest.getPricePerMonth(), plan.getPricePerMonth()) > 0) {
                cheapest = plan;
            }
        }
        return cheapest;
    }

    /**
     * Gets either an error code or the plans. cheapestPlan is null only when no plan was loaded.
     */
    public interface PlansRepositoryListener {
        void onError(int code);
        void onPlansLoaded(@NotNull List<? extends SubscriptionItem> plans, @Nullable SubscriptionItem cheapestPlan, @Nullable SubscriptionItem currentPlan);
    }

    public static final class Companion {
        private Companion() {}

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
