/*
 * Handles a successful purchase upload by logging it and removing that purchase from the
 * persistent queue, so later flushes skip it.
 */
package unnamed;

import com.android.volley.Response;
import com.velvitra.billing.backend.PurchaseData;

import org.json.JSONObject;

final class SuccessListener<T> implements Response.Listener {
    public final void handleSuccess(JSONObject jsonObject) {
        Logger.logInfo(PurchaseReporter.getTag(), "Success.");
        queue.remove(data);
    }

    final PurchaseQueue queue;
    final PurchaseData data;
    SuccessListener(PurchaseQueue paramPurchaseQueue, PurchaseData paramPurchaseData) {
        this.queue = paramPurchaseQueue;
        this.data = paramPurchaseData;
    }
    /**
     * The listener is raw, so the response arrives as Object and must be a JSONObject, or the cast
     * throws.
     */
    @Override
    public void onResponse(Object jsonObject) {
        handleSuccess((JSONObject) jsonObject);
    }
}
