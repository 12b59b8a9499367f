/*
 * Keeps one shared connection to Play Billing for subscriptions. Construction fetches the plan map
 * from SubscriptionApi, builds a BillingClient on the main looper and connects. Once setup
 * succeeds it checks feature support and queries SkuDetails for the pending SKUs. Each match moves
 * into skuDetailsMap and plansByGroup, then connected is set and purchases are restored, with the
 * newest premium one validated by the server. Callbacks queued in pendingCallbacks are released at
 * the end of that chain or with a negative error code on the way. launchPurchase and queryPurchase
 * reconnect on demand, and purchase results come back through onPurchasesUpdated to the listeners
 * registered by launchPurchase.
 */
package com.velvitra.stash.premium.billing;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.velvitra.stash.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import unnamed.BillingInventory;
import unnamed.SubscriptionApi;
import unnamed.SubscriptionItem;
import unnamed.TrialCallbacks;

public class SubscriptionManager {

    /**
     * The single shared instance. Later getInstance calls ignore their context and listener unless
     * forceNew replaces it.
     */
    private static SubscriptionManager instance;

    /**
     * Callers waiting for the connection chain to finish. Each path that ends the chain calls
     * every entry once and then clears the set.
     */
    private Set<SubscriptionCallback> pendingCallbacks = new HashSet<>();
    /**
     * Added by launchPurchase and notified, then cleared, by onPurchasesUpdated, so each launch
     * hears about one purchase result.
     */
    private Set<TrialCallbacks> purchaseListeners = new HashSet<>();
    private final Context context;
    /**
     * SKUs from the plan fetch that still lack store details; onSkuDetailsLoaded removes each one
     * as its details arrive.
     */
    private Map<String, SubscriptionItem> pendingSkuMap = new HashMap<>();
    /**
     * SKUs whose store details have loaded, keyed by SKU; queryPurchase only considers these.
     */
    private Map<String, SubscriptionItem> skuDetailsMap = new HashMap<>();
    /**
     * Plan lists per group, grown as SkuDetails arrive; a group stays absent until one of its SKUs
     * loads.
     */
    private Map<SUBSCRIPTION_GROUP, List<SubscriptionItem>> plansByGroup = new HashMap<>();
    private BillingClient billingClient;
    private boolean connected = false;
    private boolean subscriptionsSupported;
    private boolean replaceSubscriptionsSupported;
    private final BillingInventory purchaseStore;
    private Handler handler;
    /**
     * Caps reconnects after SERVICE_DISCONNECTED at 10. whenReady, a top-level launchPurchase and
     * a successful feature check reset it to 0.
     */
    private int retryCount = 0;
    private StatusListener statusListener;
    /**
     * Set when connect starts and cleared when SkuDetails return or on setup errors; while set,
     * whenReady only queues and connectIfNeeded does nothing.
     */
    private boolean connecting = false;

    private SubscriptionManager(Context context, StatusListener statusListener) {
        this.context = context;
        purchaseStore = new BillingInventory();
        handler = new Handler(Looper.getMainLooper());
        this.statusListener = statusListener;
        // The plan fetch starts at once, so building the singleton also starts the connection
        // chain.
        fetchSkuIds();
    }

    public static SubscriptionManager getInstance(Context context, StatusListener statusListener) {
        return getInstance(context, statusListener, false);
    }

    public static SubscriptionManager getInstance(Context context, StatusListener statusListener, boolean forceNew) {
        if (instance == null || forceNew) {
            instance = new SubscriptionManager(context, statusListener);
        }
        return instance;
    }

    private void fetchSkuIds() {
        SubscriptionApi.getSubscriptionPlans(new SubscriptionApi.PlansCallback() {
            @Override
            public void onSuccess(Map<String, SubscriptionItem> skuMap) {

                // The pending map is replaced even when empty. In that case no billing client is
                // built here.
                pendingSkuMap = skuMap;
                if (skuMap.size() == 0) {
                    return;
                }

                // Posted to the main-looper handler, so the BillingClient is built and connected
                // on the main thread.
                handler.post(() -> initBillingClient());

            }

            private void initBillingClient() {
                billingClient = BillingClient.newBuilder(context)
                        .setListener((responseCode, purchases) -> onPurchasesUpdated(responseCode, purchases))
                        .build();

                connectIfNeeded();
            }

            @Override
            public void onError(Throwable error) {
                for (SubscriptionCallback callback : pendingCallbacks) {
                    // -104 is the code this class reports when the plan fetch fails.
                    callback.onError(-104);
                }
                pendingCallbacks.clear();
            }
        });
    }

