/*
 * Parses a JSON configuration string and uses its "monitor" flag to start or stop the shared
 * ConversionTracker. It also fills a URL template with the app id and device id taken from
 * AppConfig.
 */
package unnamed;

import android.support.annotation.Nullable;

import com.appsflyer.AFLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigUtils {
    @Nullable
    static JSONObject parseConfig(String json) {

        JSONObject config = null;
        try {
            config = new JSONObject(json);

            // optBoolean defaults to false, so a missing or non-boolean "monitor" key takes the
            // stop-and-flush branch.
            if (config.optBoolean("monitor", false)) {
                ConversionTracker.getInstance().startMonitoring();
            } else {
                ConversionTracker.getInstance().stopMonitoring();
                ConversionTracker.getInstance().sendPendingEvents();
            }

        } catch (JSONException e) {
            // On malformed JSON, monitoring is still turned off and pending events are flushed,
            // and null is returned.
            ConversionTracker.getInstance().stopMonitoring();
            ConversionTracker.getInstance().sendPendingEvents();
        } catch (Throwable e) {
            AFLogger.a(e.getMessage(), e);

            ConversionTracker.getInstance().stopMonitoring();
            ConversionTracker.getInstance().sendPendingEvents();
        }

        // This is null whenever parsing failed; a parsed object is returned even when monitoring
        // was switched off.
        return config;
    }

    public static String formatUrl(String url) {
        // The url is a String.format template: its first placeholder gets the app id and its
        // second gets the device id, so "%s/%s" yields "appId/deviceId".
        return String.format(url
                , AppConfig.getInstance().getAppId()
                , AppConfig.getInstance().getDeviceId()
        );
    }
}
