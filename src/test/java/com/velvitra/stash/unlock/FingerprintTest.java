package com.velvitra.stash.unlock;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.widget.TextView;

import com.velvitra.stash.R;
import com.velvitra.stash.StashApplication;
import com.velvitra.stash.appsettings.ChooseUnlockMethodActivity;
import com.velvitra.stash.login.LoginController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Each test starts from PIN "1234" with fingerprint off; the shadow sensor drives success and
 * failure.
 */
@RunWith(RobolectricTestRunner.class)
public class FingerprintTest {

    private final StashApplication app = StashApplication.getInstance();
    private LoginController login;
    private ShadowFingerprintManager sensor;

    @Before
    public void setUp() {
        // The shadow fingerprint manager lets authenticationSucceeds and authenticationFails reach
        // the listeners.
        sensor = UnlockTestSupport.fingerprintSensor(app);
        login = new LoginController(app);
        login.setLoginMethod(LoginController.LoginMethods.PIN);
        login.setPin("1234", true);
        login.setFingerprintEnabled(false);
    }

    @Test
    public void turningFingerprintOnWaitsForTheEnrolledFinger() {
        app.setUnlockRequired(false);
        ChooseUnlockMethodActivity settings = Robolectric.setupActivity(ChooseUnlockMethodActivity.class);
        ShadowLooper.idleMainLooper();

        SwitchCompat fingerprint = settings.findViewById(R.id.switchFingerprint);
        // Tapping does not enable fingerprint yet; a confirmation dialog waits for a touch.
        fingerprint.performClick();
        ShadowLooper.idleMainLooper();
        Fragment dialog = settings.getSupportFragmentManager().findFragmentByTag("fingerprint_confirmation_dialog");
        TextView description = dialog.getView().findViewById(R.id.textDialogDescription);
        assertEquals(settings.getString(R.string.fingerprint_confirm_dialog_ready), description.getText().toString());

        // A failed touch shows the retry text and leaves fingerprint off.
        sensor.authenticationFails();
        ShadowLooper.idleMainLooper();
        assertEquals(settings.getString(R.string.fingerprint_confirm_dialog_retry), description.getText().toString());
        assertFalse(login.isFingerprintEnabled());

        // A good touch dismisses the dialog, enables fingerprint and checks the switch.
        sensor.authenticationSucceeds();
        ShadowLooper.idleMainLooper();
        assertNull(settings.getSupportFragmentManager().findFragmentByTag("fingerprint_confirmation_dialog"));
        assertTrue(login.isFingerprintEnabled() && fingerprint.isChecked());
    }

    @Test
    public void backAfterTheTimeoutATouchOpensTheVaultAndAWrongFingerIsReported() {
        login.setFingerprintEnabled(true);
        app.setUnlockRequired(false);
        ActivityController<ChooseUnlockMethodActivity> vault = Robolectric.buildActivity(ChooseUnlockMethodActivity.class).setup();
        // Stopped, then 11 s pass on the main looper, past the timeout the vault applies, so
        // resuming asks to unlock.
        vault.pause().stop();
        ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
        vault.restart().resume();
        Intent unlock = UnlockTestSupport.nextStarted(vault.get());
        assertEquals(UnlockActivity.class.getName(), unlock.getComponent().getClassName());

        UnlockActivity activity = Robolectric.buildActivity(UnlockActivity.class, unlock).setup().get();
        ShadowLooper.idleMainLooper();
        TextView msg = activity.findViewById(R.id.msg);
        assertEquals(activity.getString(R.string.fingerprint_ready), msg.getText().toString());

        // A wrong finger shows the scan error, keeps the screen open and leaves unlock required.
        sensor.authenticationFails();
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.fingerprint_scan_error), msg.getText().toString());
        assertFalse(activity.isFinishing());
        assertTrue(app.isUnlockRequired());

        sensor.authenticationSucceeds();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
        assertFalse(app.isUnlockRequired());
    }
}
