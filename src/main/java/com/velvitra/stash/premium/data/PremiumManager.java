/*
 * Keeps the user's premium status (free, trial or paid), together with trial, pay wall and dialog
 * timing data, in shared preferences, and refreshes it from SubscriptionApi no more often than a
 * remote-config interval allows. Every status write goes through setStatus, which persists the
 * value, broadcasts the change and records whether it was a drop to free. Purchases run through
 * SubscriptionManager's billing flow, are confirmed with queryPurchase and are then validated by
 * the server, which returns the new status. Prices are assembled by matching billing plans against
 * SKUs named in a remote-config JSON, with a fallback by offer type. Remote config also supplies
 * the free file-count and storage limits that checkCloudLimitFor enforces against the cloud
 * provider's synced files.
 */
package com.velvitra.stash.premium.data;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.android.billingclient.api.Purchase;
import com.velvitra.stash.R;
import com.velvitra.stash.StashApplication;
import com.velvitra.stash.analytics.FacebookEventsHandler;
import com.velvitra.stash.analytics.InstallTracker;
import com.velvitra.stash.analytics.trackers.PremiumManagerTracker;
import com.velvitra.stash.cloud.utils.ProviderType;
import com.velvitra.stash.data.StashItemInfo;
import com.velvitra.stash.fileprovider.CloudFileProvider;
import com.velvitra.stash.fileprovider.StashFileController;
import com.velvitra.stash.launch.LaunchSource;
import com.velvitra.stash.premium.billing.PurchasableItem;
import com.velvitra.stash.premium.billing.SubscriptionManager;
import com.velvitra.stash.premium.broadcast.SubscriptionStatusBroadcastReceiver;
import com.velvitra.stash.premium.upgrade.UpgradeActivity;

import java.util.Date;
import java.util.List;

import org.json.JSONObject;

import unnamed.DateUtils;
import unnamed.FirebaseSingleton;
import unnamed.Logger;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import unnamed.SharedPreferencesHelper;
import unnamed.SubscriptionApi;
import unnamed.SubscriptionItem;
import unnamed.TrialCallbacks;

/**
 * As a StatusListener, SubscriptionManager reads the stored status through getCurrentStatus and
 * pushes changes through onStatusChanged, which goes through setStatus so that listeners are
 * notified.
 */
public class PremiumManager implements SubscriptionManager.StatusListener {
    /**
     * Status codes are stored under "premium_status", broadcast as is, and compared with the ints
     * that SubscriptionApi and SubscriptionManager pass into setStatus, so those sources must use
     * the same codes.
     */
    private static final int STATUS_FREE = 0;
    private static final int STATUS_TRIAL = 1;
    private static final int STATUS_PAYED = 2;

    private Context context;
    private InstallTracker installTracker;
    private PremiumManagerTracker premiumTracker;
    private SubscriptionManager subscriptionManager;

    /**
     * Uses the application context, so this constructor needs no caller-supplied context.
     */
    public PremiumManager() {
        this(StashApplication.getAppContext());
    }

    public PremiumManager(Context context) {
        this.context = context;
        installTracker = InstallTracker.getInstance(this.context);
        premiumTracker = new PremiumManagerTracker(this.context);
        // Registers this object as the status listener when it obtains the shared manager.
        subscriptionManager = SubscriptionManager.getInstance(this.context, this);
    }

    /**
     * Fire-and-forget refresh. When the cached status is still fresh, it only runs the local
     * trial-expiry check in checkStatus.
     */
    public void refreshStatus() {
        checkStatus(null);
    }

    /**
     * Two paths. When stale, it waits for billing setup, asks the server for status and stores it.
     * When fresh, it reports success at once and then checks locally for an expired trial.
     */
    public void checkStatus(@Nullable final StatusCallback callback) {
        if (!isStatusFresh()) {
            // Replaces the field with the instance obtained with the extra true argument, so later
            // calls such as startPurchase and loadPrices use that instance.
            subscriptionManager = SubscriptionManager.getInstance(this.context, this, true);
            subscriptionManager.whenReady(new SubscriptionManager.SubscriptionCallback() {
                @Override
                public void onSuccess() {
                    SubscriptionApi.getStatus(new SubscriptionApi.StatusCallback() {
                        @Override
                        public void onStatus(int status, long trialUntil, boolean trialExpired, boolean shouldShowPayWall) {
                            setPayWallNeeded(shouldShowPayWall);
                            setTrialUntil(trialUntil);
                            setTrialExpired(trialExpired);
                            // The check time is written only on success, so a failed request
                            // leaves the status stale and the next call tries the server again.
                            SharedPreferencesHelper.getInstance(context).putLong("premium_last_status_check", System.currentTimeMillis());
                            // Runs after the trial and pay wall values are written, so broadcast
                            // receivers reading them see the new data.
                            setStatus(status);
                            if (callback != null) {
                                callback.onSuccess();
                            }
                        }

                        @Override
                        public void onError(Throwable t) {
                            if (callback != null) {
                                callback.onFailure();
                            }
                        }
                    });
                }

                @Override
                public void onError(int id) {
                    // Inside this anonymous callback, getClass() is the callback's own class, not
                    // PremiumManager.
                    Logger.logError(getClass().getName(), "Error on SubscriptionManager setup. Code:" + id);
                    if (callback != null) {
                        callback.onFailure();
                    }
                }
            });
            // This return means the trial-expiry check below runs only on the fresh path. A server
            // refresh relies on the status it received.
            return;

        } else if (callback != null) {
            callback.onSuccess();
        }

        // A trial whose end date has passed falls back to free
        if (getStatus() == STATUS_TRIAL && System.currentTimeMillis() > getTrialUntil()) {
            // Passing from trial to free also sets "premium_status_changed_to_free" to true inside
            // setStatus.
            setStatus(STATUS_FREE);
        }
    }

