// Stand-in for Google Play Billing's com.android.billingclient.api.BillingClient (not served by any
// registry). No Play Store exists here: the client serves the products and purchases held by
// StandInStore, which starts empty; the purchase flow ends cancelled (unpaid) unless a test's own
// call has queued a purchase there.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {

    public static final class BillingResponse {
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class FeatureType {
        public static final String SUBSCRIPTIONS = "subscriptions";
        public static final String SUBSCRIPTIONS_UPDATE = "subscriptionsUpdate";
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            if (context == null) {
                throw new IllegalArgumentException("Please provide a valid Context.");
            }
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            return new BillingClient(listener);
        }
    }

    private final PurchasesUpdatedListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        // In this stub, setup always succeeds with OK on the next main-looper turn, and
        // onBillingServiceDisconnected is never called. The library binds to the Play service and
        // can report failure.
        handler.post(() -> {
            ready = true;
            stateListener.onBillingSetupFinished(BillingResponse.OK);
        });
    }

    public boolean isReady() {
        return ready;
    }

    public int isFeatureSupported(String feature) {
        if (!ready) {
            return BillingResponse.SERVICE_DISCONNECTED;
        }
        return FeatureType.SUBSCRIPTIONS.equals(feature) || FeatureType.SUBSCRIPTIONS_UPDATE.equals(feature)
                ? BillingResponse.OK : BillingResponse.FEATURE_NOT_SUPPORTED;
    }

    public void querySkuDetailsAsync(final String skuType, final List<String> skus, final SkuDetailsResponseListener responseListener) {
        handler.post(() -> {
            if (!ready) {
                responseListener.onSkuDetailsResponse(new SkuDetails.SkuDetailsResult(BillingResponse.SERVICE_DISCONNECTED, null));
                return;
            }
            List<SkuDetails> found = new ArrayList<>();
            for (String sku : skus) {
                SkuDetails details = StandInStore.getProduct(sku);
                if (details != null && skuType.equals(details.getType())) {
                    found.add(details);
                }
            }
            responseListener.onSkuDetailsResponse(new SkuDetails.SkuDetailsResult(BillingResponse.OK, found));
        });
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!ready) {
            return new Purchase.PurchasesResult(BillingResponse.SERVICE_DISCONNECTED, null);
        }
        return new Purchase.PurchasesResult(BillingResponse.OK, StandInStore.getPurchases(skuType));
    }

    /**
     * Nobody can pay here: the flow ends as the user leaving it (USER_CANCELED) unless a test has
     * queued the store's answer with StandInStore.completeNextPurchase.
     */
    public int launchBillingFlow(Activity activity, final BillingFlowParams params) {
        if (!ready) {
            return BillingResponse.SERVICE_DISCONNECTED;
        }
        SkuDetails details = StandInStore.getProduct(params.getSku());
        if (details == null || !details.getType().equals(params.getSkuType())) {
            return BillingResponse.ITEM_UNAVAILABLE;
        }
        // No purchase screen opens here, unlike the library. The listener gets the result on the
        // next main-looper turn.
        handler.post(() -> {
            Purchase purchase = StandInStore.takeQueuedPurchase(params.getSku());
            if (purchase == null) {
                listener.onPurchasesUpdated(BillingResponse.USER_CANCELED, null);
            } else {
                listener.onPurchasesUpdated(BillingResponse.OK, StandInStore.getPurchases(params.getSkuType()));
            }
        });
        return BillingResponse.OK;
    }

    public void endConnection() {
        ready = false;
    }
}
