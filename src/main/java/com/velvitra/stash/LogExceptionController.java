package com.velvitra.stash;

import android.util.Log;

import java.util.Map;

/**
 * Logs the app's handled failures with their context, for the crash reports.
 */
public class LogExceptionController {

    private static final String TAG = "LogException";

    public static void logEncryptFailure(byte[] bytes, Map<String, Object> context) {
        // Logs only the byte count, never the bytes. The context map is printed with its toString.
        Log.e(TAG, "encrypt failed: " + (bytes == null ? "null" : bytes.length + " bytes") + " " + context);
    }

    public static void logDecryptFailure(byte[] bytes, Map<String, Object> context) {
        Log.e(TAG, "decrypt failed: " + (bytes == null ? "null" : bytes.length + " bytes") + " " + context);
    }

    public static void logGalleryOpenUnlockMethod(boolean hasUnlockMethod) {
        Log.e(TAG, "gallery opened from unlock method reset, method set: " + hasUnlockMethod);
    }

    public static void logNullHash() {
        // Each null log names only which value was missing.
        Log.e(TAG, "authentication hash is missing");
    }

    public static void logNullProviderUid() {
        Log.e(TAG, "authentication provider uid is missing");
    }

    public static void logNullServerUserId() {
        Log.e(TAG, "server user id is missing");
    }

    public static void logNullServerIv() {
        Log.e(TAG, "server iv is missing");
    }
}
