/*
 * Reports upgrade paywall analytics: the screen impression, the upgrade click with the chosen
 * plan's SKU, and plan-loading errors with their code. Each of these goes both to the BI stream
 * and as a named event, with the same parameters.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;

import com.velvitra.stash.analytics.bi.BiEvent;

import org.jetbrains.annotations.NotNull;

import java.util.HashMap;

public final class UpgradePaywallTracker extends AnalyticsTracker2 {

    public UpgradePaywallTracker(@NotNull Context context) {
        super(context);
        Intrinsics.checkParameterIsNotNull(context, "context");
    }

    public final void trackPaywallShown() {
        AnalyticsTracker2.trackBiEvent$default(this, BiEvent.UPGRADE_TO_PREMIUM__PREMIUM_SCREEN_IMPRESSION, null, 2, null);
        AnalyticsTracker2.trackEvent$default(this, "upgrade_impression", null, 2, null);
    }

    public final void trackUpgradeClick(@NotNull SubscriptionItem item) {
        Intrinsics.checkParameterIsNotNull(item, "item");
        // Both events share this one map holding the SKU.
        HashMap<String, Object> params = new HashMap<>();
        params.put("sku", item.getSku());
        trackBiEvent(BiEvent.UPGRADE_TO_PREMIUM__UPGRADE_TO_PREMIUM_CLICK, params);
        trackEvent("upgrade_to_premium_click", params);
    }

    public final void trackPlansError(int errorCode) {
        // The error code goes to both channels, unlike the trial tracker, which sends only a named
        // event.
        HashMap<String, Object> params = new HashMap<>();
        params.put("error_code", errorCode);
        trackBiEvent(BiEvent.UPGRADE_TO_PREMIUM__ERROR_GET_PLANS, params);
        trackEvent("upgrade_load_plans_error", params);
    }
}
