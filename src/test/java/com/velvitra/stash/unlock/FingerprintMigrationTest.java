package com.velvitra.stash.unlock;

import android.app.Activity;
import android.content.Intent;

import com.velvitra.stash.R;
import com.velvitra.stash.StashApplication;
import com.velvitra.stash.appsettings.ChooseUnlockMethodActivity;
import com.velvitra.stash.gallery.GalleryActivity;
import com.velvitra.stash.login.LoginController;
import com.velvitra.stash.login.fingerprint.migration.FingerprintMigrationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shows that a fingerprint-only user is sent to pick another unlock method before reaching the
 * gallery.
 */
@RunWith(RobolectricTestRunner.class)
public class FingerprintMigrationTest {

    @Test
    public void fingerprintUserUnlocksWithATouchSetsAMethodAndGoesOnToTheGallery() {
        StashApplication app = StashApplication.getInstance();
        ShadowFingerprintManager sensor = UnlockTestSupport.fingerprintSensor(app);
        LoginController login = new LoginController(app);
        // Fingerprint is the only login method, which is what leads to migration.
        login.setLoginMethod(LoginController.LoginMethods.FINGERPRINT);
        app.setUnlockRequired(true);
        UnlockActivity unlock = Robolectric.setupActivity(UnlockActivity.class);
        ShadowLooper.idleMainLooper();
        // A good touch unlocks, and the unlock screen then starts the migration screen.
        sensor.authenticationSucceeds();
        ShadowLooper.idleMainLooper();
        assertFalse(app.isUnlockRequired());
        Intent migration = UnlockTestSupport.nextStarted(unlock);
        assertEquals(FingerprintMigrationActivity.class.getName(), migration.getComponent().getClassName());

        FingerprintMigrationActivity activity = Robolectric.buildActivity(FingerprintMigrationActivity.class, migration).setup().get();
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.buttonSetUnlockMethod).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChooseUnlockMethodActivity.class.getName(), chooser.getComponent().getClassName());

        // the unlock methods screen answers OK once another method than fingerprint is set
        ChooseUnlockMethodActivity methods = Robolectric.buildActivity(ChooseUnlockMethodActivity.class, chooser).setup().get();
        // Changed after the chooser is built, so the method is read when back is pressed, not at
        // creation.
        login.setLoginMethod(LoginController.LoginMethods.PIN);
        methods.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(methods).getResultCode());

        // The result is handed back by hand, since Robolectric does not pass it between the two
        // activities; the gallery follows an OK.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();
        assertEquals(GalleryActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
