/*
 * Reports premium purchase and trial events through the AnalyticsTracker2 base class, which is
 * given a context. Payments go only to the BI event UPGRADE_TO_PREMIUM__PAYMENT, with sku, error
 * code and trial days, while a started trial goes both to a BI event and to a "trial_start" event
 * built from the same data map.
 */
package com.velvitra.stash.analytics.trackers;

import android.content.Context;

import com.velvitra.stash.analytics.bi.BiEvent;

import java.util.HashMap;

import unnamed.AnalyticsTracker2;

public final class PremiumManagerTracker extends AnalyticsTracker2 {

    public PremiumManagerTracker(Context context) {
        super(context);
    }

    public final void trackPayment(String skuId, int trialDaysLeft) {
        // A payment with no error is sent with -999 as its error code, the only thing that sets it
        // apart from trackPaymentWithError.
        sendPaymentEvent(skuId, trialDaysLeft, -999);
    }

    public final void trackPaymentWithError(String skuId, int trialDaysLeft, int errorCode) {
        sendPaymentEvent(skuId, trialDaysLeft, errorCode);
    }

    public final void trackTrialStarted(String skuId, int trialDaysLeft) {
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("sku", skuId);
        data.put("trial_days", trialDaysLeft);
        trackBiEvent(BiEvent.TRIAL__ON_TRIAL_STARTED, data);
        trackEvent("trial_start", data);
    }

    private void sendPaymentEvent(String sku, int trialDaysLeft, int code) {
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("sku", sku);
        data.put("error_code", code);
        data.put("trial_days", trialDaysLeft);
        trackBiEvent(BiEvent.UPGRADE_TO_PREMIUM__PAYMENT, data);
    }

    /**
     * Each action carries a fixed numeric id: 0 through 3, then 5 for ERROR.
     */
    public static enum PremiumActions {
        IMPRESSION(0),
        CLICK(1),
        DISMISS(2),
        PAY(3),
        ERROR(5);

        private final int id;

        PremiumActions(int actionId) {
            this.id = actionId;
        }

        public final int getId() {
            return this.id;
        }
    }
}
