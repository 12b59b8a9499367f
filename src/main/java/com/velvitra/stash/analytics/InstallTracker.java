/*
 * Sends install and lifecycle events to the AppConfig analytics SDK through a single shared
 * instance. init gets the device id on a background thread, then initSdk configures and starts the
 * SDK and sets mInitialized. Each public track call goes through
 * InstallValidationChecker.runWhenValid before trackEventInternal runs. Unique events are stored
 * in shared preferences with a timestamp so they are sent once. While mInitialized is false,
 * trackEventInternal drops events instead of holding them. trackAppAlive also sends each retention
 * milestone the install has reached, and trackPurchase sends the purchase to Answers.
 */
package com.velvitra.stash.analytics;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;

import com.android.billingclient.api.Purchase;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.PurchaseEvent;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.concurrent.TimeUnit;

import unnamed.AppConfig;
import unnamed.AppEnv;
import unnamed.DeviceUtil;
import unnamed.DigestUtil;
import unnamed.ErrorReporter;
import unnamed.InstallValidationChecker;
import unnamed.Logger;
import unnamed.NativeCipher;
import unnamed.PurchaseReporter;
import unnamed.SharedPreferencesHelper;
import unnamed.StashUtils;
import unnamed.SubscriptionItem;
import unnamed.DeviceIdProvider;

public class InstallTracker {

    private static final String TAG = InstallTracker.class.getSimpleName();

    // Events flagged as unique are tracked only once
    public enum Event {
        ACCEPT_TERMS(true),
        APP_OPEN(false),
        ACCOUNT_SOCIAL_SELECTION(true),
        ACCOUNT_SELECTION(true),
        SIGN_UP(true),
        ONBOARDING_SUCCESSFUL(true),
        PROTECTED_FILES(false),
        RETAINED_24HOURS(true),
        RETAINED_3DAYS(true),
        RETAINED_7DAYS(true),
        RETAINED_14DAYS(true),
        RETAINED_21DAYS(true),
        RETAINED_30DAYS(true),
        APP_ALIVE(false),
        TRIAL_START(true);

        private boolean mUnique;

        Event(boolean unique) {
            mUnique = unique;
        }

        public boolean isUnique() {
            return mUnique;
        }

        public String getSharedPrefKey() {
            return name();
        }
    }

    static class RetentionMilestone {
        public final Event event;
        public final long thresholdMillis;

        RetentionMilestone(Event trigger, long thresholdMillis) {
            this.event = trigger;
            this.thresholdMillis = thresholdMillis;
        }
    }

    /**
     * Checked in order by doTrackAppAlive; each threshold is the time since first install that its
     * event needs.
     */
    private static final RetentionMilestone[] MILESTONES = new RetentionMilestone[]{
            new RetentionMilestone(Event.RETAINED_24HOURS, TimeUnit.DAYS.toMillis(1)),
            new RetentionMilestone(Event.RETAINED_3DAYS, TimeUnit.DAYS.toMillis(3)),
            new RetentionMilestone(Event.RETAINED_7DAYS, TimeUnit.DAYS.toMillis(7)),
            new RetentionMilestone(Event.RETAINED_14DAYS, TimeUnit.DAYS.toMillis(14)),
            new RetentionMilestone(Event.RETAINED_21DAYS, TimeUnit.DAYS.toMillis(21)),
            new RetentionMilestone(Event.RETAINED_30DAYS, TimeUnit.DAYS.toMillis(30)),
    };

    /**
     * Holds the application context, not an Activity, so the static reference keeps only the app
     * alive.
     */
    @SuppressLint("StaticFieldLeak")
    private static InstallTracker sInstance = null;
    private boolean mInitialized = false;
    private Context mContext;
    private InstallValidationChecker mTaskQueue;

    private InstallTracker(Context context) {
        mContext = context.getApplicationContext();
        mTaskQueue = new InstallValidationChecker(mContext);
    }

