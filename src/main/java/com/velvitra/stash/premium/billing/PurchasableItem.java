/*
 * Holds the store SKU, type and fixed status of an item sold through Play Billing, plus the
 * SkuDetails and an enabled flag that are set after construction. Each nested enum maps its values
 * to integer ids and back.
 */
package com.velvitra.stash.premium.billing;

import com.android.billingclient.api.SkuDetails;

public abstract class PurchasableItem {
    private final String sku;
    private final TYPE type;
    private final STATUS status;
    /**
     * Null until setSkuDetails is called.
     */
    private SkuDetails skuDetails;
    /**
     * Starts false and changes only through setEnabled, while status stays as given to the
     * constructor.
     */
    private boolean enabled = false;

    protected PurchasableItem(String sku, TYPE type, STATUS status) {
        this.sku = sku;
        this.type = type;
        this.status = status;
    }

    public void setSkuDetails(SkuDetails skuDetails) {
        this.skuDetails = skuDetails;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getSku() {
        return sku;
    }

    public STATUS getStatus() {
        return status;
    }

    public SkuDetails getSkuDetails() {
        return skuDetails;
    }

    public enum TYPE {
        INAPP(0),
        SUBSCRIPTION(1);

        private int mId;

        TYPE(int id) {
            mId = id;
        }

        public int getId() {
            return mId;
        }

        /**
         * Scans the values in order; an id with no match returns null, so callers must check the
         * result.
         */
        public static TYPE fromId(int id) {
            for (TYPE type : TYPE.values()) {
                if (type.getId() == id) {
                    return type;
                }
            }
            return null;
        }
    }

    public enum STATUS {
        DISABLED(0),
        ENABLED(1);

        private int mId;

        STATUS(int id) {
            mId = id;
        }

        public int getId() {
            return mId;
        }

        /**
         * As with TYPE, an unmatched id gives null.
         */
        public static STATUS fromId(int id) {
            for (STATUS status : STATUS.values()) {
                if (status.getId() == id) {
                    return status;
                }
            }
            return null;
        }
    }
}
