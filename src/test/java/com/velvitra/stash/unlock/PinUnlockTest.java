/*
 * Robolectric tests for PIN unlock. Before each test, setUp makes PIN login with 1234 active and
 * marks the vault locked. The first test follows ChooseUnlockMethodActivity to UnlockActivity and
 * checks that a wrong PIN shows invalid_pin and keeps the lock, while the right PIN finishes the
 * screen and clears the lock. The second test unlocks the vault, advances the main looper's clock
 * while the activity is stopped and restarted, and checks that no unlock screen is started each
 * time.
 */
package com.velvitra.stash.unlock;

import android.content.Intent;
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
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PinUnlockTest {

    private LoginController loginController;

    @Before
    public void setUp() {
        loginController = new LoginController(StashApplication.getInstance());
        loginController.setLoginMethod(LoginController.LoginMethods.PIN);
        // Runs before each test, so every test starts locked with 1234 as the right PIN.
        loginController.setPin("1234", true);
        StashApplication.getInstance().setUnlockRequired(true);
    }

    @Test
    public void lockedVaultAsksForThePinAndOpensOnlyWithTheRightOne() {
        ChooseUnlockMethodActivity vault = Robolectric.setupActivity(ChooseUnlockMethodActivity.class);
        Intent unlock = UnlockTestSupport.nextStarted(vault);
        assertEquals(UnlockActivity.class.getName(), unlock.getComponent().getClassName());

        ActivityController<UnlockActivity> controller = Robolectric.buildActivity(UnlockActivity.class, unlock).setup();
        ShadowLooper.idleMainLooper();
        UnlockActivity activity = controller.get();

        // 1235 differs from the PIN in its last digit only, so a full four-digit wrong entry is
        // what gets refused.
        UnlockTestSupport.typePin(activity.getWindow().getDecorView(), "1235");
        assertEquals(activity.getString(R.string.invalid_pin),
                ((TextView) activity.findViewById(R.id.status_text)).getText().toString());
        assertFalse(activity.isFinishing());
        assertTrue(StashApplication.getInstance().isUnlockRequired());

        UnlockTestSupport.typePin(activity.getWindow().getDecorView(), "1234");
        assertTrue(activity.isFinishing());
        assertFalse(StashApplication.getInstance().isUnlockRequired());
    }

    @Test
    public void backWithinTheTimeoutTheVaultStaysOpenWhileTheUserKeepsUsingIt() {
        StashApplication app = StashApplication.getInstance();
        app.setUnlockRequired(false);
        ActivityController<ChooseUnlockMethodActivity> vault = Robolectric.buildActivity(ChooseUnlockMethodActivity.class).setup();
        // The clock runs while the activity is stopped: 5 seconds pass before restart and resume,
        // and resuming must start no unlock screen.
        vault.pause().stop();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        vault.restart().resume();
        assertNull(UnlockTestSupport.nextStarted(vault.get()));

        // A further 11 seconds pass after the resume, and a freshly launched
        // ChooseUnlockMethodActivity must still start nothing.
        ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
        ChooseUnlockMethodActivity next = Robolectric.setupActivity(ChooseUnlockMethodActivity.class);
        assertNull(UnlockTestSupport.nextStarted(next));
    }
}
