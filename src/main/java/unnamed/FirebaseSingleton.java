/*
 * Wraps the process-wide FirebaseRemoteConfig. The first getInstance call builds the single
 * instance, which installs string defaults from resources, turns developer mode off and starts a
 * fetch. Fetched values are activated only when that fetch succeeds, so until then, or after a
 * failure, the typed getters return the defaults. Each getter resolves its key from a string
 * resource through the stored context. A static helper also turns utm query parameters of a URI
 * into a Bundle of session source values.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.HashMap;
import java.util.Map;

/**
 * Controls all the firebase remote config flags. Call {@link #getInstance(Context)} to instantiate.
 */
public class FirebaseSingleton {

    /**
     * Created lazily: getInstance checks it without the lock and again inside it, so only one
     * thread constructs it.
     */
    private static FirebaseSingleton instance;
    private FirebaseRemoteConfig remoteConfig;
    /**
     * Holds whatever context the first getInstance caller passed; later calls ignore their
     * argument.
     */
    private Context context;

    public static FirebaseSingleton getInstance(Context applicationContext) {
        if (instance == null) {
            synchronized (FirebaseSingleton.class) {
                if (instance == null) {
                    instance = new FirebaseSingleton(applicationContext);
                }
            }
        }
        return instance;
    }

    /**
     * Defaults are set before the fetch starts, so getters have values from the first call. The
     * fetch starts only here, so later getInstance calls never fetch again.
     */
    private FirebaseSingleton(Context applicationContext) {
        context = applicationContext;
        FirebaseRemoteConfigSettings remoteConfigSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .build();
        remoteConfig = FirebaseRemoteConfig.getInstance();
        remoteConfig.setDefaults(buildDefaults());
        remoteConfig.setConfigSettings(remoteConfigSettings);
        fetchRemoteConfig();
    }

    public FirebaseRemoteConfig getRemoteConfig() {
        return remoteConfig;
    }

    /**
     * Like every getter below, it returns the activated fetched value if one exists, otherwise the
     * default for that key.
     */
    public boolean getBooleanFlag() {
        return remoteConfig.getBoolean(context.getString(R.string.ratefire_boolean_flag));
    }

    public String getStringValue() {
        return remoteConfig.getString(context.getString(R.string.string_test_remote_config_value));
    }

    public String getSecondaryStringValue() {
        return remoteConfig.getString(context.getString(R.string.secondary_string_test_remote_config_value));
    }

    public long getLongValue() {
        return remoteConfig.getLong(context.getString(R.string.long_test_remote_config_value));
    }

    public String getCurrentSku() {
        return remoteConfig.getString(context.getString(R.string.remote_key_premium_current_sku));
    }

    public boolean hasInvalidId() {
        return remoteConfig.getBoolean(context.getString(R.string.remote_key_premium_invalid_id));
    }

    public String getInvalidSku() {
        return remoteConfig.getString(context.getString(R.string.remote_key_premium_invalid_sku));
    }

    public long getCreditCardTrialMinUsage() {
        return remoteConfig.getLong(context.getString(R.string.remote_key_credit_card_trial_min_usage));
    }

    private void fetchRemoteConfig() {
        // The resource is still parsed, so it must hold an integer string or Integer.parseInt
        // throws and construction fails. The same resource also serves as a default value in
        // buildDefaults.
        long cacheExpiration = Integer.parseInt(context.getString(2131755400));
        // The fetch always uses a cache expiration of 1 second
        cacheExpiration = 1;
        // The handler runs when the task completes; the constructor does not wait for it.
        remoteConfig.fetch(cacheExpiration).addOnCompleteListener(this::onFetchComplete);
    }

    private void onFetchComplete(Task<Void> task) {
        if (task.isSuccessful()) {
            // Makes the fetched values visible to the getters; without this call they keep
            // returning earlier values.
            remoteConfig.activateFetched();
        } else {
            // A failed fetch leaves the current values in place and is logged only when the task
            // carries an exception.
            if (task.getException() != null) {
                Log.e("FirebaseSingleton", "fetch error:" + task.getException());
            }
        }
    }