    /**
     * A stored value of 0, which is also the default when nothing has been stored, means no trial
     * end date is known.
     */
    private boolean isTrialNotStarted() {
        return getTrialUntil() == 0;
    }

    /**
     * Reads the remote-config flag named by the remote_key_enable_premium resource.
     */
    public boolean isRemoteEnabled() {
        FirebaseRemoteConfig remote = FirebaseRemoteConfig.getInstance();
        return remote.getBoolean(context.getResources().getString(R.string.remote_key_enable_premium));
    }

    /**
     * Fresh means less than the remote-config interval, in hours, has passed since the last
     * successful server check. Example: an interval of 6 gives 21,600,000 ms, so a check at time T
     * stays fresh until T + 21,600,000. With no recorded check (0) or an interval of 0, the status
     * is stale.
     */
    private boolean isStatusFresh() {
        FirebaseRemoteConfig remote = FirebaseRemoteConfig.getInstance();
        int remoteIntervalHours = (int) remote.getLong(context.getResources().getString(R.string.remote_key_premium_status_check_interval));
        final long remoteIntervalMillis = remoteIntervalHours * 60 * 60 * 1000;
        long currentTime = System.currentTimeMillis();
        long lastCheckTime = SharedPreferencesHelper.getInstance(context).getLong("premium_last_status_check", (long) 0);
        return currentTime < lastCheckTime + remoteIntervalMillis;
    }

    /**
     * Stores the end time and moves free to trial. A paid status is left unchanged.
     */
    private void startTrial(long until) {
        SharedPreferencesHelper.getInstance(context).putLong("premium_trial_until", until);
        if (getStatus() == STATUS_FREE) {
            setStatus(STATUS_TRIAL);
        }
    }

    public long getTrialUntil() {
        return SharedPreferencesHelper.getInstance(context).getLong("premium_trial_until", 0L);
    }

    /**
     * Unlike startTrial, this only overwrites the end time and never touches the status.
     */
    private void setTrialUntil(long until) {
        SharedPreferencesHelper.getInstance(context).putLong("premium_trial_until", until);
    }

    private void setTrialExpired(boolean expired) {
        SharedPreferencesHelper.getInstance(context).putBoolean("premium_trial_expired", expired);
    }

    private boolean isTrialExpired() {
        return SharedPreferencesHelper.getInstance(context).getBoolean("premium_trial_expired", false);
    }

    public boolean isPayWallNeeded() {
        return SharedPreferencesHelper.getInstance(context).getBoolean("premium_need_to_show_pay_wall", false);
    }

    private void setPayWallNeeded(boolean needed) {
        SharedPreferencesHelper.getInstance(context).putBoolean("premium_need_to_show_pay_wall", needed);
    }

    /**
     * Asynchronous. The local flag is cleared and the shown time recorded only after the server
     * accepts; on error, isPayWallNeeded keeps returning its stored value.
     */
    public void dismissPayWall() {
        SubscriptionApi.setPayWallShown(new SubscriptionApi.PayWallCallback() {
            @Override
            public void onSuccess() {
                setPayWallNeeded(false);
                markPayWallShown();
            }

            @Override
            public void onError(Throwable error) {

            }
        });
    }

    /**
     * isTrialPaywallDue uses this timestamp as the start of its waiting period.
     */
    private void markPayWallShown() {
        SharedPreferencesHelper.getInstance(context).putLong("premium_pay_wall_shown_date", System.currentTimeMillis());
    }

    private long getPayWallShownDate() {
        return SharedPreferencesHelper.getInstance(context).getLong("premium_pay_wall_shown_date", 0L);
    }

    /**
     * True for trial as well as paid, since any status other than free counts.
     */
    public boolean isPaid() {
        return getStatus() != STATUS_FREE;
    }

