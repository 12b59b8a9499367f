package com.velvitra.stash.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.velvitra.stash.R;
import com.velvitra.stash.authentication.forgot.ForgotPasswordActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.ResetLinkAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest {

    @Test
    public void resetLinkIsSentForTheMaskedEmailAndTheScreenCloses() {
        Context context = RuntimeEnvironment.getApplication();
        // Creates the account that the reset link is asked for.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("forgetful@example.com", "secret123");
        Activity login = Robolectric.setupActivity(Activity.class);
        // start() only queues the intent on the login activity; the test builds the screen from it
        // by hand.
        ForgotPasswordActivity.start(login, "forgetful@example.com");
        Intent next = shadowOf(login).getNextStartedActivity();
        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        TextView email = forgot.findViewById(R.id.emailTextView);
        // Here the first three of nine letters stay and six become stars: "forgetful" shows as
        // "for******".
        assertEquals("for******@example.com", email.getText().toString());
        forgot.findViewById(R.id.sendLinkButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The Firebase stand-in keeps the reset requests it was sent (the mail itself can't go out here).
        String resets = context.getSharedPreferences("firebase_auth_accounts", Context.MODE_PRIVATE)
                .getString("password_resets", "");
        assertTrue(resets, resets.contains("forgetful@example.com"));
        // The alert is looked up by the tag the screen shows it under.
        DialogFragment alert = (DialogFragment) forgot.getSupportFragmentManager().findFragmentByTag("alert_dialog_tag");
        assertTrue(alert instanceof ResetLinkAlertDialog);
        // Dismissing the alert is what closes the screen.
        alert.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(forgot.isFinishing());
    }
}
