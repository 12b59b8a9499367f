/*
 * Wraps the subscription server calls: listing plans, validating a purchase, starting a trial,
 * reading status, and marking the paywall shown. Each call adds its parameters in onPrepare and
 * parses JSON in onSuccess. A parse failure is passed to the request's own onError, so callers see
 * a single error path. startTrial retries itself after JSON failures.
 */
package unnamed;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionApi {

  public static void getSubscriptionPlans(PlansCallback callback) {
    ServerRequest request = new ServerRequest("Subscription.getSubscriptionPlans") {
      @Override protected void onPrepare() {
        addParam("packageName", "com.velvitra.stash");
      }

      @Override public void onSuccess(String response) {
        try {
          Logger.debug("ServerRequestBilling", "getSubscriptionPlans: ");
          Logger.debug("ServerRequestBilling", response);

          // Plans are keyed by SKU, so a duplicate SKU replaces the earlier plan. Items that
          // fromJson returns as null are skipped.
          JSONArray array = new JSONArray(response);
          int length = array.length();
          Map<String, SubscriptionItem> items = new HashMap<>();

          for (int i = 0; i < length; i++) {
            JSONObject json = array.getJSONObject(i);
            SubscriptionItem item = SubscriptionItem.Companion.fromJson(json);

            if (item != null) {
              items.put(item.getSku(), item);
            }
          }

          if (callback != null) {
            callback.onSuccess(items);
          }
        } catch (Exception e) {
          // Parse failures go through the same onError, which also logs them.
          onError(e);
        }
      }

      @Override public void onError(Throwable e) {
        if (callback != null) {
          callback.onError(e);
        }

        Log.e("ServerRequestBilling", "Error: ", e);
      }

      @Override protected int getTimeout() {
        return 10000;
      }
    };

    ServerRequestQueue.getInstance().enqueue(request);
  }

  public static void validateSubscription(final String json, StatusCallback callback) {
    ServerRequest request = new ServerRequest("Subscription.validateSubscription") {
      @Override protected void onPrepare() {
        addParam("subscriptionJSON", json);
      }

      @Override public void onSuccess(String response) {
        try {
          JSONObject obj = new JSONObject(response);
          int status = obj.getInt("status");

          if (callback != null) {
            // Only status comes from the reply. The trial end is always 0, and both flags are
            // always false.
            callback.onStatus(status, 0, false, false);
          }
        } catch (Exception e) {
          onError(e);
        }
      }

      @Override public void onError(Throwable e) {
        if (callback != null) {
          callback.onError(e);
        }
      }

      @Override protected int getTimeout() {
        return 10000;
      }
    };

    ServerRequestQueue.getInstance().enqueue(request);
  }

  public static void startTrial(String subscriptionId, TrialCallback callback) {
    startTrialWithRetry(subscriptionId, 0, callback);
  }

  /**
   * trial counts earlier attempts. Values 0, 1 and 2 allow at most three requests.
   */
  public static void startTrialWithRetry(String subscriptionId, int trial, TrialCallback callback) {
    ServerRequest request = new ServerRequest("Subscription.startTrial") {
      @Override protected void onPrepare() {
        addParam("subscriptionId", subscriptionId);
      }

      @Override public void onSuccess(String response) {
        try {
          JSONObject obj = new JSONObject(response);
          long trialUntil = obj.getLong("trialUntil");
          // Unlike onError, this path calls the callback without a null check.
          callback.onTrialStarted(trialUntil);
        } catch (Exception e) {
          onError(e);
        }
      }

      @Override public void onError(Throwable e) {
        // Only a JSONException, such as a reply missing trialUntil, is retried. Trace: attempt 0
        // fails, so it retries with 1, then with 2. The third failure reaches the callback. Other
        // errors reach the callback at once.
        if (e instanceof JSONException) {
          if (trial < 2) {
            startTrialWithRetry(subscriptionId, trial + 1, callback);
            return;
          }
        }

        if (callback != null) {
          callback.onError(e);
        }
      }

      @Override protected int getTimeout() {
        return 10000;
      }
    };

    ServerRequestQueue.getInstance().enqueue(request);
  }

  public static void getStatus(StatusCallback callback) {
    ServerRequest request = new ServerRequest("Subscription.getStatus") {
      @Override protected void onPrepare() {
      }

      @Override public void onSuccess(String response) {
        try {
          JSONObject obj = new JSONObject(response);
          int status = obj.getInt("status");
          // trialUntil is optional and defaults to 0. status, trialExpired and payWall are
          // required, and a missing one goes to onError.
          long trialUntil = obj.optLong("trialUntil", 0);
          boolean trialExpired = obj.getBoolean("trialExpired");
          boolean payWallShown = obj.getBoolean("payWall");

          if (callback != null) {
            callback.onStatus(status, trialUntil, trialExpired, payWallShown);
          }
        } catch (Exception e) {
          onError(e);
        }
      }

      @Override public void onError(Throwable e) {
        if (callback != null) {
          callback.onError(e);
        }
      }
    };

    ServerRequestQueue.getInstance().enqueue(request);
  }

  /**
   * Sends no parameters and ignores the reply body.
   */
  public static void setPayWallShown(PayWallCallback callback) {
    ServerRequest request = new ServerRequest("Subscription.setPayWallShown") {
      @Override protected void onPrepare() {
      }

      @Override public void onSuccess(String response) {
        if (callback != null) {
          callback.onSuccess();
        }
      }

      @Override public void onError(Throwable e) {
        if (callback != null) {
          callback.onError(e);
        }
      }
    };

    ServerRequestQueue.getInstance().enqueue(request);
  }

  public interface PlansCallback {
    void onSuccess(Map<String, SubscriptionItem> items);

    void onError(Throwable t);
  }

  public interface TrialCallback {
    void onTrialStarted(long until);

    void onError(Throwable t);
  }

  public interface StatusCallback {
    /**
     * Receives the status code, the trial end, whether the trial expired, and whether the paywall
     * was shown.
     */
    void onStatus(int type, long until, boolean trialExpired, boolean paywall);

    void onError(Throwable t);
  }

  public interface PayWallCallback {
    void onSuccess();

    void onError(Throwable t);
  }
}