    public boolean isPremiumPlan() {
        return getStatus() == STATUS_PAYED;
    }

    /**
     * Defaults to free when no status has been stored.
     */
    public int getStatus() {
        return SharedPreferencesHelper.getInstance(context).getInt("premium_status", STATUS_FREE);
    }

    /**
     * Never due for paid users, users with no trial, or users whose trial has not ended. Otherwise
     * days are counted from the last pay wall shown, or from the trial end if none was shown.
     * Example: 3 remote days, trial ended 4 days ago, never shown: 4 days > 3 days, so due. After
     * dismissPayWall marks it shown now, it is not due again for 3 days.
     */
    public boolean isTrialPaywallDue() {
        int currentStatus = getStatus();
        if (currentStatus == STATUS_PAYED) {
            return false;
        }

        long trialUntil = getTrialUntil();
        if (trialUntil == 0 || trialUntil > System.currentTimeMillis()) {
            return false;
        }

        FirebaseRemoteConfig remote = FirebaseRemoteConfig.getInstance();
        final String showPaywallKey = context.getResources().getString(R.string.remote_key_premium_paywall_after_X_days);
        int paywallDays = (int) remote.getLong(showPaywallKey);

        long payWallShownDate = getPayWallShownDate();
        long startDate = (payWallShownDate != 0) ? payWallShownDate : trialUntil;

        long daysFree = System.currentTimeMillis() - startDate;
        // The comparison is strict, so exactly paywallDays days is not yet due. With 0 days it is
        // due as soon as any time has passed.
        return daysFree > (paywallDays * 86400000L);
    }

    /**
     * The default end of 0 makes the countdown inactive until setCountdownEnd stores a future
     * time.
     */
    public boolean isCountdownActive() {
        return getCountdownEnd() > System.currentTimeMillis();
    }

    public long getCountdownEnd() {
        return SharedPreferencesHelper.getInstance(context).getLong("premium_countdown_end", 0L);
    }

    public void setCountdownEnd(long end) {
        SharedPreferencesHelper.getInstance(context).putLong("premium_countdown_end", end);
    }

    /**
     * Acts only on a real change: it writes the value, broadcasts it, and sets the drop-to-free
     * flag. Any other transition, such as free to trial, resets that flag to false, so it reflects
     * only the latest change. Setting the same status writes and broadcasts nothing.
     */
    private void setStatus(int newStatus) {
        int prevStatus = getStatus();
        if (prevStatus != newStatus) {
            SharedPreferencesHelper.getInstance(context).putInt("premium_status", newStatus);
            SubscriptionStatusBroadcastReceiver.sendStatusBroadcast(context, newStatus);
            boolean hasChangedToFreeStatus = ( prevStatus == STATUS_PAYED || prevStatus == STATUS_TRIAL ) && newStatus == STATUS_FREE;
            SharedPreferencesHelper.getInstance(context).putBoolean("premium_status_changed_to_free", hasChangedToFreeStatus);
        }
    }

    /**
     * Returns -1 for trial and paid. checkCloudLimitFor compares the count only for free users, so
     * -1 is never used as a bound there.
     */
    public int getFileCountLimit() {
        // PREMIUM AND TRIAL
        if (getStatus() != STATUS_FREE) {
            return -1;
        }

        // FREE
        FirebaseRemoteConfig remote = FirebaseRemoteConfig.getInstance();
        final String remoteKey = context.getResources().getString(R.string.remote_key_files_limit);
        return (int) remote.getLong(remoteKey);
    }

    /**
     * The flow's outcome arrives through TrialCallbacks. showLoading triggers a purchase query for
     * the SKU, hideLoading is reported as cancellation, and showError is tracked and forwarded
     * with its code.
     */
    public void startPurchase(Activity activity, final SubscriptionItem item, final PurchaseCallback callback) {
        final String sku = item.getSku();
        subscriptionManager.launchPurchase(activity, sku, new TrialCallbacks() {
            @Override
            public void showLoading() {
                // The purchase is confirmed through the billing client before server validation.
                // If it is not found, the caller gets onFailure.
                subscriptionManager.queryPurchase(item.getSku(), new SubscriptionManager.PurchaseCallback() {
                    @Override
                    public void onPurchased(Purchase purchase) {
                        handlePurchase(purchase, item, callback);
                    }

                    @Override
                    public void onNotPurchased() {
                        if (callback != null) {
                            callback.onFailure();
                        }
                    }
                });
            }

            @Override
            public void hideLoading() {
                if (callback != null) {
                    callback.onCancelled();
                }
            }

            @Override
            public void showError(int errorCode) {
                premiumTracker.trackPaymentWithError(item.getSku(), item.getTrialDuration(), errorCode);
                if (callback != null) {
                    callback.onError(errorCode);
                }
            }
        });
    }

