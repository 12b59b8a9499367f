// Part of the stand-in for Google Play Billing (no Play Store exists here): the store's product
// catalogue and the purchases it holds. It starts empty. Products and purchases are put here only
// by a test's own call; nothing in the app writes to it.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class StandInStore {
    private static final Map<String, SkuDetails> products = new LinkedHashMap<>();
    private static final Map<String, Purchase> purchases = new LinkedHashMap<>();
    private static final Map<String, Purchase> queued = new HashMap<>();

    private StandInStore() {
    }

    /** Lists a subscription product in the store catalogue. */
    public static synchronized void addProduct(String sku, String price, long priceAmountMicros, String currencyCode) {
        try {
            JSONObject json = new JSONObject()
                    .put("productId", sku)
                    .put("type", BillingClient.SkuType.SUBS)
                    .put("price", price)
                    .put("price_amount_micros", priceAmountMicros)
                    .put("price_currency_code", currencyCode);
            products.put(sku, new SkuDetails(json.toString()));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Makes the user own a subscription to sku, as bought earlier. */
    public static synchronized Purchase addPurchase(String sku) {
        Purchase purchase = newPurchase(sku);
        purchases.put(sku, purchase);
        return purchase;
    }

    /** Makes the next purchase flow for sku end with the user paying; returns that purchase. */
    public static synchronized Purchase completeNextPurchase(String sku) {
        Purchase purchase = newPurchase(sku);
        queued.put(sku, purchase);
        return purchase;
    }

    private static Purchase newPurchase(String sku) {
        try {
            JSONObject json = new JSONObject()
                    .put("orderId", "GPA." + System.nanoTime())
                    .put("packageName", "com.velvitra.stash")
                    .put("productId", sku)
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 0)
                    .put("purchaseToken", Long.toHexString(System.nanoTime()) + Integer.toHexString(sku.hashCode()))
                    .put("autoRenewing", true);
            return new Purchase(json.toString(), "");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static synchronized void clear() {
        products.clear();
        purchases.clear();
        queued.clear();
    }

    static synchronized SkuDetails getProduct(String sku) {
        return products.get(sku);
    }

    static synchronized Purchase takeQueuedPurchase(String sku) {
        Purchase purchase = queued.remove(sku);
        if (purchase != null) {
            purchases.put(sku, purchase);
        }
        return purchase;
    }

    static synchronized List<Purchase> getPurchases(String skuType) {
        List<Purchase> list = new ArrayList<>();
        for (Purchase purchase : purchases.values()) {
            SkuDetails details = products.get(purchase.getSku());
            if (details != null && details.getType().equals(skuType)) {
                list.add(purchase);
            }
        }
        return list;
    }
}
