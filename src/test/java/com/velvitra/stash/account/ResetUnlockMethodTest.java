package com.velvitra.stash.account;

import static com.velvitra.stash.account.AccountScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.google.firebase.auth.FirebaseAuth;
import com.velvitra.stash.R;
import com.velvitra.stash.StashApplication;
import com.velvitra.stash.account.auth.Provider;
import com.velvitra.stash.authentication.AuthenticationController;
import com.velvitra.stash.authentication.reset.ResetUnlockMethodActivity;
import com.velvitra.stash.login.LoginController;
import com.velvitra.stash.unlock.UnlockActivity;
import com.velvitra.stash.unlock.UnlockTestSupport;
import com.velvitra.stash.unlock.setup.SetupUnlockMethodActivity;
import com.velvitra.stash.widgets.TextField;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import unnamed.ResetUnlockEmailLoginFragment;

@RunWith(RobolectricTestRunner.class)
public class ResetUnlockMethodTest {

    private ResetUnlockMethodActivity activity;

    /**
     * The reset screen keeps its fragments in layout_screen, not in the content_frame that
     * AccountScreens looks in.
     */
    private Fragment shown() {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.layout_screen);
    }

    private void signIn(String password) {
        ((TextField) shown().getView().findViewById(R.id.passwordField)).setText(password);
        shown().getView().findViewById(R.id.loginButton).performClick();
    }

    private static UnlockActivity lockedVault() {
        // Set before the activity is built, so the unlock screen starts locked.
        StashApplication.getInstance().setUnlockRequired(true);
        UnlockActivity unlock = Robolectric.buildActivity(UnlockActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return unlock;
    }

    @Test
    public void aForgottenPinIsResetFromTheUnlockScreenBySigningInAgainAndTheNewOneUnlocks() throws Exception {
        AccountScreens.startServer();
        Context context = RuntimeEnvironment.getApplication();
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("old.user@example.com", "secret123");
        // Signed out, so the reset has to sign in again with the password.
        FirebaseAuth.getInstance().signOut();
        AuthenticationController.getInstance().saveEmail(context, "old.user@example.com");
        // The saved email and provider are the account the reset screen signs into.
        AuthenticationController.getInstance().saveProvider(context, Provider.EMAIL);
        LoginController login = new LoginController(context);
        login.setLoginMethod(LoginController.LoginMethods.PIN);
        // 1234 is the old PIN; 2468 below replaces it.
        login.setPin("1234", true);

        UnlockActivity unlock = lockedVault();
        unlock.findViewById(R.id.resetUnlockMethodButton).performClick();
        ShadowActivity.IntentForResult reset = shadowOf(unlock).getNextStartedActivityForResult();
        assertEquals(ResetUnlockMethodActivity.class.getName(), reset.intent.getComponent().getClassName());
        activity = Robolectric.buildActivity(ResetUnlockMethodActivity.class, reset.intent).setup().get();
        shown().getView().findViewById(R.id.emailBtn).performClick();
        // The email sign-in screen comes after a server round trip, so the test waits for it.
        waitFor(() -> shown() instanceof ResetUnlockEmailLoginFragment);

        signIn("secret123");
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        // The array lets the lambda keep the intent: each call takes it off the queue, so a second
        // call would return null.
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivityForResult()) != null);
        assertEquals(SetupUnlockMethodActivity.class.getName(), started[0].intent.getComponent().getClassName());
        assertEquals(LoginController.LoginMethods.PIN, started[0].intent.getSerializableExtra("arg_unlock_method"));
        SetupUnlockMethodActivity setup = Robolectric.buildActivity(SetupUnlockMethodActivity.class, started[0].intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        UnlockTestSupport.typePin(setup.getWindow().getDecorView(), "2468");
        // Typed twice: once to enter the new PIN and once to confirm it.
        UnlockTestSupport.typePin(setup.getWindow().getDecorView(), "2468");
        assertTrue(setup.isFinishing());

        // The results go back down: the reset screen closes, then the unlock screen lets the vault in.
        shadowOf(activity).receiveResult(started[0].intent, shadowOf(setup).getResultCode(), null);
        waitFor(activity::isFinishing);
        shadowOf(unlock).receiveResult(reset.intent, shadowOf(activity).getResultCode(), null);
        assertTrue(unlock.isFinishing());
        // The vault opens only once the unlock screen has its result.
        assertFalse(StashApplication.getInstance().isUnlockRequired());

        // Locked again, the new PIN opens the vault.
        UnlockActivity next = lockedVault();
        UnlockTestSupport.typePin(next.getWindow().getDecorView(), "2468");
        assertTrue(next.isFinishing());
        assertFalse(StashApplication.getInstance().isUnlockRequired());
    }
}
