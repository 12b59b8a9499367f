package unnamed;

import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Date;

public class FirebaseTracker implements AnalyticsTracker {

    @Override
    public void logEvent(Context context, AnalyticsEvent event) {
        final String eventName = toFirebaseEventName(event.getName());
        FirebaseAnalytics.getInstance(context).logEvent(eventName, event.getBundle());
    }

    @Override
    public void logUserAttribute(Context context, String attributeName, Object value) {
        // Date values are silently ignored. Any other value is sent as its toString(), so a null
        // value throws here.
        if (!(value instanceof Date)) {
            attributeName = toFirebaseParamName(attributeName);
            value = value.toString();
            FirebaseAnalytics.getInstance(context).setUserProperty(attributeName, (String) value);
        }
    }


    /**
     * Dots become "__" before cutting to 24 characters, e.g. "a.b" becomes "a__b".
     */
    private String toFirebaseParamName(String attributeName) {
        attributeName = attributeName.replace(".", "__");
        if (attributeName.length() > 24) {
            attributeName = attributeName.substring(0, 24);
        }
        return attributeName;
    }

    /**
     * The replacements remove every "in_" and "out_" anywhere in the name, not only prefixes, and
     * shorten "configuration" to "config"; the result is then cut to 32 characters. Example:
     * "in.app.configuration" becomes "in_app_configuration", then "app_config".
     */
    private String toFirebaseEventName(String event) {
        event = event.replace(".", "_");
        event = event.replaceAll("in_", "");
        event = event.replaceAll("out_", "");
        event = event.replaceAll("configuration", "config");

        if (event.length() > 32) {
            event = event.substring(0, 32);
        }
        return event;
    }
}
