/*
 * Robolectric tests for setting a fake PIN in FakePINActivity. Each test first makes a PIN of 1234
 * the real login, clears any fake PIN, sets "premium_status" to 2 and lifts the unlock
 * requirement. It then types digits into the dialog fragment tagged "dialog" with
 * UnlockTestSupport.typePin. The first test also checks that the new fake PIN unlocks
 * UnlockActivity and starts a fake-PIN session. The second checks that an entry made after the
 * activity is recreated is still saved.
 */
package com.velvitra.stash.unlock;

import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import com.velvitra.stash.R;
import com.velvitra.stash.StashApplication;
import com.velvitra.stash.login.LoginController;
import com.velvitra.stash.login.pin.FakePINActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import unnamed.FakePinController;
import unnamed.SharedPreferencesHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FakePinTest {

    @Test
    public void paidUserSetsAFakePinOtherThanTheRealOneAndItOpensADecoySession() {
        StashApplication app = StashApplication.getInstance();
        LoginController loginController = new LoginController(app);
        loginController.setLoginMethod(LoginController.LoginMethods.PIN);
        loginController.setPin("1234", false);
        FakePinController fakePinController = new FakePinController(app);
        // The fake PIN state persists between tests, so it is cleared here and in the second test
        // before a new one is typed.
        fakePinController.clearPin();
        fakePinController.setFakePinSession(false);
        SharedPreferencesHelper.getInstance(app).putInt("premium_status", 2);
        app.setUnlockRequired(false);

        FakePINActivity activity = Robolectric.setupActivity(FakePINActivity.class);
        ShadowLooper.idleMainLooper();
        // The PIN pad lives in the dialog fragment's view, not the activity's, so every lookup
        // below goes through that view.
        View dialog = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog")).getView();

        // Typing the real PIN as the fake one is refused, and the refusal shows in the subtitle
        // instead of moving on.
        UnlockTestSupport.typePin(dialog, "1234");
        assertEquals(activity.getString(R.string.fake_pin_is_real_pin),
                ((TextView) dialog.findViewById(R.id.subtitle)).getText().toString());
        // Four backspaces clear the four rejected digits, with the looper idled after each click,
        // so the next entry starts empty.
        for (int i = 0; i < 4; i++) {
            dialog.findViewById(R.id.backspace).performClick();
            ShadowLooper.idleMainLooper();
        }
        // The PIN is typed twice, the second time as the confirmation, and only then is it stored.
        UnlockTestSupport.typePin(dialog, "9999");
        UnlockTestSupport.typePin(dialog, "9999");
        assertTrue(fakePinController.hasPin());
        assertTrue(fakePinController.matchesPin("9999"));

        // Requiring unlock again makes UnlockActivity ask for a PIN, and the fake PIN must then
        // open it as a decoy session.
        app.setUnlockRequired(true);
        UnlockActivity unlock = Robolectric.setupActivity(UnlockActivity.class);
        ShadowLooper.idleMainLooper();
        UnlockTestSupport.typePin(unlock.getWindow().getDecorView(), "9999");
        assertTrue(unlock.isFinishing());
        assertFalse(app.isUnlockRequired());
        assertTrue(fakePinController.isFakePinSession());
    }

    @Test
    public void fakePinTypedTwiceAfterTheScreenTurnsIsSaved() {
        StashApplication app = StashApplication.getInstance();
        LoginController loginController = new LoginController(app);
        loginController.setLoginMethod(LoginController.LoginMethods.PIN);
        loginController.setPin("1234", false);
        FakePinController fakePinController = new FakePinController(app);
        fakePinController.clearPin();
        SharedPreferencesHelper.getInstance(app).putInt("premium_status", 2);
        app.setUnlockRequired(false);

        ActivityController<FakePINActivity> controller = Robolectric.buildActivity(FakePINActivity.class).setup();
        ShadowLooper.idleMainLooper();
        // recreate replaces the activity as a configuration change would, so the dialog view is
        // fetched again from controller.get() and not from the old instance.
        controller.recreate();
        ShadowLooper.idleMainLooper();
        View dialog = ((DialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag("dialog")).getView();

        UnlockTestSupport.typePin(dialog, "9999");
        UnlockTestSupport.typePin(dialog, "9999");
        assertTrue(fakePinController.matchesPin("9999"));
    }
}
