package com.velvitra.stash.gallery;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.velvitra.stash.StashApplication;
import com.velvitra.stash.authentication.AuthenticationController;

import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

/** Shared set-up of the gallery tests: an unlocked vault of a signed-in user, storage granted. */
final class GalleryTestSupport {

    private GalleryTestSupport() {
    }

    static void unlockedVault() {
        StashApplication app = StashApplication.getInstance();
        app.setUnlockRequired(false);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        AuthenticationController.getInstance().saveHash(app, "0123456789abcdef0123456789abcdef");
    }

    /** Runs the main looper until the condition holds (the file engine works on a background thread). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        ShadowLooper.idleMainLooper();
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    /** A small JPEG photo on the device. */
    static File devicePhoto(String name) throws Exception {
        File file = new File(StashApplication.getPublicDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }
}
