package com.velvitra.stash.premium;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.android.billingclient.api.StandInStore;
import com.facebook.internal.FacebookInitProvider;
import com.velvitra.stash.StashApplication;
import com.velvitra.stash.authentication.AuthenticationController;
import com.velvitra.stubserver.ServerState;
import com.velvitra.stubserver.StashServer;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.time.Duration;
import java.security.KeyPairGenerator;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import unnamed.AppEnv;
import unnamed.LoginApi;

/** The server replacement with a registered user, an empty store, and helpers to wait. */
final class PremiumTestSupport {
    /**
     * Product ids shared by the server plans and the store products; both sides must use the same
     * id.
     */
    static final String MONTHLY = "stash_premium_monthly";
    static final String ANNUAL = "stash_premium_annual";
    static final String QUARTERLY = "stash_premium_quarterly";
    static final String TRIAL = "stash_premium_trial";

    private PremiumTestSupport() {
    }

    /** Fresh singletons, server and store; a user registered on the server. */
    static ServerState start() throws Exception {
        // Clears each singleton's static "instance" field so no state carries over from an earlier
        // test; renaming that field breaks this reflection.
        for (String name : new String[]{"unnamed.SharedPreferencesHelper", "unnamed.FirebaseSingleton",
                "com.velvitra.stash.premium.billing.SubscriptionManager"}) {
            Field field = Class.forName(name).getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        StandInStore.clear();
        // The app's requests reach the server only on this port.
        StashServer.start(StashServer.DEFAULT_PORT);
        Context context = StashApplication.getAppContext();
        StashApplication.getInstance().setUnlockRequired(false);
        // the Facebook SDK's init provider, which Android starts with the app
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.velvitra.stash.FacebookInitProvider");
        // A fresh 2048-bit RSA pair per test; the hash saved here must match the one sent to
        // loginRegister below.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        AuthenticationController.getInstance().saveKeyPair(context, generator.generateKeyPair());
        AuthenticationController.getInstance().saveHash(context, "firebase-hash-1");
        // Cleared so the tests do not start on first access.
        AuthenticationController.getInstance().clearFirstAccess(context);
        AtomicReference<Object> result = new AtomicReference<>();
        LoginApi.loginRegister("robin@example.com", "firebase-hash-1", AppEnv.getOrCreateUuid(), "", "password",
                new LoginApi.LoginCallback() {
                    @Override public void onSuccess(String response) { result.set("registered"); }
                    @Override public void onError(Throwable t) { result.set(t); }
                });
        await(() -> result.get() != null);
        // Anything other than a successful register fails the test, with the error as message.
        if (!"registered".equals(result.get())) {
            throw new AssertionError(String.valueOf(result.get()));
        }
        return StashServer.state();
    }

    /** Lists the monthly, quarterly and annual plans on the server and in the store. */
    static void offerPlans(ServerState state) {
        state.addPlan(MONTHLY, 2, 1, 1, 0, 0);
        state.addPlan(QUARTERLY, 3, 1, 2, 0, 0);
        state.addPlan(ANNUAL, 5, 1, 3, 0, 0);
        StandInStore.addProduct(MONTHLY, "$4.99", 4_990_000L, "USD");
        StandInStore.addProduct(QUARTERLY, "$11.99", 11_990_000L, "USD");
        StandInStore.addProduct(ANNUAL, "$29.99", 29_990_000L, "USD");
    }

    /** Runs the main looper for a while, for answers that change nothing. */
    static void idleFor(long millis) {
        // Waits on the wall clock, idling the looper all the while.
        long end = System.currentTimeMillis() + millis;
        await(() -> System.currentTimeMillis() > end);
    }

    /** Lays out a view as on a phone screen, so lists make their rows. */
    static void layout(android.view.View view) {
        // Exactly 720 wide and at most 4000 high; the final layout uses the measured height.
        view.measure(android.view.View.MeasureSpec.makeMeasureSpec(720, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(4000, android.view.View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 720, view.getMeasuredHeight());
    }

    static void stop() {
        StashServer.stop();
    }

    /** Runs the main looper until the condition holds (the server answers on its own threads). */
    static void await(BooleanSupplier condition) {
        // 15 s overall deadline, then AssertionError.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // the fake clock moves on too, for the code's own delayed retries
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            // The 10 ms sleep gives the server's threads time to post their answers.
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Unchecked, so await needs no throws clause.
                throw new IllegalStateException(e);
            }
        }
    }
}