    private void connectIfNeeded() {
        if (connecting) {
            return;
        }

        if (!connected) {
            connect(null);
        }

    }

    /**
     * Resets the retry budget. While a connection is under way the callback just joins the queue.
     * When not connected it is queued and the plan fetch restarts, which rebuilds the client. Only
     * a connected manager answers at once.
     */
    public void whenReady(SubscriptionCallback callback) {
        retryCount = 0;
        if (connecting) {
            pendingCallbacks.add(callback);
        } else if (!connected) {
            pendingCallbacks.add(callback);
            fetchSkuIds();
        } else {
            if (callback != null) {
                callback.onSuccess();
            }
        }
    }

    /**
     * Returns null until at least one SKU of the group has loaded its details.
     */
    public List<SubscriptionItem> getPlans(SUBSCRIPTION_GROUP group) {
        return plansByGroup.get(group);
    }

    public SubscriptionItem getSkuDetails(String sku) {
        return skuDetailsMap.get(sku);
    }

    /**
     * A purchase state of 0 is treated as active here. On an OK result each known item's enabled
     * flag is updated and the store gains or loses the purchase. Purchase listeners are then told
     * to show loading, to hide it on cancel, or to show the response code as an error.
     */
    private void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        if (responseCode == BillingClient.BillingResponse.OK && purchases != null) {
            boolean hasSessionOffer = false;
            long lastPurchaseTime = 0L;
            String lastPurchaseJson = null;
            for (Purchase purchase : purchases) {

                SubscriptionItem item = skuDetailsMap.get(purchase.getSku());
                if (item != null) {
                    item.setEnabled(purchase.getPurchaseState() == 0);
                    if (item.isEnabled()) {
                        if (item.getGroup() == SUBSCRIPTION_GROUP.PREMIUM) {
                            hasSessionOffer = true;
                            // Keeps the JSON of the newest active premium purchase. For purchase
                            // times 100 then 200, the one at 200 wins.
                            if (lastPurchaseJson == null || purchase.getPurchaseTime() > lastPurchaseTime) {
                                lastPurchaseTime = purchase.getPurchaseTime();
                                lastPurchaseJson = purchase.getOriginalJson();
                            }
                        }
                    }
                }

                // The store is updated for every purchase, including SKUs that are not in
                // skuDetailsMap.
                if (purchase.getPurchaseState() == 0) {
                    purchaseStore.addPurchase(purchase);
                } else {
                    purchaseStore.removePurchase(purchase.getSku());
                }

            }
            // Only the newest premium purchase is sent for validation, and its status is
            // forwarded. A validation error leaves the status unchanged, while the absence of any
            // active premium purchase reports status 0.
            if (hasSessionOffer && !TextUtils.isEmpty(lastPurchaseJson)) {
                SubscriptionApi.validateSubscription(lastPurchaseJson, new SubscriptionApi.StatusCallback() {

                    @Override
                    public void onStatus(int status, long expirationDate, boolean autoActive, boolean canTrial) {
                        statusListener.onStatusChanged(status);
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                });
            } else {
                statusListener.onStatusChanged(0);
            }

            for (TrialCallbacks listener : purchaseListeners) {
                listener.showLoading();
            }
        } else if (responseCode == BillingClient.BillingResponse.USER_CANCELED) {
            for (TrialCallbacks listener : purchaseListeners) {
                listener.hideLoading();
            }
        } else {
            for (TrialCallbacks listener : purchaseListeners) {
                listener.showError(responseCode);
            }
        }

        // Cleared after every result, so each registered listener is notified once.
        purchaseListeners.clear();
    }

