package com.velvitra.stash.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;

import com.velvitra.stash.StashApplication;
import com.velvitra.stash.launch.Feature;

import java.util.HashMap;
import java.util.Map;

import unnamed.PermissionAnalytics;

/**
 * Runtime permissions: checks, requests tagged with the screen that asks, and the answers reported
 * to BI with that screen's feature.
 */
public class PermissionHelper {

    /**
     * Each constant wraps its manifest permission string; fromName matches on that string.
     */
    public enum PERMISSION {
        WRITE_STORAGE(Manifest.permission.WRITE_EXTERNAL_STORAGE),
        CAMERA(Manifest.permission.CAMERA);

        private final String name;

        PERMISSION(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        /**
         * Returns null for a permission not listed here; answers for such permissions are skipped.
         */
        static PERMISSION fromName(String name) {
            for (PERMISSION permission : values()) {
                if (permission.name.equals(name)) {
                    return permission;
                }
            }
            return null;
        }
    }

    public enum SOURCE {
        /**
         * Several sources share one feature, and the feature is what gets reported.
         */
        GALLERY(Feature.GALLERY),
        FOLDER(Feature.GALLERY),
        ADD_FILES_DIALOG(Feature.GALLERY),
        SHARED_FOLDER(Feature.GALLERY),
        CLOUD_BACKUP(Feature.GALLERY),
        INTRUDER_ALERT(Feature.FACIAL_RECOGNITION),
        RECOVERY_CLOUD(Feature.RECOVER);

        private final Feature feature;

        SOURCE(Feature feature) {
            this.feature = feature;
        }

        public Feature getFeature() {
            return feature;
        }
    }

    /** The source of each pending request, by request code. */
    private static final Map<Integer, SOURCE> pendingSources = new HashMap<>();

    public static boolean hasPermission(PERMISSION permission) {
        // Checks against the application context.
        return hasPermission(StashApplication.getAppContext(), permission);
    }

    public static boolean hasPermission(Context context, PERMISSION permission) {
        return ContextCompat.checkSelfPermission(context, permission.getName()) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestPermission(SOURCE source, Activity activity, int requestCode, PERMISSION permission) {
        // The source is stored before asking, so the answer can find it. A second request under
        // the same code replaces the first one's source, and an entry stays until an answer for
        // its code arrives.
        pendingSources.put(requestCode, source);
        ActivityCompat.requestPermissions(activity, new String[]{permission.getName()}, requestCode);
    }

    public static void requestPermissions(SOURCE source, Fragment fragment, int requestCode, PERMISSION[] permissions) {
        pendingSources.put(requestCode, source);
        String[] names = new String[permissions.length];
        for (int i = 0; i < permissions.length; i++) {
            names[i] = permissions[i].getName();
        }
        fragment.requestPermissions(names, requestCode);
    }

    /**
     * Reports each answer to the request made under requestCode as allowed or denied, with the
     * feature of the screen that asked.
     */
    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // Removed, so each request is reported at most once; answers for codes not requested here
        // are ignored.
        SOURCE source = pendingSources.remove(requestCode);
        if (source == null) {
            return;
        }
        // Both arrays bound the loop. An interrupted request, which answers with empty arrays,
        // reports nothing but still drops its source.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            PERMISSION permission = PERMISSION.fromName(permissions[i]);
            if (permission == null) {
                continue;
            }
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                PermissionAnalytics.getInstance().trackPermissionAllowed(permission, source.getFeature());
            } else {
                PermissionAnalytics.getInstance().trackPermissionDenied(permission, source.getFeature());
            }
        }
    }

    /** Whether this app is an enabled notification listener. */
    public static boolean hasNotificationAccess(Context context) {
        // True only when this package is among the enabled listener packages.
        return NotificationManagerCompat.getEnabledListenerPackages(context).contains(context.getPackageName());
    }

    public static void openNotificationAccessSettings(Context context) {
        Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
        // NEW_TASK lets a non-activity context start the settings screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
