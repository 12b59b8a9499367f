/*
 * Handles a failed purchase upload by logging the network error and saving the purchase to the
 * persistent queue for a later retry.
 */
package unnamed;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velvitra.billing.backend.PurchaseData;

final class PurchaseErrorListener implements Response.ErrorListener {
    @Override
    public final void onErrorResponse(VolleyError error) {
        Logger.logInfo(PurchaseReporter.getTag(), "Network error: " + error.getMessage());
        // Entries taken from the queue are marked stored, so only they are skipped here and are
        // not added to the queue again.
        if (!data.getStored()) {
            queue.enqueue(data);
        }
    }

    final PurchaseData data;
    final PurchaseQueue queue;

    PurchaseErrorListener(PurchaseData paramPurchaseData, PurchaseQueue paramPurchaseQueue) {
        this.data = paramPurchaseData;
        this.queue = paramPurchaseQueue;
    }
}
