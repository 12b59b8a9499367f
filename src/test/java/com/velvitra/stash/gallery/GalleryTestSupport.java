package com.velvitra.stash.gallery;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.velvitra.stash.StashApplication;
import com.velvitra.stash.authentication.AuthenticationController;
import com.velvitra.stash.data.StashItemInfo;
import com.velvitra.stash.encrypt.FileEncryptor;
import com.velvitra.stash.fileprovider.StashFileController;

import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import unnamed.CloudManager;
import unnamed.SharedFolderManager;

/** Shared set-up of the gallery tests: an unlocked vault of a signed-in user, storage granted. */
public final class GalleryTestSupport {

    private GalleryTestSupport() {
    }

    public static void unlockedVault() {
        // Clears the singletons first, so an earlier test's vault cannot leak into this one.
        freshVault();
        StashApplication app = StashApplication.getInstance();
        // No unlock screen is put in front of the tested activities.
        app.setUnlockRequired(false);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // A stored hash and a cleared first-access flag make the app treat a user as signed up.
        // Without them, shared files go to onboarding.
        AuthenticationController.getInstance().saveHash(app, "0123456789abcdef0123456789abcdef");
        AuthenticationController.getInstance().clearFirstAccess(app);
        // The device's MIME table (empty under Robolectric) knows the photo and video types.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("jpg", "image/jpeg");
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("mp4", "video/mp4");
    }

    /**
     * Robolectric gives each test a new application and new folders but keeps the app's static
     * singletons: drop the ones that hold the vault of an earlier test.
     */
    public static void freshVault() {
        // Each listed class must keep its singleton in a static field named instance. A rename
        // makes every test fail with the AssertionError below.
        for (Class<?> type : new Class<?>[]{StashFileController.class, FileEncryptor.class,
                SharedFolderManager.class, CloudManager.class, unnamed.SharedPreferencesHelper.class}) {
            try {
                Field field = type.getDeclaredField("instance");
                field.setAccessible(true);
                // The receiver is null because the field is static.
                field.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper until the condition holds (the file engine works on a background thread). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Gives up after at most 500 rounds of 10 ms, about 5 s plus looper time.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        // A last idle runs main-thread work posted after the final check, so a condition that
        // became true late still passes.
        ShadowLooper.idleMainLooper();
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    /** The picker hands the file back to the gallery, which imports it; returns the vault's item. */
    public static StashItemInfo importPicked(GalleryActivity activity, File file) throws Exception {
        StashFileController controller = StashFileController.getInstance(activity);
        // Counting before the import lets the wait notice the new item. 11000 is the picker's
        // request code.
        int before = controller.getAllItems().size();
        activity.onActivityResult(11000, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        waitFor(() -> controller.getAllItems().size() > before);
        for (StashItemInfo item : controller.getAllItems()) {
            // Items are matched by original name. If two vault items share it, the first in
            // getAllItems order is returned.
            if (file.getName().equals(item.getOriginalFileName())) {
                return item;
            }
        }
        throw new AssertionError("not imported: " + file);
    }

    /** The rows the All files list shows, top to bottom, by file name (list layout). */
    public static java.util.Map<String, android.view.View> shownRows(GalleryActivity activity) {
        android.support.v7.widget.RecyclerView list = activity.findViewById(com.velvitra.stash.R.id.recyclerView);
        // Without a measure and layout, a RecyclerView has no child views.
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        java.util.Map<String, android.view.View> rows = new java.util.LinkedHashMap<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            android.view.View small = list.getChildAt(i).findViewById(com.velvitra.stash.R.id.layoutSmall);
            // Only rows whose small layout is visible count. If two rows share a name, the later
            // view replaces the earlier one but keeps its place in the order.
            if (small != null && small.getVisibility() == android.view.View.VISIBLE) {
                rows.put(((android.widget.TextView) small.findViewById(com.velvitra.stash.R.id.itemNameSmall)).getText().toString(), list.getChildAt(i));
            }
        }
        return rows;
    }

    /** The file rows (not date headers) a files list shows, laid out on a phone-sized screen. */
    public static java.util.List<android.view.View> fileRows(android.support.v7.widget.RecyclerView list) {
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        java.util.List<android.view.View> rows = new java.util.ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // The view holder type separates file rows from date headers.
            if (list.getChildViewHolder(list.getChildAt(i)) instanceof unnamed.StashItemViewHolder) rows.add(list.getChildAt(i));
        }
        return rows;
    }

    /** Taps the selection bar's item that reads the given text, as a user picks it by its label. */
    public static void tapBarItem(android.support.design.widget.BottomNavigationView bar, int label) {
        android.view.Menu menu = bar.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            // contentEquals is used because menu titles are CharSequence, not always String.
            if (bar.getContext().getString(label).contentEquals(menu.getItem(i).getTitle())) {
                // Runs the menu item's handler the way a tap would.
                menu.performIdentifierAction(menu.getItem(i).getItemId(), 0);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no bar item reads " + bar.getContext().getString(label));
    }

    /** A small JPEG photo on the device. */
    public static File devicePhoto(String name) throws Exception {
        File file = new File(StashApplication.getPublicDir(), name);
        // A real 64x48 red JPEG at quality 90, so the viewer has an image to decode.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }
}
