package com.velvitra.stash.unlock;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.velvitra.stash.R;
import com.velvitra.stash.StashApplication;
import com.velvitra.stash.breakalert.activity.BreakAlertActivity;
import com.velvitra.stash.breakalert.activity.BreakAlertViewerActivity;
import com.velvitra.stash.login.LoginController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;

import unnamed.IntruderCamera;
import unnamed.SharedPreferencesHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the break-in alert end to end on a Robolectric device, from turning it on to deleting the
 * photo it took.
 */
@RunWith(RobolectricTestRunner.class)
public class BreakInAlertTest {

    @Test
    public void enabledWithTheCameraAWrongPinIsPhotographedListedOpenedAndDeleted() throws Exception {
        StashApplication app = StashApplication.getInstance();
        new LoginController(app).setLoginMethod(LoginController.LoginMethods.PIN);
        new LoginController(app).setPin("1234", true);
        // Unlock is not required yet, so the alert screen opens without the unlock screen in front
        // of it.
        app.setUnlockRequired(false);
        // A front-facing camera with id "1" is registered on the shadow CameraManager, so the
        // intruder camera has a lens to open.
        CameraCharacteristics front = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(front).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_FRONT);
        shadowOf(app.getSystemService(CameraManager.class)).addCamera("1", front);

        // the screen asks for the camera and the user allows it
        BreakAlertActivity alerts = Robolectric.buildActivity(BreakAlertActivity.class).setup().get();
        Fragment list = alerts.getSupportFragmentManager().findFragmentById(R.id.content_host);
        // The grant goes on the shadow application first, so any permission check made inside the
        // callback sees it.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // 10002 must be the request code the list fragment asks with, or the result is not taken
        // as its own.
        list.onRequestPermissionsResult(10002, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowLooper.idleMainLooper();
        assertTrue(SharedPreferencesHelper.getInstance(app).isBreakAlertSecurityEnabled());

        // Turned back on so UnlockActivity asks for the PIN instead of finishing at once.
        app.setUnlockRequired(true);
        UnlockActivity unlock = Robolectric.setupActivity(UnlockActivity.class);
        // "1235" differs from the stored "1234" in its last digit only, so this is a wrong PIN.
        UnlockTestSupport.typePin(unlock.getWindow().getDecorView(), "1235");
        // the front camera is open and a still capture asked for; Robolectric's camera delivers no
        // image, so the JPEG the capture would give goes to the camera's listener as it would
        IntruderCamera camera = (IntruderCamera) field(unlock.getSupportFragmentManager().getFragments().get(0), "cameraHelper");
        // A non-null session shows the capture session was opened before the photo is handed over.
        assertNotNull(field(field(camera, "controller"), "session"));
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A 64x48 bitmap at quality 90 gives a real JPEG byte array for the listener to store.
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        camera.onPhotoTaken(jpeg.toByteArray());
        File[] photos = IntruderCamera.storage.getFiles(app);
        assertEquals(1, photos.length);
        File photo = photos[0];
        // The name is "Intruder_", 8 digits, "_", 6 digits, "_", 3 digits and ".jpg".
        assertTrue(photo.getName().matches("Intruder_\\d{8}_\\d{6}_\\d{3}\\.jpg"));

        // listed newest first: open it, then delete it
        alerts = Robolectric.buildActivity(BreakAlertActivity.class).setup().get();
        RecyclerView rows = alerts.findViewById(R.id.recyclerPhotos);
        // the list is read on a background thread
        for (long end = System.currentTimeMillis() + 10000; rows.getAdapter() == null && System.currentTimeMillis() < end; Thread.sleep(10)) {
            ShadowLooper.idleMainLooper();
        }
        // The list has no window to lay it out, so it is measured and laid out by hand at
        // 720x1280, or it would have no child rows.
        rows.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 720, 1280);
        // In this row, photo_delete_break_item is the view whose click starts the viewer.
        rows.getChildAt(0).findViewById(R.id.photo_delete_break_item).performClick();
        Intent viewer = shadowOf(alerts).getNextStartedActivity();
        assertEquals(BreakAlertViewerActivity.class.getName(), viewer.getComponent().getClassName());
        // The viewer gets the photo's absolute path as the first entry of key_files_to_load.
        assertEquals(photo.getAbsolutePath(), viewer.getStringArrayExtra("key_files_to_load")[0]);
        rows.getChildAt(0).findViewById(R.id.bt_delete_break_item).performClick();
        assertFalse(photo.exists());
    }

    /**
     * Reads a private field by name, looking in the object's class and then each superclass;
     * throws NoSuchFieldException if none declares it.
     */
    private static Object field(Object o, String name) throws Exception {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // declared higher up
            }
        }
        throw new NoSuchFieldException(name);
    }
}
