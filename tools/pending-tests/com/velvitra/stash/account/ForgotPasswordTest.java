package com.velvitra.stash.account;

import static com.velvitra.stash.account.AccountScreens.shown;
import static com.velvitra.stash.account.AccountScreens.tap;
import static com.velvitra.stash.account.AccountScreens.type;
import static com.velvitra.stash.account.AccountScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.velvitra.stash.R;
import com.velvitra.stash.account.activity.SetupAccountActivity;
import com.velvitra.stash.authentication.forgot.ForgotPasswordActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.AccountAccessFragment;
import unnamed.CreateAccountReasonDialog;
import unnamed.ResetLinkAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest {

    @Before
    public void setUp() throws Exception {
        AccountScreens.startServer();
    }

    @Test
    public void forgotPasswordSendsTheResetLinkAndCloses() throws Exception {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("forgetful@example.com", "secret123");
        Context context = RuntimeEnvironment.getApplication();
        SetupAccountActivity activity = Robolectric.buildActivity(SetupAccountActivity.class,
                SetupAccountActivity.Companion.createIntent(context, 0)).setup().get();
        tap(activity, R.id.emailButton);
        type(activity, R.id.emailField, "forgetful@example.com");
        tap(activity, R.id.emailButton);
        waitFor(() -> shown(activity) instanceof AccountAccessFragment);
        tap(activity, R.id.forgotPasswordBtn);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ForgotPasswordActivity.class.getName(), next.getComponent().getClassName());
        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class, next).setup().get();
        TextView email = shown(forgot).getView().findViewById(R.id.emailTextView);
        assertEquals("for*******@example.com", email.getText().toString());
        tap(forgot, R.id.sendLinkButton);

        DialogFragment alert = (DialogFragment) forgot.getSupportFragmentManager().findFragmentByTag("alert_dialog_tag");
        assertTrue(alert instanceof ResetLinkAlertDialog);
        alert.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(forgot.isFinishing());
    }

    @Test
    public void whyAnAccountExplainsItself() {
        Context context = RuntimeEnvironment.getApplication();
        SetupAccountActivity activity = Robolectric.buildActivity(SetupAccountActivity.class,
                SetupAccountActivity.Companion.createIntent(context, 0)).setup().get();
        tap(activity, R.id.whyCreateAccount);
        CreateAccountReasonDialog dialog = (CreateAccountReasonDialog)
                activity.getSupportFragmentManager().findFragmentByTag("why_create_account_tag");
        TextView title = dialog.getView().findViewById(R.id.textDialogTitle);
        assertEquals(activity.getString(R.string.why_account_title), title.getText().toString());
    }
}
