package com.velvitra.stash.premium;

import static com.velvitra.stash.premium.PremiumTestSupport.MONTHLY;
import static com.velvitra.stash.premium.PremiumTestSupport.TRIAL;
import static com.velvitra.stash.premium.PremiumTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.StandInStore;
import com.velvitra.stash.StashApplication;
import com.velvitra.stash.account.auth.AuthAPI;
import com.velvitra.stash.authentication.AuthenticationController;
import com.velvitra.stash.premium.broadcast.SubscriptionStatusBroadcastReceiver;
import com.velvitra.stash.premium.data.PremiumManager;
import com.velvitra.stubserver.ServerState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import unnamed.DeviceConflictData;
import unnamed.SharedPreferencesHelper;

/**
 * Premium status as stored after a login, a trial refresh and a fresh check, with the broadcasts
 * each sends.
 */
@RunWith(RobolectricTestRunner.class)
public class PremiumStatusTest {
    private ServerState server;
    private Context context;
    /**
     * Status values of each status-changed broadcast, in order of arrival; -1 when the extra is
     * missing.
     */
    private final List<Integer> broadcasts = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = PremiumTestSupport.start();
        context = StashApplication.getAppContext();
        // Local broadcasts are delivered through the main looper, so checks on the list come after
        // an await.
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override public void onReceive(Context c, Intent intent) {
                broadcasts.add(intent.getIntExtra(SubscriptionStatusBroadcastReceiver.BROADCAST_SUBSCRIPTION_STATUS, -1));
            }
        }, new IntentFilter(SubscriptionStatusBroadcastReceiver.BROADCAST_SUBSCRIPTION_STATUS_CHANGED));
    }

    @After
    public void tearDown() {
        PremiumTestSupport.stop();
    }

    /** The status check a login runs, through the login's own callback. */
    private void loginStatusCheck() {
        AtomicReference<String> done = new AtomicReference<>();
        // Calls onSuccess directly with an empty body instead of logging in; the status check it
        // starts ends in one of the three listener methods.
        new AuthenticationController.LoginRequestCallback(context, new AuthAPI.AuthFlowListener() {
            @Override public void onSuccess() { done.set("success"); }
            @Override public void onActionRequired(DeviceConflictData data) { done.set("conflict"); }
            @Override public void onDismiss() { done.set("dismiss"); }
        }).onSuccess("{}");
        // Waits for any one of the three outcomes.
        await(() -> done.get() != null);
    }

    @Test
    public void loginStoresThePaidStatusOfAPurchaseTheServerValidates() {
        server.addPlan(MONTHLY, 2, 1, 1, 0, 0);
        // 4_990_000 micros is 4.99 in the store's micro units.
        StandInStore.addProduct(MONTHLY, "$4.99", 4_990_000L, "USD");
        Purchase purchase = StandInStore.addPurchase(MONTHLY);
        // The purchase is both in the store and accepted by the server; the next test leaves out
        // the acceptance.
        server.acceptPurchase(purchase.getPurchaseToken());

        loginStatusCheck();

        PremiumManager premium = new PremiumManager(context);
        assertTrue(premium.isPremiumPlan());
        // A premium plan reports -1 as its file limit, against 50 for a free user.
        assertEquals(-1, premium.getFileCountLimit());
        // Only the last broadcast is checked; earlier ones may carry other statuses.
        assertEquals(2, (int) broadcasts.get(broadcasts.size() - 1));
    }

    @Test
    public void withoutAValidatedPurchaseTheUserStaysFree() {
        server.addPlan(MONTHLY, 2, 1, 1, 0, 0);
        StandInStore.addProduct(MONTHLY, "$4.99", 4_990_000L, "USD");
        // The same purchase in the store, never accepted by the server.
        StandInStore.addPurchase(MONTHLY);

        loginStatusCheck();

        PremiumManager premium = new PremiumManager(context);
        assertFalse(premium.isPaid());
        // A free user keeps the 50-file limit, and an unchanged status sends no broadcast.
        assertEquals(50, premium.getFileCountLimit());
        assertTrue(broadcasts.isEmpty());
    }

    @Test
    public void refreshTrialStartsTheTrialTheServerGrants() {
        server.addPlan(TRIAL, 2, 1, 1, 7, 0);
        // The server grants a trial only to this user's uid.
        server.allowTrial(AuthenticationController.getInstance().getServerUid(context));
        AtomicReference<Long> until = new AtomicReference<>();

        new PremiumManager(context).refreshTrial(new PremiumManager.TrialCallback() {
            @Override public void onTrialStarted(long trialUntil) { until.set(trialUntil); }
            @Override public void onNoTrial() { until.set(0L); }
        });
        await(() -> until.get() != null);

        PremiumManager premium = new PremiumManager(context);
        // trialUntil is an absolute time in milliseconds, so it must lie after now.
        assertTrue(until.get() > System.currentTimeMillis());
        assertEquals(1, premium.getStatus());
        // Matches the 7 passed to addPlan, all days left right after the start.
        assertEquals(7, premium.getTrialDaysLeft());
        assertEquals(7, SharedPreferencesHelper.getInstance(context).getInt("premium_show_welcome_trial", 0));
    }

    @Test
    public void withoutAGrantNoTrialStarts() {
        server.addPlan(TRIAL, 2, 1, 1, 7, 0);
        AtomicReference<String> result = new AtomicReference<>();

        new PremiumManager(context).refreshTrial(new PremiumManager.TrialCallback() {
            @Override public void onTrialStarted(long trialUntil) { result.set("trial"); }
            @Override public void onNoTrial() { result.set("none"); }
        });
        await(() -> result.get() != null);

        assertEquals("none", result.get());
        assertFalse(new PremiumManager(context).isPaid());
    }

    @Test
    public void anEndedTrialFallsBackToFreeOnAFreshCheck() {
        SharedPreferencesHelper prefs = SharedPreferencesHelper.getInstance(context);
        // Trial status 1, ended one second ago, with the last check stamped now: the check must
        // still notice the ended trial.
        prefs.putInt("premium_status", 1);
        prefs.putLong("premium_trial_until", System.currentTimeMillis() - 1000);
        prefs.putLong("premium_last_status_check", System.currentTimeMillis());

        // Null callback: the result is read back from preferences and broadcasts.
        new PremiumManager(context).checkStatus(null);

        assertEquals(0, new PremiumManager(context).getStatus());
        assertTrue(prefs.getBoolean("premium_status_changed_to_free", false));
        await(() -> !broadcasts.isEmpty()); // local broadcasts arrive through the main looper
        assertEquals(0, (int) broadcasts.get(0));
    }
}
