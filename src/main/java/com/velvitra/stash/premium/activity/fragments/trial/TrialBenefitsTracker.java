package com.velvitra.stash.premium.activity.fragments.trial;

import android.content.Context;

import com.velvitra.stash.analytics.bi.BiEvent;

import java.util.HashMap;

import unnamed.AnalyticsTracker2;

/**
 * Reports the credit-card trial offer: its impression, the start-trial clicks and staying free.
 */
public final class TrialBenefitsTracker extends AnalyticsTracker2 {

    public TrialBenefitsTracker(Context context) {
        super(context);
    }

    /**
     * Every event here goes out twice, as a BI event and as a named event, with the same
     * parameters.
     */
    public final void trackScreenShown(String sku) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("sku", sku);
        trackBiEvent(BiEvent.TRIAL__PAYWALL_SCREEN, params);
        trackEvent("credit_card_trial_impression", params);
    }

    /**
     * buttonIndex tells apart the start-trial buttons on the screen.
     */
    public final void trackStartTrialClick(String sku, int trialDays, int buttonIndex) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("sku", sku);
        params.put("trial_days", trialDays);
        params.put("button", buttonIndex);
        trackBiEvent(BiEvent.TRIAL__START_TRIAL_CLICK, params);
        trackEvent("credit_card_trial_start_click", params);
    }

    public final void trackStartFree(String sku) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("sku", sku);
        trackBiEvent(BiEvent.TRIAL__PAYWALL_DISMISS, params);
        trackEvent("credit_card_trial_dismiss", params);
    }
}
