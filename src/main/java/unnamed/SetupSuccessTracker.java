/*
 * Reports a successful hide notifications setup twice: once to the BI tracker and once as a named
 * analytics event.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;

import com.velvitra.stash.analytics.bi.BiEvent;

public final class SetupSuccessTracker extends AnalyticsTracker2 {

    public SetupSuccessTracker(Context context) {
        super(context);
        Intrinsics.checkParameterIsNotNull(context, "context");
    }

    public final void trackSetupSuccess() {
        // Mask 2 leaves the second argument at its default value.
        AnalyticsTracker2.trackBiEvent$default(this, BiEvent.HIDE_NOTIFICATIONS__SETUP_SUCCESS, null, 2, null);
        AnalyticsTracker2.trackEvent$default(this, "hide_notification_setup_success", null, 2, null);
    }
}
