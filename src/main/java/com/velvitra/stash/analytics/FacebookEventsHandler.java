/*
 * Sends app events to the Facebook App Events SDK, some of them throttled. logEvent decides
 * whether an event may be sent: events marked for cooldown are skipped while a "fb_event_<tag>"
 * flag is set in DataMap. logDefaultEvent sends the custom tag and, when the event has one, a
 * standard Facebook event with its parameters. logPurchase always sends PREMIUM, then a purchase
 * with the price. All instances share one lazily created AppEventsLogger.
 */
package com.velvitra.stash.analytics;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.appevents.AppEventsLogger;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import unnamed.DataMap;
import unnamed.Logger;
import unnamed.SubscriptionItem;

public class FacebookEventsHandler {

    private static final String TAG = FacebookEventsHandler.class.getSimpleName();

    /**
     * One day, passed to DataMap with each cooldown flag written by markCooldown.
     */
    private static final long COOLDOWN_MILLIS = TimeUnit.DAYS.toMillis(1);
    /**
     * Static, so every handler uses the logger built from the first instance that needed one.
     */
    private static AppEventsLogger sLogger;

    private Context mContext;

    public FacebookEventsHandler(Context context) {
        mContext = context.getApplicationContext();
    }

    private AppEventsLogger getLogger() {
        if (sLogger == null) {
            sLogger = AppEventsLogger.newLogger(mContext);
        }
        return sLogger;
    }

    /**
     * PREMIUM has no cooldown, so every purchase also sends the PREMIUM event before the purchase
     * itself.
     */
    public void logPurchase(SubscriptionItem subscriptionItem) {
        logEvent(FacebookEventsHandler.Event.PREMIUM);
        Bundle parameters = new Bundle();
        parameters.putString("fb_content_id", subscriptionItem.getSku());
        // Converts micros to units, e.g. 2990000 micros becomes 2.99.
        BigDecimal amount = BigDecimal.valueOf(subscriptionItem.getSkuDetails().getPriceAmountMicros() / 1000000.0);
        // Currency.getInstance throws IllegalArgumentException if the store reports a code it does
        // not know, and then the purchase is not sent.
        Currency currency = Currency.getInstance(subscriptionItem.getSkuDetails().getPriceCurrencyCode());
        Logger.debug(TAG, "Logging Purchase Event with amount: " + amount + " and currency code " + currency.getCurrencyCode());
        getLogger().logPurchase(amount, currency, parameters);
    }

    public void logEvent(Event event) {
        String tag = event.getTag();

        // Events without cooldown go out on every call and never read or write the DataMap flag.
        if (!event.usesCooldown()) {
            Logger.debug(TAG, "Logging Event (Ignores Cooldown): " + tag);
            logDefaultEvent(event);
            return;
        }

        if (isOnCooldown(tag)) {
            return;
        }

        Logger.debug(TAG, "Logging Event: " + tag);
        logDefaultEvent(event);
        // The flag is written only after sending, so a skipped call leaves the existing flag as it
        // is.
        markCooldown(tag);
    }

    /**
     * For ACCEPTED_TERMS this sends "accepted_terms", then "fb_mobile_tutorial_completion" with
     * fb_content_id "accepted_terms" and fb_success 1.
     */
    private void logDefaultEvent(Event event) {
        getLogger().logEvent(event.getTag());

        String defaultTag = event.getDefaultTag();
        if (!TextUtils.isEmpty(defaultTag)) {
            Bundle params = null;

            // A default tag not matched here keeps params null and is sent without parameters.
            switch (defaultTag) {
                case "fb_mobile_achievement_unlocked": {
                    params = new Bundle();
                    params.putString("fb_description", event.getTag());
                    break;
                }
                case "fb_mobile_complete_registration": {
                    params = new Bundle();
                    params.putString("fb_registration_method", event.getTag());
                    break;
                }
                case "fb_mobile_tutorial_completion": {
                    params = new Bundle();
                    params.putString("fb_content_id", event.getTag());
                    params.putInt("fb_success", 1);
                    break;
                }
            }

            Logger.debug(TAG, "Logging Default Event: " + defaultTag);

            if (params != null) {
                getLogger().logEvent(defaultTag, params);
            } else {
                getLogger().logEvent(defaultTag);
            }
        }
    }

    /**
     * A missing key reads as false, so an event never sent before is not on cooldown.
     */
    private boolean isOnCooldown(String tag) {
        return DataMap.getBoolean(mContext, "fb_event_" + tag, false);
    }

    private void markCooldown(String tag) {
        DataMap.put(mContext, "fb_event_" + tag, true, COOLDOWN_MILLIS);
    }

    /**
     * Each constant holds its custom tag, an optional standard Facebook tag, and whether logEvent
     * throttles it; only ACCEPTED_TERMS has a standard tag.
     */
    public enum Event {
        ACCEPTED_TERMS("accepted_terms", "fb_mobile_tutorial_completion", true),
        APP_OPEN("app_open", null, false),
        PREMIUM("premium", null, false),
        TRIAL("trial", null, false);

        private String mTagId;
        private String mDefaultTagId;
        private boolean mUsesCooldown;

        Event(String tagId, String defaultTagId, boolean usesCooldown) {
            mTagId = tagId;
            mDefaultTagId = defaultTagId;
            mUsesCooldown = usesCooldown;
        }

        /**
         * Locale.US keeps lowercasing the same on every device, so the tag and the DataMap key
         * built from it do not change with the user's language.
         */
        public String getTag() {
            return mTagId.toLowerCase(Locale.US);
        }

        public String getDefaultTag() {
            return mDefaultTagId != null ? mDefaultTagId.toLowerCase(Locale.US) : null;
        }

        public boolean usesCooldown() {
            return mUsesCooldown;
        }
    }
}
