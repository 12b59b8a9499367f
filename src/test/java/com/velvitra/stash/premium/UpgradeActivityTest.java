package com.velvitra.stash.premium;

import static com.velvitra.stash.premium.PremiumTestSupport.MONTHLY;
import static com.velvitra.stash.premium.PremiumTestSupport.await;
import static com.velvitra.stash.premium.PremiumTestSupport.layout;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.android.billingclient.api.StandInStore;
import com.velvitra.stash.R;
import com.velvitra.stash.StashApplication;
import com.velvitra.stash.premium.data.PremiumManager;
import com.velvitra.stash.premium.upgrade.UpgradeActivity;
import com.velvitra.stubserver.ServerState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Robolectric runs the activity in the JVM, and each test starts and stops its own stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class UpgradeActivityTest {
    private ServerState server;

    @Before
    public void setUp() throws Exception {
        server = PremiumTestSupport.start();
        PremiumTestSupport.offerPlans(server);
    }

    @After
    public void tearDown() {
        PremiumTestSupport.stop();
    }

    private RecyclerView openPlans(UpgradeActivity activity) {
        RecyclerView plans = activity.findViewById(R.id.recyclerView);
        // The plan list arrives from the server on another thread, so the adapter fills later;
        // rows exist only after layout, so getChildAt works only after it.
        await(() -> plans.getAdapter().getItemCount() == 3);
        layout(plans);
        return plans;
    }

    @Test
    public void plansShowStorePricesAndTheUnpaidFlowLeavesTheUserFree() {
        UpgradeActivity activity = Robolectric.buildActivity(UpgradeActivity.class).setup().get();
        RecyclerView plans = openPlans(activity);

        assertEquals("$4.99 / month", ((TextView) plans.getChildAt(0).findViewById(R.id.price)).getText().toString());
        plans.getChildAt(0).findViewById(R.id.button).performClick();
        // Gives the unpaid flow's callbacks half a second of looper time before the state is
        // checked.
        PremiumTestSupport.idleFor(500);

        assertFalse(new PremiumManager(StashApplication.getAppContext()).isPaid());
        assertFalse(activity.isFinishing());
        // no error dialog: the latest is the plans' loading dialog, closed
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aPaidFlowTheServerValidatesMakesThePlanPremiumClosesTheScreenAndIsReported() throws Exception {
        // The store's next purchase is made to complete and the server to accept its token before
        // the screen opens, so the click takes the paid path.
        String token = StandInStore.completeNextPurchase(MONTHLY).getPurchaseToken();
        server.acceptPurchase(token);
        UpgradeActivity activity = Robolectric.buildActivity(UpgradeActivity.class).setup().get();
        RecyclerView plans = openPlans(activity);

        plans.getChildAt(0).findViewById(R.id.button).performClick();
        // Finishing waits for the server's validation answer, so it is awaited, not checked at
        // once.
        await(activity::isFinishing);

        assertTrue(new PremiumManager(StashApplication.getAppContext()).isPremiumPlan());
        // the purchase report reaches the purchase backend of config.cfg
        await(() -> server.registeredPurchases().size() == 1);
        // The token sent must be the exact one the store handed back for this purchase.
        assertEquals(token, server.registeredPurchases().get(0).getJSONObject("purchase_data").getString("token"));
    }
}
