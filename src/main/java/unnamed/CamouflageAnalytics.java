/*
 * Reports a successful camouflage setup both as a BI event and as a named analytics event, through
 * the shared tracker base.
 */
package unnamed;

import android.content.Context;

import com.velvitra.stash.analytics.bi.BiEvent;

public final class CamouflageAnalytics extends AnalyticsTracker2 {

    public final void trackSetupSuccess() {
        AnalyticsTracker2.trackBiEvent$default(this, BiEvent.CAMOUFLAGE__SETUP_SUCCESS, null, 2, null);
        AnalyticsTracker2.trackEvent$default(this, "camouflage_setup_success", null, 2, null);
    }

    public CamouflageAnalytics(Context context) {
        super((Context) context);
    }
}