    public static InstallTracker getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new InstallTracker(context);
        }

        return sInstance;
    }

    /**
     * Init the Analytics sdk
     *
     * @param application The host app itself
     */
    @SuppressLint("StaticFieldLeak")
    public void init(final Application application) {
        if (mInitialized) {
            return;
        }

        final Context applicationContext = application.getApplicationContext();

        // Passes true to the checker's queuing variant. mInitialized is set only later in initSdk,
        // so calls made before then may start more than one fetch, and initSdk's own check keeps
        // the SDK from starting twice.
        mTaskQueue.runWhenValidOrQueue(() -> fetchTokenThenInit(applicationContext, application), true);
    }

    /*
     * Fetches the token in the background, then initializes the SDK with it
     */
    private void fetchTokenThenInit(final Context context, final Application application) {
        // doInBackground reads the device id off the main thread, and onPostExecute then runs
        // initSdk on the main thread.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                return fetchToken(voids);
            }

            @Override
            protected void onPostExecute(String token) {
                onTokenFetched(token);
            }

            protected String fetchToken(Void... voids) {
                return new DeviceIdProvider(context).getDeviceId();
            }

            protected void onTokenFetched(String token) {
                initSdk(application, token);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void initSdk(Application application, String token) {
        if (mInitialized) {
            return;
        }

        Logger.debug(TAG, "Init");

        Context context = application.getApplicationContext();

        AppConfig.getInstance().setDebug(AppEnv.debug);

        AppConfig.getInstance().init("YOUR_DEV_KEY", null, context);

        AppConfig.getInstance().setSenderId("YOUR_SENDER_ID");

        // The user id combines the token with a digest of its encrypted form
        try {
            // The user id is the token, "+", and the MD5 hex of its encrypted Base64 form, e.g.
            // token "abc" gives "abc+" followed by that digest.
            String encryptedToken = NativeCipher.encryptToBase64(token);
            String md5Token = DigestUtil.md5Hex(encryptedToken);
            AppConfig.getInstance().setUserId(token + "+" + md5Token);
        } catch (Exception e) {
            // On failure the error is reported, and the SDK still starts with the user id
            // "exception".
            ErrorReporter.report(e);
            AppConfig.getInstance().setUserId("exception");
            Logger.logDebugWithError(TAG, "", e);
        }

        AppConfig.getInstance().setAndroidId(DeviceUtil.getAndroidId(context));

        // Configuration is set before start, and the flag is set after it, so trackEventInternal
        // sends nothing until the SDK has started.
        AppConfig.getInstance().start(application);

        mInitialized = true;
    }

    private void trackAppOpen() {
        track(Event.APP_OPEN);
    }

    public void reportAppOpen() {
        mTaskQueue.runWhenValid(this::trackAppOpen);
    }

    public void trackAcceptTerms() {
        mTaskQueue.runWhenValid(this::doTrackAcceptTerms);
    }

    private void doTrackAcceptTerms() {
        track(Event.ACCEPT_TERMS);
        (new FacebookEventsHandler(mContext)).logEvent(FacebookEventsHandler.Event.ACCEPTED_TERMS);
    }

    private void doTrackAccountSocialSelection() {
        track(Event.ACCOUNT_SOCIAL_SELECTION);
    }

    public void trackAccountSocialSelection() {
        mTaskQueue.runWhenValid(this::doTrackAccountSocialSelection);
    }

    private void doTrackAccountSelection() {
        track(Event.ACCOUNT_SELECTION);
    }

    public void trackAccountSelection() {
        mTaskQueue.runWhenValid(this::doTrackAccountSelection);
    }

    private void doTrackSignUp() {
        track(Event.SIGN_UP);
    }

    public void trackSignUp() {
        mTaskQueue.runWhenValid(this::doTrackSignUp);
    }

    private void doTrackOnboardingSuccessful() {
        track(Event.ONBOARDING_SUCCESSFUL);
    }

    public void trackOnboardingSuccessful() {
        mTaskQueue.runWhenValid(this::doTrackOnboardingSuccessful);
    }

    private void doTrackProtectedFiles() {
        track(Event.PROTECTED_FILES);
    }

    public void trackProtectedFiles() {
        mTaskQueue.runWhenValid(this::doTrackProtectedFiles);
    }

    public void trackAppAlive() {
        mTaskQueue.runWhenValid(this::doTrackAppAlive);
    }

    private void doTrackAppAlive() {
        track(Event.APP_ALIVE);
        // Milliseconds since first install; five days, for example, reaches the 24-hour and 3-day
        // milestones only.
        long dt = System.currentTimeMillis() - StashUtils.getFirstInstallTime(mContext);
        for (RetentionMilestone trigger : MILESTONES) {
            if (dt >= trigger.thresholdMillis) {
                // All milestones are unique, so on later app-alive reports trackEventInternal
                // drops the ones already sent.
                track(trigger.event);
            }
        }
    }

    /**
     * Track an event
     *
     * @param event The event to be tracked
     */
    public void track(Event event) {
        // The do* methods also run through runWhenValid, so events sent from them pass through the
        // checker twice.
        mTaskQueue.runWhenValid(() -> trackEventInternal(event));
    }

    private void trackEventInternal(Event event) {
        // Events that arrive before initSdk has finished are dropped rather than kept, and a
        // unique event goes out only while its stored timestamp is still unset.
        if (!mInitialized || (event.isUnique() && hasBeenTracked(mContext, event))) {
            return;
        }

        // The event is marked before it is handed to the SDK; non-unique events are marked too,
        // but their timestamp is never read.
        markTracked(event);

        AppConfig.getInstance().track(mContext, event.name(), null);
        Logger.debug(TAG, "Event tracked: " + event.name());
    }

    public void trackPurchase(SubscriptionItem subscriptionItem, Purchase purchase) {
        mTaskQueue.runWhenValid(() -> reportPurchase(subscriptionItem, purchase));
    }

    private void reportPurchase(SubscriptionItem subscriptionItem, Purchase purchase) {
        new PurchaseReporter(mContext, subscriptionItem.getSkuDetails(),
                purchase, AppConfig.getInstance().getSessionId(mContext), new ArrayList<>());
        try {
            // Price is converted from micros, e.g. 4990000 becomes 4.99, and any exception while
            // logging to Answers is ignored.
            Answers.getInstance().logPurchase(new PurchaseEvent()
                    .putItemPrice(BigDecimal.valueOf(subscriptionItem.getSkuDetails().getPriceAmountMicros() / 1000000.0))
                    .putCurrency(Currency.getInstance(subscriptionItem.getSkuDetails().getPriceCurrencyCode()))
                    .putItemId(subscriptionItem.getSku())
                    .putItemType("Premium")
                    .putItemName(subscriptionItem.getSku())
                    .putSuccess(true));
        } catch (Exception ex) {
            // Suppress
        }
    }

    private boolean hasBeenTracked(Context context, Event event) {
        SharedPreferencesHelper helper = SharedPreferencesHelper.getInstance(context);
        long time = helper.getLong(event.getSharedPrefKey(), 0L);
        // The stored value is the time it was sent, so any value above 0 counts as sent, and the
        // default 0 means never.
        return time > 0;
    }

    private void markTracked(Event event) {
        SharedPreferencesHelper helper = SharedPreferencesHelper.getInstance(mContext);
        helper.putLong(event.getSharedPrefKey(), System.currentTimeMillis());
    }
}
