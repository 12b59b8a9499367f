package com.velvitra.stash.unlock;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.velvitra.stash.AppLaunchActivity;
import com.velvitra.stash.R;
import com.velvitra.stash.StashApplication;
import com.velvitra.stash.authentication.AuthenticationController;
import com.velvitra.stash.gallery.GalleryActivity;
import com.velvitra.stash.login.LoginController;
import com.velvitra.stash.secretdoor.SecretDoorActivity;
import com.velvitra.stash.secretdoor.SecretDoorController;
import com.velvitra.stash.secretdoor.clock.ClockActivity;
import com.velvitra.stash.secretdoor.clock.ClockTutorialActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import unnamed.SharedPreferencesHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Follows camouflage from the settings switch through the launcher swap to the clock's way back
 * into the vault.
 */
@RunWith(RobolectricTestRunner.class)
public class CamouflageTest {

    @Test
    public void turningCamouflageOnSwapsTheLauncherForTheClockWhichOpensTheVault() {
        StashApplication app = StashApplication.getInstance();
        SharedPreferencesHelper.getInstance(app).putInt("premium_status", 2);
        app.setUnlockRequired(false);

        SecretDoorActivity settings = Robolectric.setupActivity(SecretDoorActivity.class);
        // The switch does not toggle anything by itself; it starts the clock tutorial.
        settings.findViewById(R.id.switchBtn).performClick();
        Intent tutorial = shadowOf(settings).getNextStartedActivity();
        assertEquals(ClockTutorialActivity.class.getName(), tutorial.getComponent().getClassName());

        ClockTutorialActivity clockTutorial = Robolectric.buildActivity(ClockTutorialActivity.class, tutorial).setup().get();
        clockTutorial.findViewById(R.id.btnEnable).performClick();
        // Enabling from the tutorial finishes it.
        assertTrue(clockTutorial.isFinishing());

        PackageManager packageManager = app.getPackageManager();
        // The two launcher aliases trade places: SecretClock is enabled, SecretDefault is
        // disabled.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, packageManager.getComponentEnabledSetting(
                new ComponentName(app.getPackageName(), "com.velvitra.stash.AppLaunchActivitySecretClock")));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, packageManager.getComponentEnabledSetting(
                new ComponentName(app.getPackageName(), "com.velvitra.stash.AppLaunchActivitySecretDefault")));
        assertTrue(new SecretDoorController(app).isSecretDoorEnabled());

        // the launcher icon is now the clock's
        Intent launcher = packageManager.getLaunchIntentForPackage(app.getPackageName());
        // The launch intent resolves to an alias whose targetActivity is ClockActivity.
        assertEquals(ClockActivity.class.getName(), packageManager.resolveActivity(launcher, 0).activityInfo.targetActivity);
        // Required again before the clock starts, so the path on to the gallery has to ask to
        // unlock.
        app.setUnlockRequired(true);
        ClockActivity clock = Robolectric.buildActivity(ClockActivity.class, launcher).setup().get();
        ShadowLooper.idleMainLooper();
        // A long press on the clock starts AppLaunchActivity and finishes the clock.
        clock.findViewById(R.id.clock).performLongClick();
        Intent launch = shadowOf(clock).getNextStartedActivity();
        assertEquals(AppLaunchActivity.class.getName(), launch.getComponent().getClassName());
        assertTrue(clock.isFinishing());

        // its long press opens the vault's home, which asks to unlock first
        AuthenticationController.getInstance().clearFirstAccess(app);
        AuthenticationController.getInstance().saveHash(app, "0123456789abcdef0123456789abcdef");
        new LoginController(app).setLoginMethod(LoginController.LoginMethods.PIN);
        AppLaunchActivity appLaunch = Robolectric.buildActivity(AppLaunchActivity.class, launch).setup().get();
        ShadowLooper.idleMainLooper();
        Intent home = shadowOf(appLaunch).getNextStartedActivity();
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, home).setup().get();
        // With unlock required, the gallery starts UnlockActivity first.
        assertEquals(UnlockActivity.class.getName(), shadowOf(gallery).getNextStartedActivity().getComponent().getClassName());
    }
}
