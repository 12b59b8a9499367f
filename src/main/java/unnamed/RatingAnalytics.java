/*
 * Reports rating-dialog events, impressions and star clicks, both as BI events and as named
 * analytics events.
 */
package unnamed;

import android.content.Context;

import com.velvitra.stash.analytics.bi.BiEvent;

import java.util.HashMap;

public final class RatingAnalytics extends AnalyticsTracker2 {

    public final void trackImpression() {
        AnalyticsTracker2.trackBiEvent$default(this, BiEvent.DIALOGS__RATING_IMPRESSION, null, 2, null);
        AnalyticsTracker2.trackEvent$default(this, "rating_impression", null, 2, null);
    }

    /**
     * The same params map goes to both trackers. For example, a click on 4 sends {"rating": 4} as
     * both DIALOGS__RATING_CLICK and "rating_click".
     */
    public final void trackRatingClick(int rating) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("rating", rating);
        this.trackBiEvent(BiEvent.DIALOGS__RATING_CLICK, params);
        this.trackEvent("rating_click", params);
    }

    public RatingAnalytics(Context context) {
        super((Context) context);
    }
}
