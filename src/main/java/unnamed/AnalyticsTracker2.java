package unnamed;

import android.content.Context;

import com.velvitra.stash.StashApplication;
import com.velvitra.stash.launch.LaunchSource;

import java.util.Map;

/**
 * Base of the feature trackers: sends BI events through {@link BiReporter} and product events
 * through {@link Analytics}, adding the common attributes (session and launch source) on request.
 */
public class AnalyticsTracker2 {
    private final Context context;
    private LaunchSource launchSource;

    public AnalyticsTracker2() {
        this(StashApplication.getAppContext());
    }

    public AnalyticsTracker2(Context context) {
        // Keeps the application context, so a tracker made from an activity does not hold that
        // activity.
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }

    public void setLaunchSource(LaunchSource launchSource) {
        this.launchSource = launchSource;
    }

    /**
     * session_source is always added; launch_source only after setLaunchSource was given a
     * non-null source.
     */
    public void addCommonAttributes(AnalyticsEvent event) {
        event.putString("session_source", Analytics.getSessionSource());
        if (launchSource != null) {
            event.putString("launch_source", launchSource.getTitle());
        }
    }

    public void trackBiEvent(BiEvent2 event) {
        BiReporter.track(event);
    }

    public void trackBiEvent(BiEvent2 event, Map<String, ?> properties) {
        BiReporter.track(event, properties);
    }

    public void trackEvent(String name) {
        trackEvent(name, null);
    }

    public void trackEvent(String name, Map<String, ?> properties) {
        // The event is named only by name; a null map sends it with no parameters.
        AnalyticsEvent event = new AnalyticsEvent(new String[]{name});
        if (properties != null) {
            for (Map.Entry<String, ?> entry : properties.entrySet()) {
                event.addParam(entry.getKey(), entry.getValue());
            }
        }
        Analytics.getInstance(context).logEvent(event);
    }

    /** Default-argument bridge: bit 2 of the mask drops the properties. */
    public static void trackBiEvent$default(AnalyticsTracker2 tracker, BiEvent2 event, Map properties, int mask, Object unused) {
        // Mask 2 or 3 passes null properties; mask 0 or 1 passes the given map.
        tracker.trackBiEvent(event, (mask & 2) != 0 ? null : properties);
    }

    /** Default-argument bridge: bit 2 of the mask drops the properties. */
    public static void trackEvent$default(AnalyticsTracker2 tracker, String name, Map properties, int mask, Object unused) {
        tracker.trackEvent(name, (mask & 2) != 0 ? null : properties);
    }
}
