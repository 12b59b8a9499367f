// Stand-in for the attribution SDK's logger (com.appsflyer:af-android-sdk 4.9.0, not served by any
// registry): errors go to the Android log.
package com.appsflyer;

import android.util.Log;

public final class AFLogger {
    private AFLogger() {
    }

    public static void a(String message, Throwable throwable) {
        Log.e("AppsFlyer", message, throwable);
    }
}
