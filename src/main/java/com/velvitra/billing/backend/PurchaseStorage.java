/*
 * Keeps an ordered, serializable queue of PurchaseData in which no two entries share a token,
 * since PurchaseData equality compares only the token.
 */
package com.velvitra.billing.backend;

import java.io.Serializable;
import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

public final class PurchaseStorage implements Serializable {
    private ArrayList<PurchaseData> purchaseQueue = new ArrayList<>();

    public final void addPurchase(PurchaseData purchaseData) {
        Intrinsics.checkNotNullParameter(purchaseData, "purchaseData");
        // Duplicate check is linear; a later record with an existing token is dropped and the
        // earlier entry's fields stay.
        if (!this.purchaseQueue.contains(purchaseData)) {
            this.purchaseQueue.add(purchaseData);
        }
    }

    public final ArrayList<PurchaseData> getPurchaseQueue() {
        // Returns the live list, so direct additions through it skip the duplicate check.
        return this.purchaseQueue;
    }

    public final void remove(PurchaseData purchaseData) {
        Intrinsics.checkNotNullParameter(purchaseData, "purchaseData");
        // Removes the first entry whose token matches, and does nothing when none does.
        this.purchaseQueue.remove(purchaseData);
    }
}
