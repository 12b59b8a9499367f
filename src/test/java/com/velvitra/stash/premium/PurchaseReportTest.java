package com.velvitra.stash.premium;

import static com.velvitra.stash.premium.PremiumTestSupport.MONTHLY;
import static com.velvitra.stash.premium.PremiumTestSupport.await;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.StandInStore;
import com.velvitra.stash.StashApplication;
import com.velvitra.stubserver.StashServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;

import unnamed.PurchaseQueue;
import unnamed.PurchaseReporter;

/**
 * A purchase report the backend cannot take is stored once and sent again until it is accepted.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseReportTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        // The user is registered before the backend goes down.
        PremiumTestSupport.start();
        // the purchase backend of config.cfg is down
        PremiumTestSupport.stop();
        context = StashApplication.getAppContext();
    }

    @Test
    public void aReportTheBackendMissesIsKeptOnceAndResentUntilTaken() throws Exception {
        Purchase purchase = StandInStore.addPurchase(MONTHLY);
        SkuDetails details = new SkuDetails(new JSONObject().put("productId", MONTHLY).put("type", "subs")
                .put("price_amount_micros", 4_990_000L).put("price_currency_code", "USD").toString());
        PurchaseQueue queue = new PurchaseQueue(context);

        // The constructor alone sends the report; the instance is not kept.
        new PurchaseReporter(context, details, purchase, "af-1", new ArrayList<>(Collections.singletonList("cloud_backup")));
        // The failed send leaves exactly one stored entry.
        await(() -> queue.getPurchaseQueue2().size() == 1);
        assertEquals(purchase.getPurchaseToken(), queue.getPurchaseQueue2().get(0).getToken());

        // what PurchaseStorageJob runs: the stored report is sent again and, failing, not stored twice
        queue.flush();
        // There is no change to wait for, so the looper runs a fixed second before the count is
        // read.
        PremiumTestSupport.idleFor(1000);
        // Still one: the failed resend did not store a second copy.
        assertEquals(1, queue.getPurchaseQueue2().size());

        // the backend is back: the next run sends it and the queue empties
        StashServer.start(StashServer.DEFAULT_PORT);
        try {
            queue.flush();
            await(() -> queue.getPurchaseQueue2().isEmpty());
            JSONObject report = StashServer.state().registeredPurchases().get(0);
            // The report carries the purchase token and the id given to the reporter.
            assertEquals(purchase.getPurchaseToken(), report.getJSONObject("purchase_data").getString("token"));
            assertEquals("af-1", report.getString("appflyer_id"));
        } finally {
            StashServer.stop();
        }
    }
}
