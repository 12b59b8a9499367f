// Stand-in for Google Play Billing's com.android.billingclient.api.BillingFlowParams.
package com.android.billingclient.api;

import java.util.ArrayList;

public class BillingFlowParams {
    private String sku;
    private String skuType;
    private ArrayList<String> oldSkus;
    private boolean replaceSkusProration;

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getSku() {
        return sku;
    }

    public String getSkuType() {
        return skuType;
    }

    public ArrayList<String> getOldSkus() {
        return oldSkus;
    }

    public boolean getReplaceSkusProration() {
        return replaceSkusProration;
    }

    public static class Builder {
        private final BillingFlowParams params = new BillingFlowParams();

        public Builder setSku(String sku) {
            params.sku = sku;
            return this;
        }

        public Builder setType(String type) {
            params.skuType = type;
            return this;
        }

        public Builder setOldSkus(ArrayList<String> oldSkus) {
            params.oldSkus = oldSkus;
            return this;
        }

        public Builder setReplaceSkusProration(boolean proration) {
            params.replaceSkusProration = proration;
            return this;
        }

        public BillingFlowParams build() {
            return params;
        }
    }
}
