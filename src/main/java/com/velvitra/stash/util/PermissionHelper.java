package com.velvitra.stash.util;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import com.velvitra.stash.StashApplication;

/**
 * The runtime permissions the app asks for, and whether they are granted.
 */
public class PermissionHelper {

    public enum PERMISSION {
        CAMERA(Manifest.permission.CAMERA),
        WRITE_STORAGE(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        private final String permission;

        PERMISSION(String permission) {
            this.permission = permission;
        }

        public String getPermission() {
            return permission;
        }
    }

    public static boolean hasPermission(PERMISSION permission) {
        return ContextCompat.checkSelfPermission(StashApplication.getAppContext(), permission.getPermission())
                == PackageManager.PERMISSION_GRANTED;
    }
}
