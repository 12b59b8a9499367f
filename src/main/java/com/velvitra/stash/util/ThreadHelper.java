package com.velvitra.stash.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work on a shared background pool or posts it to the main thread.
 */
public class ThreadHelper {

    /**
     * Makes threads as needed and reuses idle ones; nothing caps the thread count.
     */
    private static final ExecutorService background = Executors.newCachedThreadPool();
    private static Handler mainHandler;

    /**
     * Created on first use; synchronized, so only one handler is ever made.
     */
    private static synchronized Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    public static void runInBackground(Runnable runnable) {
        background.execute(runnable);
    }

    public static void runInMain(Runnable runnable) {
        getMainHandler().post(runnable);
    }

    public static void runInMainDelayed(Runnable runnable, long delayMillis) {
        // The delay is in milliseconds, counted from this call.
        getMainHandler().postDelayed(runnable, delayMillis);
    }
}