    /*
     * Default values of the remote config
     */
    private Map<String, Object> buildDefaults() {
        // Each entry pairs a key string resource with a value string resource, so every default is
        // stored as a String and converted when read as a boolean or long.
        Map<String, Object> defaultConfigMap = new HashMap<>();
        defaultConfigMap.put(context.getString(2131755439), context.getString(2131755440));
        defaultConfigMap.put(context.getString(2131755441), context.getString(2131755442));
        defaultConfigMap.put(context.getString(2131755443), context.getString(2131755444));
        defaultConfigMap.put(context.getString(2131755399), context.getString(2131755400));
        defaultConfigMap.put(context.getString(2131755434), context.getString(2131755454));
        defaultConfigMap.put(context.getString(2131755433), context.getString(2131755453));
        defaultConfigMap.put(context.getString(2131755436), context.getString(2131755456));
        defaultConfigMap.put(context.getString(2131755435), context.getString(2131755455));
        defaultConfigMap.put(context.getString(2131755431), context.getString(2131755451));
        defaultConfigMap.put(context.getString(2131755438), context.getString(2131755458));
        defaultConfigMap.put(context.getString(2131755432), context.getString(2131755452));
        defaultConfigMap.put(context.getString(2131755422), context.getString(2131755410));
        defaultConfigMap.put(context.getString(2131755421), context.getString(2131755409));
        defaultConfigMap.put(context.getString(2131755420), context.getString(2131755408));
        defaultConfigMap.put(context.getString(2131755419), context.getString(2131755407));
        defaultConfigMap.put(context.getString(2131755417), context.getString(2131755405));
        defaultConfigMap.put(context.getString(2131755418), context.getString(2131755406));
        defaultConfigMap.put(context.getString(2131755415), context.getString(2131755401));
        defaultConfigMap.put(context.getString(2131755425), context.getString(2131755446));
        defaultConfigMap.put(context.getString(2131755423), context.getString(2131755411));
        defaultConfigMap.put(context.getString(2131755426), context.getString(2131755447));
        defaultConfigMap.put(context.getString(2131755430), context.getString(2131755450));
        defaultConfigMap.put(context.getString(2131755427), context.getString(2131755448));
        defaultConfigMap.put(context.getString(2131755428), context.getString(2131755449));
        defaultConfigMap.put(context.getString(2131755424), context.getString(2131755445));
        defaultConfigMap.put(context.getString(2131755429), context.getString(2131755404));
        defaultConfigMap.put(context.getString(2131755414), context.getString(2131755398));
        defaultConfigMap.put(context.getString(2131755412), context.getString(2131755396));
        defaultConfigMap.put(context.getString(2131755416), context.getString(2131755402));
        defaultConfigMap.put(context.getString(2131755413), context.getString(2131755397));

        return defaultConfigMap;
    }

    /**
     * Maps utm_source, utm_medium, utm_campaign and utm_content to the four session keys in that
     * order. A null URI or a missing parameter gives an empty string. Example: for a query of
     * utm_source=mail&utm_content=banner, session_platform_source is mail, session_creative_source
     * is banner and the other two are empty.
     */
    public static Bundle buildSessionBundle(Uri uri) {
        Bundle bundle = new Bundle();
        bundle.putString("session_platform_source", getUtmParam(uri, "utm_source"));
        bundle.putString("session_campaign_source", getUtmParam(uri, "utm_medium"));
        bundle.putString("session_adgroup_source", getUtmParam(uri, "utm_campaign"));
        bundle.putString("session_creative_source", getUtmParam(uri, "utm_content"));
        return bundle;
    }

    private static String getUtmParam(Uri uri, String param) {
        if (uri == null) {
            return "";
        }
        String value = uri.getQueryParameter(param);
        return value == null ? "" : value;
    }
}
