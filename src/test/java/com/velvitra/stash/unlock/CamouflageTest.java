package com.velvitra.stash.unlock;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.velvitra.stash.AppLaunchActivity;
import com.velvitra.stash.R;
import com.velvitra.stash.StashApplication;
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

@RunWith(RobolectricTestRunner.class)
public class CamouflageTest {

    @Test
    public void turningCamouflageOnSwapsTheLauncherForTheClockWhichOpensTheVault() {
        StashApplication app = StashApplication.getInstance();
        SharedPreferencesHelper.getInstance(app).putInt("premium_status", 2);
        app.setUnlockRequired(false);

        SecretDoorActivity settings = Robolectric.setupActivity(SecretDoorActivity.class);
        settings.findViewById(R.id.switchBtn).performClick();
        Intent tutorial = shadowOf(settings).getNextStartedActivity();
        assertEquals(ClockTutorialActivity.class.getName(), tutorial.getComponent().getClassName());

        ClockTutorialActivity clockTutorial = Robolectric.buildActivity(ClockTutorialActivity.class, tutorial).setup().get();
        clockTutorial.findViewById(R.id.btnEnable).performClick();
        assertTrue(clockTutorial.isFinishing());

        PackageManager packageManager = app.getPackageManager();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, packageManager.getComponentEnabledSetting(
                new ComponentName(app.getPackageName(), "com.velvitra.stash.AppLaunchActivitySecretClock")));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, packageManager.getComponentEnabledSetting(
                new ComponentName(app.getPackageName(), "com.velvitra.stash.AppLaunchActivitySecretDefault")));
        assertTrue(new SecretDoorController(app).isSecretDoorEnabled());

        // the launcher icon is now the clock's
        Intent launcher = packageManager.getLaunchIntentForPackage(app.getPackageName());
        assertEquals(ClockActivity.class.getName(), packageManager.resolveActivity(launcher, 0).activityInfo.targetActivity);
        ClockActivity clock = Robolectric.buildActivity(ClockActivity.class, launcher).setup().get();
        ShadowLooper.idleMainLooper();
        clock.findViewById(R.id.clock).performLongClick();
        assertEquals(AppLaunchActivity.class.getName(), shadowOf(clock).getNextStartedActivity().getComponent().getClassName());
        assertTrue(clock.isFinishing());
    }
}
