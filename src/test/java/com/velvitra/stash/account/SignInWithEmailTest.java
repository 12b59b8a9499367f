package com.velvitra.stash.account;

import static com.velvitra.stash.account.AccountScreens.shown;
import static com.velvitra.stash.account.AccountScreens.tap;
import static com.velvitra.stash.account.AccountScreens.type;
import static com.velvitra.stash.account.AccountScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.velvitra.stash.R;
import com.velvitra.stash.account.activity.SetupAccountActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import unnamed.AccountAccessFragment;
import unnamed.DeviceConflictFragment;

@RunWith(RobolectricTestRunner.class)
public class SignInWithEmailTest {

    /**
     * The same address is created in setUp, so the email step finds an existing account.
     */
    private static final String EMAIL = "old.user@example.com";

    @Before
    public void setUp() throws Exception {
        AccountScreens.startServer();
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(EMAIL, "secret123");
        FirebaseAuth.getInstance().signOut();
    }

    private SetupAccountActivity openPasswordScreen() {
        Context context = RuntimeEnvironment.getApplication();
        SetupAccountActivity activity = Robolectric.buildActivity(SetupAccountActivity.class,
                SetupAccountActivity.Companion.createIntent(context, 0)).setup().get();
        tap(activity, R.id.emailButton);
        type(activity, R.id.emailField, EMAIL);
        // The first tap opens the email entry; the second submits the typed address.
        tap(activity, R.id.emailButton);
        return activity;
    }

    private void logIn(SetupAccountActivity activity, String password) throws Exception {
        // The password screen appears only after the server answers the email check.
        waitFor(() -> shown(activity) instanceof AccountAccessFragment);
        type(activity, R.id.passwordField, password);
        tap(activity, R.id.accessAccountBtn);
    }

    @Test
    public void wrongPasswordIsRefusedAndTheRightOneLogsIn() throws Exception {
        SetupAccountActivity activity = openPasswordScreen();
        logIn(activity, "wrong-pass");
        // The refusal comes back from the server on another thread, so the test waits for the
        // alert.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("alert_dialog_tag") != null);
        DialogFragment alert = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("alert_dialog_tag");
        TextView message = ((AlertDialog) alert.getDialog()).findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.setup_account_error_wrong_password_msg), message.getText().toString());
        // Dismissed so the next login runs on the same screen without the alert.
        alert.dismiss();

        logIn(activity, "secret123");
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(SetupFlow.LOGIN, shadowOf(activity).getResultIntent().getSerializableExtra("arg_setup_flow_type"));
    }

    @Test
    public void signInFromASecondDeviceAsksToMoveTheAccount() throws Exception {
        // The model is the name of the device the account signs in from; a second model makes a
        // second device.
        ShadowBuild.setModel("Old Tablet");
        SetupAccountActivity first = openPasswordScreen();
        logIn(first, "secret123");
        waitFor(first::isFinishing);

        ShadowBuild.setModel("New Phone");
        SetupAccountActivity second = openPasswordScreen();
        logIn(second, "secret123");
        waitFor(() -> shown(second) instanceof DeviceConflictFragment);
        TextView deviceName = shown(second).getView().findViewById(R.id.deviceName);
        // Only the end of the label is checked against the first device's model.
        assertTrue(deviceName.getText().toString().endsWith("Old Tablet"));

        // Confirming moves the account to this device and ends the setup as a login.
        tap(second, R.id.confirmBtn);
        waitFor(second::isFinishing);
        assertEquals(SetupFlow.LOGIN, shadowOf(second).getResultIntent().getSerializableExtra("arg_setup_flow_type"));
    }
}
