package com.velvitra.stash.cloud;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.velvitra.stash.StashApplication;
import com.velvitra.stash.authentication.AuthenticationController;
import com.velvitra.stubserver.StashServer;

import java.lang.reflect.Field;
import java.security.KeyPairGenerator;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import unnamed.AppEnv;
import unnamed.LoginApi;

/** Cloud and shared-folder tests: fresh singletons, a user registered on the server stand-in, waits. */
public final class CloudShareTestSupport {
    private CloudShareTestSupport() {
    }

    /**
     * Robolectric keeps the app's static singletons between tests: the named ones are dropped, then
     * this device registers the user (the server stand-in must run).
     */
    public static void register(String firebaseHash, String email, String... singletons) throws Exception {
        for (String name : singletons) {
            // Each named class needs a static field called "instance". Otherwise
            // NoSuchFieldException fails the test setup.
            Field field = Class.forName(name).getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        Context context = StashApplication.getAppContext();
        // A fresh 2048-bit RSA key pair is made for each test and saved before login.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        AuthenticationController.getInstance().saveKeyPair(context, generator.generateKeyPair());
        AuthenticationController.getInstance().saveHash(context, firebaseHash);
        AuthenticationController.getInstance().clearFirstAccess(context);
        AtomicReference<Object> registered = new AtomicReference<>();
        LoginApi.loginRegister(email, firebaseHash, AppEnv.getOrCreateUuid(), "", "password",
                new LoginApi.LoginCallback() {
                    @Override public void onSuccess(String response) { registered.set("ok"); }
                    @Override public void onError(Throwable t) { registered.set(t); }
                });
        // On a timeout await returns null, so the test fails here instead of hanging.
        assertEquals("ok", await(registered));
    }

    /**
     * After a test: the server stand-in stops, and the screens a test leaves resumed are cut from
     * the broadcasts of later tests (LocalBroadcastManager is a process-wide singleton).
     */
    public static void tearDown() throws Exception {
        StashServer.stop();
        Field field = LocalBroadcastManager.class.getDeclaredField("mInstance");
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Runs the main looper until the condition holds, 15 s at most (server calls answer on their own threads). */
    public static void idleUntil(BooleanSupplier done) {
        // A 15000 ms deadline. On timeout this just returns, and the caller's assertion reports
        // the failure.
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // The 10 ms pause gives server threads time to post their answers.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt ends the wait with an unchecked exception.
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Returns null if nothing was set within 15 s.
     */
    public static Object await(AtomicReference<Object> result) {
        idleUntil(() -> result.get() != null);
        return result.get();
    }
}
