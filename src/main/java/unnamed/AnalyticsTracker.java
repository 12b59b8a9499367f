package unnamed;

import android.content.Context;

/**
 * A destination for events and user attributes. Analytics fans each call out to every registered
 * tracker.
 */
public interface AnalyticsTracker {

    void logEvent(Context context, AnalyticsEvent event);

    void logUserAttribute(Context context, String attributeName, Object value);

}
