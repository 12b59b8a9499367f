// Stand-in for Google Play Billing's com.android.billingclient.api.SkuDetailsResponseListener
// (the early API that answers with a SkuDetails.SkuDetailsResult).
package com.android.billingclient.api;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(SkuDetails.SkuDetailsResult result);
}
