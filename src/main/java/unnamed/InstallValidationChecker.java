package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.HttpMetric;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks a configured server whether this install is valid, caches the answer in default shared
 * preferences, and gates Runnables on that answer and on an activation delay counted from install
 * time.
 */
public class InstallValidationChecker {

    private static final String TAG = "exs";

    /**
     * Once the delay is seen as elapsed, this is cleared and isDelayActive returns false for the
     * rest of this object's life without reading the clock again.
     */
    private boolean timeCheckPending = true;

    public interface ValidationCallback {
        void onCheckValidInstall(ValidationResult result);
    }

    class ValidationResult {
        boolean validInstallation = true;
        boolean newInstallation = true;
        boolean serverErrorFlag = false;
        long delayMillis = 0L;

        /**
         * Unlike the field defaults, this sets serverErrorFlag to true, so a result built through
         * createDefaultResult is always reported as a server error.
         */
        void reset() {
            validInstallation = true;
            newInstallation = true;
            serverErrorFlag = true;
            delayMillis = 0L;
        }

        /**
         * Missing flags default to true and a missing delay to 0. The delay arrives in hours and
         * is stored in milliseconds, e.g. 2 becomes 7,200,000.
         */
        public ValidationResult parseResponse(JSONObject response) {
            this.validInstallation = response.optBoolean("isValidInstallation", true);
            this.newInstallation = response.optBoolean("isNewInstallation", true);
            this.delayMillis = TimeUnit.HOURS.toMillis(response.optLong("delayPixelActivation", 0));
            return this;
        }

        boolean getValidInstall(){
            return validInstallation;
        }

        boolean getNewInstall() {
            return newInstallation;
        }

        boolean getServerError() {
            return serverErrorFlag;
        }

        long getDelayMillis() {
            return delayMillis;
        }
    }


    private static final String SHARED_PREF_PREFIX = "install_validation_checker_";
    private static final String SHARED_PREF_VALID_INSTALL = SHARED_PREF_PREFIX + "valid_install";
    private static final String SHARED_PREF_NEW_INSTALL = SHARED_PREF_PREFIX + "new_install";
    private static final String SHARED_PREF_SERVER_ERROR = SHARED_PREF_PREFIX + "server_error";
    private static final String SHARED_PREF_DELAY_QUERY = SHARED_PREF_PREFIX + "delay_activation";
    private static final String SHARED_PREF_INSTALL_CAMPAIGN = SHARED_PREF_PREFIX + "install_campaign";
    private static final String SHARED_PREF_INSTALL_PUBLISHER = SHARED_PREF_PREFIX + "install_publisher";
    private static final String SHARED_PREF_INSTALL_CONTENT = SHARED_PREF_PREFIX + "install_content";
    private static final String SHARED_PREF_INSTALL_REFTAG = SHARED_PREF_PREFIX + "install_reftag";
    private static final String SHARED_PREF_INSTALL_RAW = SHARED_PREF_PREFIX + "install_raw";

    private Context appContext;
    private boolean needsValidation;
    private boolean validationInProgress = false;
    private JSONObject requestData;
    private boolean validInstall;
    private boolean newInstall;
    private boolean serverError;
    private long delayActivation;
    /**
     * Non-null only while a request is in flight. It is created when the request starts and set
     * back to null by notifyCallbacks.
     */
    private Queue<ValidationCallback> pendingCallbacks = null;
    private List<Runnable> pendingActions = new ArrayList<Runnable>();
    private RequestQueueProvider queueFactory;

    /**
     * A stored valid_install key means an earlier answer was saved, so no request is sent again.
     * The other keys are read independently and keep their field defaults when absent.
     */
    public InstallValidationChecker(Context context) {
        this.appContext = context.getApplicationContext();
        this.queueFactory = new RequestQueueProvider();

        this.needsValidation = true;
        this.requestData = new JSONObject();

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.appContext);

        if (prefs.contains(SHARED_PREF_VALID_INSTALL)) {
            this.needsValidation = false;
            this.validInstall = prefs.getBoolean(SHARED_PREF_VALID_INSTALL, true);
        }
        if (prefs.contains(SHARED_PREF_NEW_INSTALL)) {
            this.newInstall = prefs.getBoolean(SHARED_PREF_NEW_INSTALL, true);
        }
        if (prefs.contains(SHARED_PREF_SERVER_ERROR)) {
            this.serverError = prefs.getBoolean(SHARED_PREF_SERVER_ERROR, false);
        }
        if (prefs.contains(SHARED_PREF_DELAY_QUERY)) {
            this.delayActivation = prefs.getLong(SHARED_PREF_DELAY_QUERY, 0L);
        }

