package com.velvitra.stash.account;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.facebook.internal.FacebookInitProvider;
import com.velvitra.stash.R;
import com.velvitra.stash.widgets.TextField;
import com.velvitra.stubserver.StashServer;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Drives the account screens as the user does: taps, typing, waiting for the server's answers. */
final class AccountScreens {

    /**
     * Static helpers only.
     */
    private AccountScreens() {
    }

    /**
     * The server stand-in, offering a plan as the real server does (sign-in waits for the plan list),
     * and the Facebook SDK's init provider that Android starts with the app.
     */
    static void startServer() throws Exception {
        StashServer.start(StashServer.DEFAULT_PORT);
        StashServer.state().addPlan("premium_monthly", 2, 1, 1, 0, 0);
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.velvitra.stash.FacebookInitProvider");
    }

    /**
     * Runs the main thread, its clock going on (the billing client retries after a delay), until the
     * condition holds (server replies come from other threads).
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 1000 rounds of a 20 ms idle plus a 20 ms sleep: about 20 s of main clock and at
        // least 20 s of real time before it gives up.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            // Gives real time to the threads that carry the server's replies.
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    static Fragment shown(AppCompatActivity activity) {
        // Idles so that pending fragment transactions are committed before the lookup.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    static void tap(AppCompatActivity activity, int id) {
        shown(activity).getView().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * No idle here; the next shown() call runs any pending work.
     */
    static void type(AppCompatActivity activity, int id, String text) {
        ((TextField) shown(activity).getView().findViewById(id)).setText(text);
    }

    static CharSequence errorOf(AppCompatActivity activity, int id) {
        View field = shown(activity).getView().findViewById(id);
        // The error sits on the TextInputLayout inside the field, not on the field itself.
        return ((TextInputLayout) field.findViewById(R.id.inputLayout)).getError();
    }
}
