package com.velvitra.stash.account;

import static com.velvitra.stash.account.AccountScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.google.firebase.auth.FirebaseAuth;
import com.velvitra.stash.R;
import com.velvitra.stash.account.auth.Provider;
import com.velvitra.stash.authentication.AuthenticationController;
import com.velvitra.stash.authentication.reset.ResetUnlockMethodActivity;
import com.velvitra.stash.login.LoginController;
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

    private Fragment shown() {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.layout_screen);
    }

    private void signIn(String password) {
        ((TextField) shown().getView().findViewById(R.id.passwordField)).setText(password);
        shown().getView().findViewById(R.id.loginButton).performClick();
    }

    @Test
    public void theAccountPasswordLeadsToSettingANewUnlockMethod() throws Exception {
        AccountScreens.startServer();
        Context context = RuntimeEnvironment.getApplication();
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("old.user@example.com", "secret123");
        FirebaseAuth.getInstance().signOut();
        AuthenticationController.getInstance().saveEmail(context, "old.user@example.com");
        AuthenticationController.getInstance().saveProvider(context, Provider.EMAIL);
        new LoginController(context).setLoginMethod(LoginController.LoginMethods.PIN);

        activity = Robolectric.buildActivity(ResetUnlockMethodActivity.class).setup().get();
        shown().getView().findViewById(R.id.emailBtn).performClick();
        waitFor(() -> shown() instanceof ResetUnlockEmailLoginFragment);

        signIn("secret123");
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivityForResult()) != null);
        assertEquals(SetupUnlockMethodActivity.class.getName(), started[0].intent.getComponent().getClassName());
        assertEquals(LoginController.LoginMethods.PIN, started[0].intent.getSerializableExtra("arg_unlock_method"));

        shadowOf(activity).receiveResult(started[0].intent, Activity.RESULT_OK, null);
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
