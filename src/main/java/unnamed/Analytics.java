package unnamed;

import android.content.Context;

import com.velvitra.stash.StashApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Analytics {
    private static Analytics instance;
    private static String sessionSource = "session_source";
    private List<AnalyticsTracker> trackers = new ArrayList<AnalyticsTracker>();
    private Context appContext;

    /**
     * Lazily created singleton with no synchronization. The first caller's context decides the
     * application context used by all later calls.
     */
    public static Analytics getInstance(Context context) {
        if (instance == null) {
            instance = new Analytics(context);
        }
        return instance;
    }

    /**
     * The value is kept in memory even before getInstance has run. It is persisted only once an
     * instance exists.
     */
    public static void setSessionSource(String sessionSource) {
        if (isIgnoredSource(sessionSource)) {
            return;
        }

        Analytics.sessionSource = sessionSource;
        if (instance != null) {
            SessionSourceStore.save(StashApplication.getAppContext(), Analytics.sessionSource);
        }
    }

    public static String getSessionSource() {
        return sessionSource;
    }

    private static final String TAG = "exv";


    private Analytics(Context context) {
        this.appContext = context.getApplicationContext();
        trackers.add(new FirebaseTracker());
    }

    /**
     * Each tracker receives the event in the order the trackers were registered. Only
     * FirebaseTracker is registered.
     */
    public void logEvent(AnalyticsEvent event) {
        recordEvent("EVENT", event.getName(), event.getParams());
        for (AnalyticsTracker tracker : trackers) {
            tracker.logEvent(appContext, event);
        }
    }

    public void logUserAttribute(String attributeName, Object value) {
        recordEvent("USER_ATTRIBUTE", attributeName + " " + value, null);
        for (AnalyticsTracker tracker : trackers) {
            tracker.logUserAttribute(appContext, attributeName, value);
        }
    }

    private void recordEvent(String type, String name, Map<String, Object> info) {
    }

    public static boolean isIgnoredSource(String sessionSource) {
        return false;
    }
}
