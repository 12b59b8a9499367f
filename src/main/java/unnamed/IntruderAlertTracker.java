/*
 * Reports a finished intruder-alert setup to analytics: trackSetupSuccess sends one BI event and
 * one named event, each through the AnalyticsTracker2 base built from the given Context.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;

import com.velvitra.stash.analytics.bi.BiEvent;

public final class IntruderAlertTracker extends AnalyticsTracker2 {

    public final void trackSetupSuccess() {
        AnalyticsTracker2.trackBiEvent$default(this, BiEvent.INTRUDER_ALERT__SETUP_SUCCESS, null, 2, null);
        AnalyticsTracker2.trackEvent$default(this, "intruder_alert_setup_success", null, 2, null);
    }

    public IntruderAlertTracker(Context context) {
        super(context);
        Intrinsics.checkParameterIsNotNull(context, "context");

    }
}
