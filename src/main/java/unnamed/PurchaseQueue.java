/*
 * Keeps pending purchase reports in a PurchaseStorage object serialized under one DataMap key with
 * no expiry. Each change loads the whole storage, modifies it and saves it back. flush sends
 * everything queued through PurchaseReporter, and entries leave the queue only when
 * SuccessListener calls remove.
 */
package unnamed;

import android.content.Context;

import com.velvitra.billing.backend.PurchaseData;
import com.velvitra.billing.backend.PurchaseStorage;

import java.util.ArrayList;
import java.util.Iterator;

public final class PurchaseQueue {

    public static final class Companion {

        private Companion() {
            super();
        }
    }


    public static final PurchaseQueue.Companion companion = new PurchaseQueue.Companion();

    private Context context;

    public PurchaseQueue(Context context) {
        super();
        this.context = context;
    }

    public final void enqueue(PurchaseData purchaseData) {
        PurchaseStorage storage = this.loadStorage();
        storage.addPurchase(purchaseData);
        this.saveStorage(storage);
    }

    public final void flush() {
        PurchaseStorage storage = this.loadStorage();
        // Entries are not removed here; each successful send removes its own entry.
        ArrayList<PurchaseData> purchaseQueue = storage.getPurchaseQueue();
        if (purchaseQueue.size() > 0) {
            PurchaseReporter.companion.send(this.context, this.markStored(purchaseQueue));
        }
    }

    /**
     * Marks in place and returns the same list, so PurchaseErrorListener will not enqueue these
     * entries a second time.
     */
    private final ArrayList<PurchaseData> markStored(ArrayList<PurchaseData> purchaseDataList) {
        Iterator<PurchaseData> purchaseDataIterator = purchaseDataList.iterator();
        while (purchaseDataIterator.hasNext()) {
            PurchaseData data = purchaseDataIterator.next();
            data.setStored(true);
        }

        return purchaseDataList;
    }

    /**
     * Returns the loaded entries marked stored, for merging with a new purchase before sending.
     */
    public final ArrayList<PurchaseData> getPurchaseQueue2() {
        return markStored(loadStorage().getPurchaseQueue());
    }

    public final void remove(PurchaseData purchaseData) {
        PurchaseStorage storage = this.loadStorage();
        storage.remove(purchaseData);
        this.saveStorage(storage);
    }

    private PurchaseStorage loadStorage() {
        PurchaseStorage storage = (PurchaseStorage) DataMap.getObject(this.context, "PurchaseBackendStorage");
        // A missing or undecodable value yields a fresh, empty storage.
        return storage != null ? storage : new PurchaseStorage();
    }

    private void saveStorage(PurchaseStorage storage) {
        DataMap.put(this.context, "PurchaseBackendStorage", storage);
    }
}
