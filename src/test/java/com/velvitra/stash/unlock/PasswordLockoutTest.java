package com.velvitra.stash.unlock;

import android.util.Base64;

import com.velvitra.stash.R;
import com.velvitra.stash.StashApplication;
import com.velvitra.stash.login.LoginController;
import com.velvitra.stash.widgets.PasswordTextField;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import unnamed.CryptoWrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Checks that a lockout ends on its own once its time is up, and that four more wrong passwords
 * lock out again.
 */
@RunWith(RobolectricTestRunner.class)
public class PasswordLockoutTest {

    @Test
    public void aLockoutEndsAfterItsTimeAndRepeatedWrongPasswordsLockOutAgain() throws Exception {
        LoginController loginController = new LoginController(StashApplication.getInstance());
        loginController.setLoginMethod(LoginController.LoginMethods.PASSWORD);
        // The password is stored encrypted and Base64-encoded, in the form setPassword is given
        // here.
        loginController.setPassword(Base64.encodeToString(new CryptoWrapper().encrypt("letmein7".getBytes("UTF8")), Base64.DEFAULT), false);
        StashApplication.getInstance().setUnlockRequired(true);
        // locked out by four wrong passwords 29.5 s ago: the screen's timer ends it once 30 s have passed
        loginController.setMaxAttemptsLocked(true);
        loginController.setLockedTime(System.currentTimeMillis() - 29_500L);

        ActivityController<UnlockActivity> controller = Robolectric.buildActivity(UnlockActivity.class).setup();
        UnlockActivity activity = controller.get();
        ShadowLooper.idleMainLooper();
        // Waits up to 60 rounds of 50 ms, 3 s in all, for the screen's timer to lift the lock,
        // draining the looper each round.
        for (int i = 0; i < 60 && loginController.getMaxAttemptsLocked(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertFalse(loginController.getMaxAttemptsLocked());
        PasswordTextField field = activity.findViewById(R.id.passwordTextField);

        // The screen stays open through every wrong attempt.
        for (int attempt = 1; attempt <= 4; attempt++) {
            field.setText("wrong" + attempt);
            activity.findViewById(R.id.unlock_button).performClick();
            ShadowLooper.idleMainLooper();
            assertFalse(activity.isFinishing());
            // three wrong entries are counted, the fourth locks out
            assertEquals(attempt == 4, loginController.getMaxAttemptsLocked());
        }

        // The right password then finishes the screen and clears unlockRequired.
        field.setText("letmein7");
        activity.findViewById(R.id.unlock_button).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
        assertFalse(StashApplication.getInstance().isUnlockRequired());
    }
}