    /**
     * Sends the purchase's JSON to the server and applies the returned status. Only the status is
     * used; the trial and pay wall values in the response are ignored here.
     */
    private void handlePurchase(final Purchase purchase, final SubscriptionItem subscription, final PurchaseCallback callback) {
        String purchaseJson = purchase.getOriginalJson();
        SubscriptionApi.validateSubscription(purchaseJson, new SubscriptionApi.StatusCallback() {
            @Override
            public void onStatus(int status, long trialUntil, boolean trialExpired, boolean shouldShowPayWall) {
                // Must run before setStatus. Once the status becomes paid, isSubscriptionAvailable
                // returns false. The subscription match is by reference.
                if (isSubscriptionAvailable() && subscription == getCurrentSubscription()) {
                    recordTrialStart(subscription.getSku(), subscription.getTrialDuration());
                }
                // Fires its own asynchronous server call. The status update below does not wait
                // for it.
                dismissPayWall();
                setStatus(status);
                installTracker.trackPurchase(subscription, purchase);
                new FacebookEventsHandler(context).logPurchase(subscription);
                premiumTracker.trackPayment(subscription.getSku(), subscription.getTrialDuration());
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onError(Throwable t) {
                if (callback != null) {
                    callback.onFailure();
                }
            }
        });
    }

    /**
     * Waits for billing setup, then fills two-slot arrays per period: slot 0 holds the full price
     * and slot 1 the discount. Weekly plans share the monthly arrays. Having no premium plans
     * reports -106, and a setup failure forwards its code.
     */
    public void loadPrices(final PricesCallback callback) {
        subscriptionManager.whenReady(new SubscriptionManager.SubscriptionCallback() {
            @Override
            public void onSuccess() {
                List<SubscriptionItem> subscriptions = subscriptionManager.getPlans(SubscriptionManager.SUBSCRIPTION_GROUP.PREMIUM);
                if (subscriptions == null || subscriptions.size() == 0) {
                    callback.onError(-106);
                    return;
                }

                String monthlyFullPriceSku = null, monthlyDiscountSku = null;
                String quarterlyFullPriceSku = null, quarterlyDiscountSku = null;
                String annualFullPriceSku = null, annualDiscountSku = null;

                boolean remotePlansFound = false;

                FirebaseRemoteConfig remote = FirebaseRemoteConfig.getInstance();
                final String remoteKey = context.getResources().getString(R.string.remote_key_premium_plans);
                String planConfig = remote.getString(remoteKey);
                // Invalid or empty JSON is caught here. An exception keeps whatever SKUs and
                // remotePlansFound value were set before it was thrown.
                try {
                    JSONObject config = new JSONObject(planConfig);
                    if (config.length() > 0) {
                        if (config.has("monthly")) {
                            JSONObject monthlyConfig = config.optJSONObject("monthly");
                            // optString returns an empty string for a missing key, so
                            // TextUtils.isEmpty treats a missing SKU as not configured.
                            monthlyFullPriceSku = monthlyConfig.optString("sku");
                            monthlyDiscountSku = monthlyConfig.optString("sku_offer");
                            remotePlansFound = !TextUtils.isEmpty(monthlyFullPriceSku) || !TextUtils.isEmpty(monthlyDiscountSku);
                        }
                        if (config.has("quarterly")) {
                            JSONObject quarterlyConfig = config.optJSONObject("quarterly");
                            quarterlyFullPriceSku = quarterlyConfig.optString("sku");
                            quarterlyDiscountSku = quarterlyConfig.optString("sku_offer");
                            remotePlansFound = remotePlansFound || !TextUtils.isEmpty(quarterlyFullPriceSku) || !TextUtils.isEmpty(quarterlyDiscountSku);
                        }
                        if (config.has("annually")) {
                            JSONObject annualConfig = config.optJSONObject("annually");
                            annualFullPriceSku = annualConfig.optString("sku");
                            annualDiscountSku = annualConfig.optString("sku_offer");
                            remotePlansFound = remotePlansFound || !TextUtils.isEmpty(annualFullPriceSku) || !TextUtils.isEmpty(annualDiscountSku);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                SubscriptionItem[] monthlyItems = new SubscriptionItem[2]; // full price / discount
                SubscriptionItem[] quarterlyItems = new SubscriptionItem[2];
                SubscriptionItem[] annualItems = new SubscriptionItem[2];

                // This pass runs only if at least one remote SKU is non-empty. Example:
                // {"monthly":{"sku":"a","sku_offer":"b"}} puts plan "a" in monthlyItems[0] and
                // plan "b" in monthlyItems[1]. Disabled plans are not skipped here, and a later
                // match overwrites an earlier one.
                if (remotePlansFound) {
                    for (SubscriptionItem subscription : subscriptions) {
                        switch (subscription.getPlan()) {
                            case WEEKLY:
                            case MONTHLY:
                                if (TextUtils.equals(subscription.getSku(), monthlyFullPriceSku)) {
                                    monthlyItems[0] = subscription;
                                } else if (TextUtils.equals(subscription.getSku(), monthlyDiscountSku)) {
                                    monthlyItems[1] = subscription;
                                }
                                break;
                            case QUARTERLY:
                                if (TextUtils.equals(subscription.getSku(), quarterlyFullPriceSku)) {
                                    quarterlyItems[0] = subscription;
                                } else if (TextUtils.equals(subscription.getSku(), quarterlyDiscountSku)) {
                                    quarterlyItems[1] = subscription;
                                }
                                break;
                            case ANNUALLY:
                                if (TextUtils.equals(subscription.getSku(), annualFullPriceSku)) {
                                    annualItems[0] = subscription;
                                } else if (TextUtils.equals(subscription.getSku(), annualDiscountSku)) {
                                    annualItems[1] = subscription;
                                }
                                break;
                        }
                    }
                }

                // This fallback fills only slots still empty, taking the first enabled plan per
                // slot. Offer type 0 fills the full-price slot, 1 fills the discount slot, and any
                // other type is ignored.
                for (SubscriptionItem subscription : subscriptions) {
                    if ( subscription.getStatus() == PurchasableItem.STATUS.DISABLED ) {
                        continue;
                    }

                    switch (subscription.getPlan()) {
                        case WEEKLY:
                        case MONTHLY:
                            if (subscription.getOfferType() == 0 && monthlyItems[0] == null) {
                                monthlyItems[0] = subscription;
                            } else if (subscription.getOfferType() == 1 && monthlyItems[1] == null) {
                                monthlyItems[1] = subscription;
                            }
                            break;
                        case QUARTERLY:
                            if (subscription.getOfferType() == 0 && quarterlyItems[0] == null) {
                                quarterlyItems[0] = subscription;
                            } else if (subscription.getOfferType() == 1 && quarterlyItems[1] == null) {
                                quarterlyItems[1] = subscription;
                            }
                            break;
                        case ANNUALLY:
                            if (subscription.getOfferType() == 0 && annualItems[0] == null) {
                                annualItems[0] = subscription;
                            } else if (subscription.getOfferType() == 1 && annualItems[1] == null) {
                                annualItems[1] = subscription;
                            }
                            break;
                    }
                }

                // The reported trial length comes from the monthly full-price slot, so one of the
                // passes above must have filled it.
                int totalTrialDays = monthlyItems[0].getTrialDuration();

                callback.onPricesLoaded(monthlyItems, quarterlyItems, annualItems, totalTrialDays);
            }

            @Override
            public void onError(int code) {
                callback.onError(code);
            }
        });
    }

    /**
     * A billing setup error is reported to the caller as having no subscription.
     */
    public void loadCurrentSubscription(final SubscriptionCallback callback) {
        subscriptionManager.whenReady(new SubscriptionManager.SubscriptionCallback() {
            @Override
            public void onSuccess() {
                SubscriptionItem subscription = getCurrentSubscription();
                if (subscription == null) {
                    callback.onNoSubscription();
                } else {
                    callback.onSubscription(subscription);
                }
            }

            @Override
            public void onError(int code) {
                callback.onNoSubscription();
            }
        });
    }

    /**
     * Returns null whenever isSubscriptionAvailable is false. Otherwise it looks up billing
     * details for the SKU held by FirebaseSingleton.
     */
    @Nullable
    public SubscriptionItem getCurrentSubscription() {
        if ( !isSubscriptionAvailable() ) {
            return null;
        }

        FirebaseSingleton firebase = FirebaseSingleton.getInstance(context);
        String sku = firebase.getCurrentSku();
        return subscriptionManager.getSkuDetails(sku);
    }

    /**
     * The SKU that refreshTrial uses when it starts a new trial.
     */
    public String getTrialSku() {
        FirebaseRemoteConfig remote = FirebaseRemoteConfig.getInstance();
        final String remoteKey = context.getResources().getString(R.string.remote_key_premium_trial_sku);
        return remote.getString(remoteKey);
    }

    /**
     * Always contacts the server, whatever the freshness interval. It stores the result as
     * checkStatus does, but does not update the last-check time. If the server still reports no
     * trial end, it starts a trial.
     */
    public void refreshTrial(final TrialCallback callback) {
        SubscriptionApi.getStatus(new SubscriptionApi.StatusCallback() {
            @Override
            public void onStatus(int status, long trialUntil, boolean trialExpired, boolean shouldShowPayWall) {

                setPayWallNeeded(shouldShowPayWall);
                setTrialUntil(trialUntil);
                setTrialExpired(trialExpired);
                setStatus(status);

                // Decided after the server's trial end has been stored, so a server value of 0 is
                // what triggers a new trial.
                if (isTrialNotStarted()) {
                    startTrialIfNew(callback);
                } else if (callback != null) {
                    callback.onNoTrial();
                }
            }

            @Override
            public void onError(Throwable t) {
                if (callback != null) {
                    callback.onNoTrial();
                }
            }
        });
    }

    /**
     * Any positive day count means the welcome trial message is still pending.
     */
    private static void saveWelcomeTrial(Context context, int daysLeft) {
        SharedPreferencesHelper.getInstance(context).putInt("premium_show_welcome_trial", daysLeft);
    }

    /** A trial has just started and its welcome gift has not been shown yet. */
    public boolean shouldShowWelcomeTrial() {
        return SharedPreferencesHelper.getInstance(context).getInt("premium_show_welcome_trial", 0) > 0;
    }

    public void markWelcomeTrialShown() {
        saveWelcomeTrial(context, 0);
    }

    private void startTrialIfNew(final TrialCallback callback) {
        final String sku = getTrialSku();
        activateTrial(sku, callback);
    }

    /**
     * After the server starts the trial, startTrial must store the end time before
     * getTrialDaysLeft runs; otherwise that method returns -1. Example: an end time 7 days minus a
     * few milliseconds ahead rounds up to 7 days.
     */
    private void activateTrial(final String sku, final TrialCallback callback) {
        SubscriptionApi.startTrial(sku, new SubscriptionApi.TrialCallback() {
            @Override
            public void onTrialStarted(long until) {
                startTrial(until);
                recordTrialStart(sku, getTrialDaysLeft());
                saveWelcomeTrial(context, DateUtils.toDays(until - new Date().getTime()));

                if (callback != null) {
                    callback.onTrialStarted(until);
                }
            }

            @Override
            public void onError(Throwable t) {
                if (callback != null) {
                    callback.onNoTrial();
                }
            }
        });
    }

    /**
     * Reports the trial start to both install and premium analytics. It is also called from
     * handlePurchase for a purchase of the current subscription.
     */
    private void recordTrialStart(String sku, int totalTrialDays) {
        installTracker.track(InstallTracker.Event.TRIAL_START);
        premiumTracker.trackTrialStarted(sku, totalTrialDays);
    }

    /**
     * Static, so callers can open the upgrade screen without building a manager.
     */
    public static void openUpgrade(AppCompatActivity activity, LaunchSource launchSource) {
        UpgradeActivity.launch(activity, launchSource);
    }

    /**
     * Results of the cloud limit check, with stable int ids for storage or transport.
     */
    public enum CLOUD_LIMIT_ERROR {
        NONE(0), FILE_COUNT(1), STORAGE_SIZE(2);

        private final int mId;

        CLOUD_LIMIT_ERROR(int id) {
            mId = id;
        }

        public int getId() {
            return mId;
        }

        /**
         * An unknown id maps to NONE instead of throwing.
         */
        public static CLOUD_LIMIT_ERROR fromId(int id) {
            for (CLOUD_LIMIT_ERROR op : values()) {
                if (op.getId() == id) {
                    return op;
                }
            }

            return NONE;
        }
    }

    /**
     * Checks only the files already synced, with no pending item added.
     */
    public CLOUD_LIMIT_ERROR checkCloudLimit() {
        return checkCloudLimitFor(null);
    }

    /**
     * Reports FILE_COUNT for a free user at or over the file limit. Storage size is checked only
     * for the VELVITRA provider, counting the pending item's size with the synced files.
     */
    public CLOUD_LIMIT_ERROR checkCloudLimitFor(@Nullable StashItemInfo item) {
        // Without a cloud provider, the check returns NONE before any count or size is examined.
        StashFileController controller = StashFileController.getInstance(context);
        CloudFileProvider provider = controller.getCloudProvider();

        int fileCountLimit = getFileCountLimit();

        if (provider == null) {
            return CLOUD_LIMIT_ERROR.NONE;
        }

        final boolean isFreeStatus = getStatus() ==  PremiumManager.STATUS_FREE;
        List<StashItemInfo> syncedFiles = provider.getSyncedFiles();
        // The check is at or over the limit. Example: with a limit of 100 and 100 synced files, it
        // returns FILE_COUNT, blocking a 101st file.
        if (isFreeStatus && syncedFiles.size() >= fileCountLimit) {
            return CLOUD_LIMIT_ERROR.FILE_COUNT;
        }

        // The size check applies to free and paid users alike, each against its own remote limit,
        // and only for this provider.
        if ( provider.getProviderInfo().getProviderId() == ProviderType.VELVITRA.getId() ) {
            long storageLimit = getStorageLimitFor(isFreeStatus);

            long totalSyncedFilesSize = 0;
            for (StashItemInfo info : syncedFiles) {
                totalSyncedFilesSize += info.getSize();
            }

            long totalItemToSyncSize = item != null ? item.getSize() : 0;
            long totalStorageUsed = totalSyncedFilesSize + totalItemToSyncSize;

            // The comparison is strict. Example: with a limit of 1000, 900 synced plus a 100-size
            // item gives 1000 and passes; a 101-size item gives STORAGE_SIZE.
            if (totalStorageUsed > storageLimit) {
                return CLOUD_LIMIT_ERROR.STORAGE_SIZE;
            }
        }

        return CLOUD_LIMIT_ERROR.NONE;
    }

    public long getCloudStorageLimit() {
        boolean isFreeStatus = !isPaid();
        return getStorageLimitFor(isFreeStatus);
    }

    /**
     * Picks the free or paid remote key and returns its value in whatever unit the sizes compared
     * against it use.
     */
    private long getStorageLimitFor(boolean isFreeStatus) {
        FirebaseRemoteConfig remote = FirebaseRemoteConfig.getInstance();

        String remoteStorageLimitKey;
        if (isFreeStatus) {
            remoteStorageLimitKey = context.getResources().getString(R.string.remote_key_storage_limit_free);
        } else {
            remoteStorageLimitKey = context.getResources().getString(R.string.remote_key_storage_limit_paid);
        }

        return remote.getLong(remoteStorageLimitKey);
    }

    /**
     * True only when FirebaseSingleton reports an invalid id and holds a non-empty invalid SKU, no
     * trial end is stored, and the status is free. Because hasInvalidId is negated in
     * isSubscriptionAvailable, the two methods are never both true.
     */
    public boolean isRestorePending() {
        FirebaseSingleton firebase = FirebaseSingleton.getInstance(context);
        boolean shouldConvert = firebase.hasInvalidId();
        boolean trialNotStarted = isTrialNotStarted();
        boolean isntPaid = !isPaid();
        boolean hasInvalidSku = !TextUtils.isEmpty(firebase.getInvalidSku());
        return shouldConvert && trialNotStarted && isntPaid && hasInvalidSku;
    }

    /**
     * The counterpart of isRestorePending: a valid id, a current SKU, no trial end stored, and
     * free status.
     */
    public boolean isSubscriptionAvailable() {
        FirebaseSingleton firebase = FirebaseSingleton.getInstance(context);
        boolean shouldConvert = !firebase.hasInvalidId();
        boolean trialNotStarted = isTrialNotStarted();
        boolean isntPaid = !isPaid();
        boolean hasCurrentSku = !TextUtils.isEmpty(firebase.getCurrentSku());
        return shouldConvert && trialNotStarted && isntPaid && hasCurrentSku;
    }

    /**
     * Shown when a subscription is available and either the cooldown has passed or the need flag
     * is set. Example: 3 cooldown days, last shown 2 days ago, flag false gives false; with the
     * flag true it gives true.
     */
    public boolean shouldShowCreditCardTrial() {
        return isSubscriptionAvailable() && (!isCreditCardPaywallCooling() || needsCreditCardTrial());
    }

    /**
     * Needs a non-paid status, a server-reported expired trial, and an auto-trial pay wall outside
     * its cooldown.
     */
    public boolean shouldShowTrialOffer() {
        return getStatus() != STATUS_PAYED && isTrialExpired() && !isAutoTrialPaywallCooling();
    }

    /**
     * Cooling means the elapsed time is at most the remote cooldown. With no recorded view (0),
     * the elapsed time is huge, so it is not cooling. Both pay walls share one cooldown setting
     * but keep separate timestamps.
     */
    private boolean isCreditCardPaywallCooling() {
        FirebaseRemoteConfig remote = FirebaseRemoteConfig.getInstance();
        final long coolDownDaysMillis = DateUtils.daysToMillis((int) remote.getLong(context.getString(R.string.remote_key_premium_cooldown_days_between_paywalls)));
        final long lastViewTimestamp = SharedPreferencesHelper.getInstance(context).getLong("premium_credit_card_last_exhibition", 0L);
        final long currentTimestamp = new Date().getTime();

        return currentTimestamp - lastViewTimestamp <= coolDownDaysMillis;
    }

    private boolean isAutoTrialPaywallCooling() {
        FirebaseRemoteConfig remote = FirebaseRemoteConfig.getInstance();
        final long coolDownDaysMillis = DateUtils.daysToMillis((int) remote.getLong(context.getString(R.string.remote_key_premium_cooldown_days_between_paywalls)));
        final long lastViewTimestamp = SharedPreferencesHelper.getInstance(context).getLong("premium_auto_trial_paywall_last_exhibition", 0L);
        final long currentTimestamp = new Date().getTime();

        return currentTimestamp - lastViewTimestamp <= coolDownDaysMillis;
    }

    /**
     * The default is true, so until setNeedsCreditCardTrial(false) is called, the credit-card
     * trial ignores the cooldown.
     */
    private boolean needsCreditCardTrial(){
        return SharedPreferencesHelper.getInstance(context).getBoolean("premium_need_to_show_credit_card_trial", true);
    }

    public void markCreditCardPaywallShown() {
        SharedPreferencesHelper.getInstance(context).putLong("premium_credit_card_last_exhibition", new Date().getTime());
    }

    public void markAutoTrialPaywallShown() {
        SharedPreferencesHelper.getInstance(context).putLong("premium_auto_trial_paywall_last_exhibition", new Date().getTime());
    }

    public void setNeedsCreditCardTrial(boolean needsCreditCardTrial){
        SharedPreferencesHelper.getInstance(context).putBoolean("premium_need_to_show_credit_card_trial",  needsCreditCardTrial);
    }

    /**
     * Needs a positive day count strictly below the remote threshold. Example: with a threshold of
     * 3, 2 days left returns true and 3 days left returns false.
     */
    public boolean isTrialEnding() {
        int daysLeft = getTrialDaysLeft();
        if (daysLeft <= 0) {
            return false;
        }

        Resources res = context.getResources();
        int maxDays = (int) FirebaseRemoteConfig.getInstance().getLong(res.getString(R.string.remote_key_trial_ending_days));
        return daysLeft < maxDays;
    }

    /**
     * Returns -1 when no trial end is stored. Otherwise it rounds up milliseconds divided by
     * 86,400,000. Example: 1.2 days gives 2, 0.1 day gives 1, and an end half a day ago gives
     * ceil(-0.5), which is 0.
     */
    public int getTrialDaysLeft() {
        long until = getTrialUntil();
        if (until == 0) {
            return -1;
        }

        long left = until - System.currentTimeMillis();
        double leftInDays = left / 8.64E07;
        return (int) Math.ceil(leftInDays);
    }

    /**
     * Shown only during a trial that isEnding reports as ending, and only if at least the remote
     * interval of hours has passed since markTrialEndingDialogShown. Example: with 24 hours and a
     * dialog shown 20 hours ago, it returns false. Never shown counts as due.
     */
    public boolean shouldShowTrialEndingDialog() {
        if (getStatus() != STATUS_TRIAL) {
            return false;
        }

        if (!isTrialEnding()) {
            return false;
        }

        long lastLaunch = SharedPreferencesHelper.getInstance(context).getLong("premium_last_launch_trial_ending_dialog", 0L);
        int showDialogInterval = (int) FirebaseRemoteConfig.getInstance().getLong(context.getString(R.string.remote_key_trial_ending_dialog_min_interval_hours));
        return System.currentTimeMillis() - lastLaunch >= showDialogInterval * 60 * 60 * 1000;
    }

    public void markTrialEndingDialogShown() {
        SharedPreferencesHelper.getInstance(context).putLong("premium_last_launch_trial_ending_dialog", System.currentTimeMillis());
    }

    /**
     * Any unrecognised tier maps to free. A null tierId throws NullPointerException from the
     * string switch.
     */
    public int tierToStatus(String tierId) {
        switch (tierId) {
            case "premium": return STATUS_PAYED;
            case "trial": return STATUS_TRIAL;
            default: return STATUS_FREE;
        }
    }

    @Override
    public int getCurrentStatus() {
        return getStatus();
    }

    /**
     * Goes through setStatus, so an unchanged status produces no broadcast.
     */
    @Override
    public void onStatusChanged(int status) {
        setStatus(status);
    }

    public interface StatusCallback {
        void onSuccess();
        void onFailure();
    }

    /**
     * onError carries the billing error code from showError. onFailure covers a purchase not found
     * or a validation error. onCancelled comes from hideLoading.
     */
    public interface PurchaseCallback {
        void onSuccess();
        void onError(int errorMsg);
        void onFailure();
        void onCancelled();
    }

    public interface TrialCallback {
        void onTrialStarted(long until);
        void onNoTrial();
    }

    /**
     * Slot 0 of each array is full price and slot 1 is the discount; either may be null. onError
     * receives -106 when there are no plans, or the setup error code.
     */
    public interface PricesCallback {
        void onPricesLoaded(SubscriptionItem[] monthly, SubscriptionItem[] quarterly, SubscriptionItem[] annually, int freeTrialDays);
        void onError(int errorMsg);
    }

    public interface SubscriptionCallback {
        void onSubscription(SubscriptionItem subscription);
        void onNoSubscription();
    }
}
