/*
 * Reports trial paywall analytics. Shown, upgrade click and dismiss each go both to the BI stream
 * and as a named event. A plan-loading failure goes only as a named event carrying its error code.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;

import com.velvitra.stash.analytics.bi.BiEvent;

import org.jetbrains.annotations.NotNull;

import java.util.HashMap;

public final class TrialPaywallTracker extends AnalyticsTracker2 {
    public TrialPaywallTracker(@NotNull Context context) {
        super(context);
        Intrinsics.checkParameterIsNotNull(context, "context");
    }

    public final void trackPaywallShown() {
        AnalyticsTracker2.trackBiEvent$default(this, BiEvent.TRIAL__PAYWALL_SCREEN, null, 2, null);
        AnalyticsTracker2.trackEvent$default(this, "paywall_impression", null, 2, null);
    }

    public final void trackUpgradeClick(@NotNull SubscriptionItem item) {
        Intrinsics.checkParameterIsNotNull(item, "item");
        // The chosen plan's SKU is the only parameter, and the BI and named events share it.
        HashMap<String, Object> params = new HashMap<>();
        params.put("sku", item.getSku());
        trackBiEvent(BiEvent.TRIAL__PAYWALL_UPGRADE_CLICK, params);
        trackEvent("paywall_upgrade_click", params);
    }

    public final void trackDismiss() {
        AnalyticsTracker2.trackBiEvent$default(this, BiEvent.TRIAL__PAYWALL_DISMISS, null, 2, null);
        AnalyticsTracker2.trackEvent$default(this, "paywall_dismiss", null, 2, null);
    }

    public final void trackPlansError(int errorCode) {
        // The error code is the only parameter, and unlike in the upgrade tracker no BI event is
        // sent for it.
        HashMap<String, Object> params = new HashMap<>();
        params.put("error_code", errorCode);
        trackEvent("paywall_load_plans_error", params);
    }
}
