/*
 * Backs a trial comparison paywall. It loads prices through a PremiumManager and keeps one plan
 * per period, reported together with the plan cheapest per month. It builds the rows of a
 * free-versus-premium feature table. It also records the countdown end and, on release, dismisses
 * the paywall and marks the automatic trial paywall as shown. Both the PremiumManager and the file
 * controller get the application context.
 */
package unnamed;

import kotlin.jvm.internal.DefaultConstructorMarker;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;

import com.velvitra.stash.R;
import com.velvitra.stash.fileprovider.StashFileController;
import com.velvitra.stash.premium.data.PremiumManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

public final class TrialComparisonPresenter {
    public static final Companion Companion = new Companion(null);
    private final PremiumManager premiumManager;
    private final AppCompatActivity activity;
    private final Context context;

    public TrialComparisonPresenter(@NotNull AppCompatActivity activity) {
        Intrinsics.checkParameterIsNotNull(activity, "activity");
        this.activity = activity;
        context = this.activity.getApplicationContext();
        premiumManager = new PremiumManager(context);
    }

    public void loadPlans(@NotNull final TrialPlansListener listener) {
        Intrinsics.checkParameterIsNotNull(listener, "listener");
        premiumManager.loadPrices(new PremiumManager.PricesCallback() {
            @Override
            public void onPricesLoaded(SubscriptionItem[] month, SubscriptionItem[] sixMonths, SubscriptionItem[] year, int trialDays) {
                // When the trial paywall is due, the second variant of each period is taken,
                // otherwise the first.
                int plansIndex = premiumManager.isTrialPaywallDue() ? 1 : 0;
                List<SubscriptionItem> plans = new ArrayList<>();
                // Null periods are skipped, which keeps month, six-month, year order.
                if (month != null) plans.add(month[plansIndex]);
                if (sixMonths != null) plans.add(sixMonths[plansIndex]);
                if (year != null) plans.add(year[plansIndex]);
                // Unlike PlansRepository, no current subscription is passed on.
                listener.onPlansLoaded(plans, findCheapestPlan(plans));
            }

            @Override
            public void onError(int error) {
                listener.onPlansError(error);
            }
        });
    }

    /**
     * Produces nine rows in fixed order: storage, encryption, recovery, cloud, ads-free, shared
     * folder, camouflage, break-in alert and fake PIN. The first four pass true for both flags,
     * and the last five pass false then true.
     */
    public List<ComparisonFreePremium> buildComparisonRows() {
        StashFileController stashFileController = StashFileController.getInstance(context);
        Intrinsics.checkExpressionValueIsNotNull(stashFileController, "StashFileController.getInstance(context)");
        // This limit fills the placeholder of the storage row's free description; a limit of 50,
        // for example, is formatted into that text.
        int freeLimit = stashFileController.getFreeLimit();

        List<ComparisonFreePremium> rows = new ArrayList<>();

        String title = context.getString(R.string.trial_comparison_storage);
        Intrinsics.checkExpressionValueIsNotNull(title, "context.getString(R.stri\u2026trial_comparison_storage)");
        // Only the storage row passes explicit free and premium descriptions.
        rows.add(new ComparisonFreePremium(title, true, true,
                context.getString(R.string.trial_comparison_desc_storage_free, freeLimit),
                context.getString(R.string.trial_comparison_desc_unlimited)));

        // mask 24 leaves both descriptions at their defaults
        title = context.getString(R.string.trial_comparison_encryption);
        Intrinsics.checkExpressionValueIsNotNull(title, "context.getString(R.stri\u2026al_comparison_encryption)");
        rows.add(new ComparisonFreePremium(title, true, true, null, null, 24, null));

        title = context.getString(R.string.trial_comparison_recovery);
        Intrinsics.checkExpressionValueIsNotNull(title, "context.getString(R.stri\u2026rial_comparison_recovery)");
        rows.add(new ComparisonFreePremium(title, true, true, null, null, 24, null));

        title = context.getString(R.string.trial_comparison_cloud);
        Intrinsics.checkExpressionValueIsNotNull(title, "context.getString(R.string.trial_comparison_cloud)");
        rows.add(new ComparisonFreePremium(title, true, true, null, null, 24, null));

        title = context.getString(R.string.trial_comparison_ads_free);
        Intrinsics.checkExpressionValueIsNotNull(title, "context.getString(R.stri\u2026rial_comparison_ads_free)");
        rows.add(new ComparisonFreePremium(title, false, true, null, null, 24, null));

        title = context.getString(R.string.trial_comparison_shared_folder);
        Intrinsics.checkExpressionValueIsNotNull(title, "context.getString(R.stri\u2026comparison_shared_folder)");
        rows.add(new ComparisonFreePremium(title, false, true, null, null, 24, null));

        title = context.getString(R.string.trial_comparison_shared_camouflage);
        Intrinsics.checkExpressionValueIsNotNull(title, "context.getString(R.stri\u2026arison_shared_camouflage)");
        rows.add(new ComparisonFreePremium(title, false, true, null, null, 24, null));

        title = context.getString(R.string.trial_comparison_break_in_alert);
        Intrinsics.checkExpressionValueIsNotNull(title, "context.getString(R.stri\u2026omparison_break_in_alert)");
        rows.add(new ComparisonFreePremium(title, false, true, null, null, 24, null));

        title = context.getString(R.string.trial_comparison_fake_pin);
        Intrinsics.checkExpressionValueIsNotNull(title, "context.getString(R.stri\u2026rial_comparison_fake_pin)");
        rows.add(new ComparisonFreePremium(title, false, true, null, null, 24, null));

        // Returns a copy, so callers get a list separate from the one built here.
        return CollectionsKt.toList(rows);
    }

    public void recordStartTime() {
        // The countdown end is the present moment in epoch milliseconds.
        premiumManager.setCountdownEnd(System.currentTimeMillis());
    }

    /**
     * Dismisses the paywall first, then marks the automatic trial paywall as shown, on the same
     * PremiumManager that loadPlans uses.
     */
    public void releaseBilling() {
        premiumManager.dismissPayWall();
        premiumManager.markAutoTrialPaywallShown();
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
     * Gets either an error code or the plans with their cheapest entry, which is null only when
     * the list is empty.
     */
    public interface TrialPlansListener {
        void onPlansError(int code);
        void onPlansLoaded(@NotNull List<? extends SubscriptionItem> plans, @Nullable SubscriptionItem cheapestPlan);
    }

    public static final class Companion {
        private Companion() {}

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