        //Obtaining Device Info
        this.collectDeviceInfo();
    }



    /**
     * Will run the Runnable when it was determined if this is a valid install. If the server is not responding
     * it will default to running the Runnable.
     */
    public void runWhenValid(Runnable runnable) {
        this.runWhenValidOrQueue(runnable, false);
    }

    /**
     * Will run the Runnable when it was determined if this is a valid install. If the server is not responding
     * it will default to running the Runnable.
     * @param queueIfDelay Wait the delay but saves the Runnable to be run at the next runWhenValid* call.
     */
    public void runWhenValidOrQueue(final Runnable runnable, final boolean queueIfDelay) {
        if (!needsValidation) {
            dispatchRunnable(runnable, queueIfDelay);
        } else {
            requestValidation(new ValidationCallback() {
                @Override
                public void onCheckValidInstall(ValidationResult result) {
                    applyValidationResult(result);
                    dispatchRunnable(runnable, queueIfDelay);
                }
            });
        }
    }

    /**
     * Does nothing at all for an invalid install. While the delay is active, the Runnable is
     * either kept for later or dropped, depending on queueIfDelay. After the delay, the kept
     * Runnables run first, in the order they were added, and then this one.
     */
    private void dispatchRunnable(Runnable runnable, boolean queueIfDelay) {
        if (validInstall) {
            if (isDelayActive()) {
                if (queueIfDelay) {
                    pendingActions.add(runnable);
                }
            } else {
                for (Runnable pendingRunnable : pendingActions) {
                    pendingRunnable.run();
                }
                pendingActions.clear();
                runnable.run();
            }
        }
    }

    /**
     * Example: a delay of 7,200,000 ms and an install 3,000,000 ms ago still blocks. At 7,200,000
     * ms or more it unblocks. A delay of 0 unblocks at once.
     */
    private boolean isDelayActive() {
        if(!timeCheckPending){
            return false;
        }

        long installTime = AppInfoUtil.getFirstInstallTime(appContext).getTime();
        if (System.currentTimeMillis() - installTime >= delayActivation) {
            timeCheckPending = false;
            return false;
        }
        return true;
    }

    /**
     * The first result wins: later calls do nothing once needsValidation is false. That includes
     * no-network and failure defaults, which are persisted too, so they also stop any later
     * requests.
     */
    private void applyValidationResult(ValidationResult result) {
        if (needsValidation) {
            needsValidation = false;
            validInstall = result.getValidInstall();
            newInstall = result.getNewInstall();
            serverError = result.getServerError();
            delayActivation = result.getDelayMillis();

            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.appContext);
            sharedPreferences.edit().
                    putBoolean(SHARED_PREF_VALID_INSTALL, validInstall).
                    putBoolean(SHARED_PREF_NEW_INSTALL, newInstall).
                    putBoolean(SHARED_PREF_SERVER_ERROR, serverError).
                    putLong(SHARED_PREF_DELAY_QUERY, delayActivation).
                    apply();

            // Default results always take this branch, because their serverError is true.
            if ((!validInstall && newInstall) || serverError) {
                Bundle b = new Bundle();
                b.putBoolean("server_error", serverError);
                FirebaseAnalytics.getInstance(this.appContext).logEvent("blocked_newinstall", b);
            }
            if (newInstall){
                FirebaseAnalytics.getInstance(this.appContext).logEvent("new_install", null);
            }else {
                FirebaseAnalytics.getInstance(this.appContext).logEvent("reinstall", null);
            }
        }
    }

    /**
     * Callbacks that arrive while a request is running are queued and answered by the same result.
     * Offline, or with no configured URL, the callback is answered synchronously with a default
     * result and nothing is queued.
     */
    @SuppressLint("StaticFieldLeak")
    private void requestValidation(ValidationCallback callback) {
        if (validationInProgress) {
            pendingCallbacks.add(callback);
            return;
        }

        if (!StashUtils.isNetworkConnected(appContext)) {
            callback.onCheckValidInstall(createDefaultResult());
            return;
        }

        final String url = AppConfig2.getDefault(appContext)
                .getString("installValidationChecker", "url");

        if (TextUtils.isEmpty(url)) {
            callback.onCheckValidInstall(createDefaultResult());
            return;
        }

        validationInProgress = true;
        pendingCallbacks = new LinkedList<>();
        pendingCallbacks.add(callback);

        // The payload is built off the main thread; the request is posted back on the main thread
        // through onPostExecute.
        new AsyncTask<Void, Void, JSONObject>() {

            @Override
            protected JSONObject doInBackground(Void... params) {
                return buildPayload();
            }

            @Override
            protected void onPostExecute(JSONObject payload) {
                postValidationRequest(url, payload);
            }
        }.execute();
    }

    /**
     * Each call uses a fresh RequestQueue, which is stopped in both the success and the failure
     * path. Caching is disabled so every check reaches the server.
     */
    private void postValidationRequest(final String url, JSONObject payload) {
        final HttpMetric metric = FirebasePerformance.getInstance()
                .newHttpMetric(url, "POST");
        metric.start();
        final RequestQueue rq = queueFactory.newRequestQueue(appContext);
        rq.start();
        final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, payload,
                (response) -> onValidationSuccess(rq, metric, response),
                (error) -> onValidationFailure(rq, metric, error)) {
            // Records the status code on the metric before the normal JSON parsing runs.
            @Override
            public Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                metric.setHttpResponseCode(response.statusCode);
                return super.parseNetworkResponse(response);
            }
        };
        jsonObjectRequest.setShouldCache(false);
        rq.add(jsonObjectRequest);
    }

    private void onValidationSuccess(RequestQueue rq, HttpMetric metric, JSONObject response) {
        rq.stop();
        metric.stop();
        ValidationResult validationResult = new ValidationResult().parseResponse(response);
        notifyCallbacks(validationResult);
    }

    private void onValidationFailure(RequestQueue rq, HttpMetric metric, VolleyError error) {
        rq.stop();
        metric.stop();
        notifyCallbacks(createDefaultResult());
    }

    /**
     * Callbacks run in the order they were queued. The in-flight state is cleared only after all
     * of them have run.
     */
    private void notifyCallbacks(ValidationResult result) {
        while (!pendingCallbacks.isEmpty()) {
            pendingCallbacks.poll().onCheckValidInstall(result);
        }
        validationInProgress = false;
        pendingCallbacks = null;
    }

    private ValidationResult createDefaultResult() {
        ValidationResult result = new ValidationResult();
        result.reset();
        return result;
    }


    /**
     * Any exception stops filling the payload, but the fields already added are still sent.
     * Install referrer values default to "" until storeInstallParams has run.
     */
    private JSONObject buildPayload() {
        JSONObject payload = new JSONObject();
        try {
            final String deviceId = new DeviceIdProvider(appContext).getDeviceId();
            final SharedPreferences sharedPreferences = PreferenceManager
                    .getDefaultSharedPreferences(appContext);
            payload.put("packageName", appContext.getPackageName());
            payload.put("m", deviceId);
            payload.put("googleAID", AppInfoUtil.getAdvertisingId(appContext));
            payload.put("velvitraID", deviceId);
            payload.put("legacyID", DeviceUtil.getDeviceIdHash(appContext));
            payload.put("country", LocaleUtil.getCountryCode(appContext));
            payload.put("version", DeviceUtil.getAppVersionName(appContext));
            payload.put("protocolVersion", "1.5");
            payload.put("lang", LocaleUtil.getLanguageCode());
            payload.put("screenDensity", DeviceUtil.getDensityName(appContext));
            payload.put("connectionType", DeviceUtil.getNetworkType(appContext));
            payload.put("deviceType", DeviceUtil.getDeviceType(appContext));
            payload.put("campaign", sharedPreferences.getString(SHARED_PREF_INSTALL_CAMPAIGN, ""));
            payload.put("publisher", sharedPreferences.getString(SHARED_PREF_INSTALL_PUBLISHER, ""));
            payload.put("content", sharedPreferences.getString(SHARED_PREF_INSTALL_CONTENT, ""));
            payload.put("reftag", sharedPreferences.getString(SHARED_PREF_INSTALL_REFTAG, ""));
            payload.put("referralParams", sharedPreferences.getString(SHARED_PREF_INSTALL_RAW, ""));

            attachEncodedData(payload);
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }

        return payload;
    }

    /**
     * The device info is encrypted to Base64 and then URL-encoded. If either step fails, "data"
     * keeps the last value reached, which is "" or the unencoded Base64.
     */
    private void attachEncodedData(JSONObject payload) throws JSONException {
        String encodedData = "";
        try {
            encodedData = NativeCipher.encryptToBase64(requestData.toString());
            encodedData = URLEncoder.encode(encodedData, "utf-8");
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }

        payload.put("data", encodedData);
    }



    /**
     * Runs once, from the constructor. Its output goes into the request only through
     * attachEncodedData.
     */
    private void collectDeviceInfo() {
        try {
            requestData.put("androidVersion", Build.VERSION.RELEASE);
            requestData.put("manufacturer", Build.MANUFACTURER);
            requestData.put("model", Build.MODEL);


            //Checking Applications
            collectInstalledApps();

        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
    }

    private void collectInstalledApps() {
        try {
            Set<String> installedApps = AppInfoHelper.getLaunchablePackages(appContext);
            final JSONArray appsInList = new JSONArray();
            for (String app : installedApps) {
                appsInList.put(app);
            }
            requestData.put("installedApps", appsInList);
        } catch (Exception e) {
            Logger.logError(TAG, e);
        }
    }

    /**
     * Null arguments are stored as "", so buildPayload never reads null for these keys.
     */
    public static void storeInstallParams(Context context,
                                          String rawParams,
                                          String publisher,
                                          String campaign,
                                          String content,
                                          String reftag) {
        if (rawParams == null) {
            rawParams = "";
        }
        if (publisher == null) {
            publisher = "";
        }
        if (campaign == null) {
            campaign = "";
        }
        if (content == null) {
            content = "";
        }
        if (reftag == null) {
            reftag = "";
        }

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().
                putString(SHARED_PREF_INSTALL_RAW, rawParams).
                putString(SHARED_PREF_INSTALL_PUBLISHER, publisher).
                putString(SHARED_PREF_INSTALL_CAMPAIGN, campaign).
                putString(SHARED_PREF_INSTALL_CONTENT, content).
                putString(SHARED_PREF_INSTALL_REFTAG, reftag).
                apply();
    }
}