    private void connect(SubscriptionCallback callback) {

        // Marks the chain as running before the async setup; the callback, if given, waits in the
        // shared queue with the others.
        connecting = true;
        if (callback != null) {
            pendingCallbacks.add(callback);
        }

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                if (responseCode == BillingClient.BillingResponse.OK) {
                    int result = billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
                    // Retries when the service dropped during the feature check, 250 ms apart and
                    // at most 10 times (about 2.5 s). The delayed retry uses a Handler bound to
                    // the looper of the thread running this setup callback.
                    if (result == BillingClient.BillingResponse.SERVICE_DISCONNECTED && retryCount < 10) {
                        retryCount++;
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                connect(callback);
                            }
                        }, 250); // 250 ms
                        return;
                    }
                    // The SkuDetails query starts only while pending SKUs remain. When all SKUs
                    // are already matched the waiting callbacks succeed at once, and with neither,
                    // they get -102. Any other result leaves subscriptionsSupported false.
                    if (result == BillingClient.BillingResponse.OK) {
                        subscriptionsSupported = true;
                        retryCount = 0;

                        if (pendingSkuMap.size() > 0) {
                            billingClient.querySkuDetailsAsync(BillingClient.SkuType.SUBS, new ArrayList<>(pendingSkuMap.keySet()),
                                    new SkuDetailsResponseListener() {
                                        @Override
                                        public void onSkuDetailsResponse(SkuDetails.SkuDetailsResult skuDetailsResult) {
                                            onSkuDetailsLoaded(skuDetailsResult);
                                        }

                                    });
                        } else if (skuDetailsMap.size() > 0) {
                            for (SubscriptionCallback callback : pendingCallbacks) {
                                callback.onSuccess();
                            }
                            pendingCallbacks.clear();
                        } else {
                            for (SubscriptionCallback callback : pendingCallbacks) {
                                callback.onError(-102);
                            }
                            pendingCallbacks.clear();
                        }
                    }

                    // Runs after whichever branch above was taken. When the update feature is
                    // missing, connecting is cleared and every callback still queued gets -101.
                    if (billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS_UPDATE) == BillingClient.BillingResponse.OK) {
                        replaceSubscriptionsSupported = true;
                    } else {
                        connecting = false;
                        for (SubscriptionCallback callback : pendingCallbacks) {
                            callback.onError(-101);
                        }
                        pendingCallbacks.clear();
                    }
                } else {
                    connecting = false;
                    for (SubscriptionCallback callback : pendingCallbacks) {
                        callback.onError(responseCode);
                    }
                    pendingCallbacks.clear();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Only clears connected; the next launchPurchase or queryPurchase reconnects
                // through connect.
                connected = false;
            }
        });
    }

    private void restorePurchases() {
        // Reads the purchases cached by the billing client and records each one in the store as
        // active or removed.
        Purchase.PurchasesResult result = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
        if (result.getResponseCode() == BillingClient.BillingResponse.OK) {
            List<SubscriptionItem> plans = getPlans(SUBSCRIPTION_GROUP.PREMIUM);
            long lastPurchaseTime = 0L;
            String lastPurchaseJson = null;
            for (Purchase purchase : result.getPurchasesList()) {
                if ((purchase.getPurchaseState() == 0)) {
                    purchaseStore.addPurchase(purchase);
                    for (SubscriptionItem item : plans) {
                        if (item.getSku().equals(purchase.getSku()) && purchase.getPurchaseTime() > lastPurchaseTime) {
                            lastPurchaseTime = purchase.getPurchaseTime();
                            lastPurchaseJson = purchase.getOriginalJson();
                        }
                    }
                } else {
                    purchaseStore.removePurchase(purchase.getSku());
                }
            }

            // Validation is skipped when the listener's current status is 2 or when no active
            // premium purchase was found. Every path below, including a validation error and a
            // failed query, ends by calling onSuccess on the waiting callbacks, so restoring never
            // fails readiness.
            if (!TextUtils.isEmpty(lastPurchaseJson) && statusListener.getCurrentStatus() != 2) {
                SubscriptionApi.validateSubscription(lastPurchaseJson, new SubscriptionApi.StatusCallback() {

                    @Override
                    public void onStatus(int status, long expirationDate, boolean autoActive, boolean canTrial) {
                        statusListener.onStatusChanged(status);

                        for (SubscriptionCallback callback : pendingCallbacks) {
                            callback.onSuccess();
                        }
                        pendingCallbacks.clear();
                    }

                    @Override
                    public void onError(Throwable e) {
                        for (SubscriptionCallback callback : pendingCallbacks) {
                            callback.onSuccess();
                        }
                        pendingCallbacks.clear();
                    }

                });
            } else {
                for (SubscriptionCallback callback : pendingCallbacks) {
                    callback.onSuccess();
                }
                pendingCallbacks.clear();
            }

        } else {
            for (SubscriptionCallback callback : pendingCallbacks) {
                callback.onSuccess();
            }
            pendingCallbacks.clear();
        }
    }

    private void onSkuDetailsLoaded(SkuDetails.SkuDetailsResult skuDetailsResult) {
        // Cleared first, so a later whenReady or connectIfNeeded can start a new attempt whatever
        // the result.
        connecting = false;
        if (skuDetailsResult.getResponseCode() == BillingClient.BillingResponse.OK && skuDetailsResult.getSkuDetailsList() != null) {
            for (SkuDetails skuDetail : skuDetailsResult.getSkuDetailsList()) {
                // Removing the SKU from the pending map means a later connect queries only SKUs
                // still unmatched. Once none remain it takes the already-loaded branch instead.
                SubscriptionItem item = pendingSkuMap.remove(skuDetail.getSku());
                if (item != null) {
                    item.setSkuDetails(skuDetail);
                    purchaseStore.addSkuDetails(skuDetail);
                    skuDetailsMap.put(skuDetail.getSku(), item);

                    List<SubscriptionItem> list = plansByGroup.get(item.getGroup());
                    if (list == null) {
                        list = new ArrayList<>();
                        plansByGroup.put(item.getGroup(), list);
                    }
                    list.add(item);
                }
            }

            // Set only here, after the details arrive and before purchases are restored, so a
            // restore runs on a connected manager.
            connected = true;
            restorePurchases();
        } else {
            for (SubscriptionCallback callback : pendingCallbacks) {
                // -105 marks a failed or empty SkuDetails query.
                callback.onError(-105);
            }
            pendingCallbacks.clear();
        }
    }

    public void launchPurchase(Activity activity, final String sku, @NonNull TrialCallbacks callbacks) {
        launchPurchase(activity, sku, callbacks, true);
    }

    public void launchPurchase(Activity activity, final String sku, @NonNull TrialCallbacks callbacks,
                               boolean resetRetry) {

        // Top-level calls reset the retry budget, while the nested retries below pass false so the
        // 10-retry cap spans the whole attempt.
        if (resetRetry) {
            retryCount = 0;
        }

        // When not connected, it connects first and relaunches itself on success; a connection
        // error goes straight to the caller's showError.
        if (!connected) {

            connect(new SubscriptionCallback() {
                @Override
                public void onSuccess() {
                    launchPurchase(activity, sku, callbacks, false);
                }

                @Override
                public void onError(int error) {
                    callbacks.showError(error);
                }
            });

        } else if (!subscriptionsSupported) {
            callbacks.showError(-101);
        } else {
            // Registered before the flow starts, so onPurchasesUpdated can reach these callbacks
            // when the result arrives.
            purchaseListeners.add(callbacks);

            BillingFlowParams.Builder builder = BillingFlowParams.newBuilder()
                    .setSku(sku)
                    .setType(BillingClient.SkuType.SUBS);
            // Existing purchased SKUs are passed as old SKUs, so the new subscription replaces
            // them; the proration flag is set only when subscription updates are supported.
            if (purchaseStore.hasPurchases()) {
                builder.setOldSkus(purchaseStore.getPurchasedSkus());
            }
            if (replaceSubscriptionsSupported) {
                builder.setReplaceSkusProration(true);
            }
            try {
                BillingFlowParams request = builder.build();
                int responseCode = billingClient.launchBillingFlow(activity, request);

                // -1 means the billing service got disconnected: reconnect and retry
                if (responseCode == -1) {
                    connect(new SubscriptionCallback() {
                        @Override
                        public void onSuccess() {
                            launchPurchase(activity, sku, callbacks, false);
                        }

                        @Override
                        public void onError(int error) {
                            callbacks.showError(error);
                        }
                    });
                } else if (responseCode != BillingClient.BillingResponse.OK) {
                    callbacks.showError(responseCode);
                }
            } catch (Exception e) {
                // Any exception from building or launching the flow is reported as -103.
                callbacks.showError(-103);
            }
        }
    }

    public void queryPurchase(final String sku, final PurchaseCallback callback) {
        if (!connected) {
            connect(new SubscriptionCallback() {
                @Override
                public void onSuccess() {
                    queryPurchase(sku, callback);
                }

                @Override
                public void onError(int error) {
                    // Assume not subscribed
                    if (callback != null) {
                        callback.onNotPurchased();
                    }
                }
            });
        } else {
            // Only SKUs with loaded details are matched, and a match needs a stored purchase in
            // state 0; anything else ends in onNotPurchased.
            Set<String> skus = skuDetailsMap.keySet();
            for (String productId : skus) {
                if (TextUtils.equals(productId, sku)) {
                    Purchase purchase = purchaseStore.getPurchase(productId);
                    if (purchase != null && purchase.getPurchaseState() == 0) {
                        if (callback != null) {
                            callback.onPurchased(purchase);
                            return;
                        }
                    }
                }
            }
            if (callback != null) {
                callback.onNotPurchased();
            }
        }
    }

    /**
     * Each plan pairs an id with price and period string resources and its length in months. The
     * (float) cast applies before the division, so WEEKLY is 0.25 months rather than 0.
     */
    public enum SUBSCRIPTION_PLAN {
        WEEKLY(1, R.string.weekly_price, R.string.week, (float) 1 / 4),
        MONTHLY(2, R.string.monthly_price, R.string.month, 1),
        QUARTERLY(3, R.string.quarterly_price, R.string.quarter, 3),
        BIANNUALLY(4, R.string.biannual_price, R.string.half_year, 6),
        ANNUALLY(5, R.string.annual_price, R.string.year, 12);

        private final int mId;
        private final int mTextResId;
        private final int mPeriodTextResId;
        private final float mMonths;

        SUBSCRIPTION_PLAN(int id, int textResId, int periodTextResId, float months) {
            mId = id;
            mTextResId = textResId;
            mPeriodTextResId = periodTextResId;
            mMonths = months;
        }

        public int getId() {
            return mId;
        }

        public int getTextResId() {
            return mTextResId;
        }

        public int getPeriodTextResId() {
            return mPeriodTextResId;
        }

        /**
         * @return value corresponding to month(s)
         */
        public float getMonths() {
            return mMonths;
        }

        /**
         * Unlike the PurchasableItem enums, an unknown id throws a checked Exception instead of
         * returning null.
         */
        public static SUBSCRIPTION_PLAN fromId(int id) throws Exception {
            for (SUBSCRIPTION_PLAN plan : SUBSCRIPTION_PLAN.values()) {
                if (plan.getId() == id) {
                    return plan;
                }
            }
            throw new Exception("Unknown subscription plan");
        }
    }

    /**
     * PREMIUM is the only group, and its plans drive purchase validation and restore.
     */
    public enum SUBSCRIPTION_GROUP {
        PREMIUM(1);

        private final int mId;

        SUBSCRIPTION_GROUP(int id) {
            mId = id;
        }

        public int getId() {
            return mId;
        }

        public static SUBSCRIPTION_GROUP fromId(int id) throws Exception {
            for (SUBSCRIPTION_GROUP group : SUBSCRIPTION_GROUP.values()) {
                if (group.getId() == id) {
                    return group;
                }
            }
            throw new Exception("Unknown subscription group");
        }
    }

    /**
     * Error codes are either billing response codes or this class's own negatives: -101 missing
     * feature, -102 no SKUs, -103 launch exception, -104 plan fetch failed, -105 SkuDetails query
     * failed.
     */
    public interface SubscriptionCallback {
        void onSuccess();

        void onError(int error);
    }

    public interface PurchaseCallback {
        void onPurchased(Purchase purchase);

        void onNotPurchased();
    }

    /**
     * restorePurchases reads getCurrentStatus to decide whether to validate, and validated or
     * default statuses arrive through onStatusChanged.
     */
    public interface StatusListener {
        int getCurrentStatus();

        void onStatusChanged(int status);
    }
}
