// Stand-in for the attribution SDK (com.appsflyer:af-android-sdk 4.9.0's AppsFlyerLib, not served
// by any registry), under the name the app calls it. There is no attribution backend here: every
// install is organic. It keeps a device id for the install, counts sessions, and keeps the in-app
// events it is given in its own preferences, in order.
package unnamed;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class AppConfig {
    private static final String PREFS = "appsflyer-data";
    private static final AppConfig instance = new AppConfig();

    static AttributionListener attributionListener;

    private boolean debug;
    private String devKey;
    private String senderId;
    private String userId;
    private String androidId;
    private Context context;

    private AppConfig() {
    }

    public static AppConfig getInstance() {
        return instance;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void init(String devKey, AttributionListener listener, Context context) {
        this.devKey = devKey;
        attributionListener = listener;
        this.context = context.getApplicationContext();
        AppsFlyerConfig.initSdkVersion();
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    /** Counts a session; the first one also settles the install's attribution (organic). */
    public void start(Application application) {
        context = application.getApplicationContext();
        SharedPreferences prefs = prefs(context);
        int sessions = prefs.getInt("sessions", 0) + 1;
        prefs.edit().putInt("sessions", sessions).apply();
        // Only the first session reports attribution here; the SDK also reports it on later
        // launches, with is_first_launch false.
        if (sessions == 1) {
            Map<String, String> params = new HashMap<>();
            // Fixed in this stub; the SDK gets the install's status from its servers.
            params.put("af_status", "Organic");
            params.put("is_first_launch", "true");
            new AppConfig$1(this, params, new WeakReference<>(context)).onSuccess(new HashMap<String, String>());
        }
    }

    /** Keeps the in-app event; without a started session it is dropped, as the SDK does. */
    public void track(Context context, String eventName, Map<String, Object> values) {
        SharedPreferences prefs = prefs(context);
        if (devKey == null || prefs.getInt("sessions", 0) == 0) {
            return;
        }
        String event = eventName + (values != null ? " " + new JSONObject(values) : "");
        if (ConversionTracker.getInstance().hold(event)) {
            return;
        }
        int count = prefs.getInt("event_count", 0);
        prefs.edit().putString("event_" + count, event).putInt("event_count", count + 1).apply();
        if (debug) {
            Log.d("AppsFlyer", "track " + event + " user=" + userId);
        }
    }

    /** The install's attribution id. */
    public String getSessionId(Context context) {
        SharedPreferences prefs = prefs(context);
        String id = prefs.getString("uid", null);
        if (id == null) {
            id = System.currentTimeMillis() + "-" + UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("uid", id).apply();
        }
        return id;
    }

    public String getAppId() {
        return context != null ? context.getPackageName() : null;
    }

    public String getDeviceId() {
        return context != null ? getSessionId(context) : null;
    }

    /** Hands the finished attribution to the app's listener. */
    static void access$3300(Map<String, String> attribution) {
        if (attributionListener != null) {
            attributionListener.onAttributionFound(attribution);
        }
    }

    static void access$1800(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
