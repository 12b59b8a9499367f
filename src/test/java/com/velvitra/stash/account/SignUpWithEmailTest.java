package com.velvitra.stash.account;

import static com.velvitra.stash.account.AccountScreens.errorOf;
import static com.velvitra.stash.account.AccountScreens.shown;
import static com.velvitra.stash.account.AccountScreens.tap;
import static com.velvitra.stash.account.AccountScreens.type;
import static com.velvitra.stash.account.AccountScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;

import com.google.firebase.auth.FirebaseAuth;
import com.velvitra.stash.R;
import com.velvitra.stash.account.activity.SetupAccountActivity;
import com.velvitra.stash.authentication.AuthenticationController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import unnamed.EnterEmailFragment;
import unnamed.SignupFragment;

@RunWith(RobolectricTestRunner.class)
public class SignUpWithEmailTest {

    private SetupAccountActivity activity;

    @Before
    public void setUp() throws Exception {
        AccountScreens.startServer();
        Context context = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(SetupAccountActivity.class,
                SetupAccountActivity.Companion.createIntent(context, 3)).setup().get();
    }

    private void enterEmail(String email) {
        tap(activity, R.id.emailButton);
        assertTrue(shown(activity) instanceof EnterEmailFragment);
        type(activity, R.id.emailField, email);
        tap(activity, R.id.emailButton);
    }

    @Test
    public void newAccountIsCreatedRegisteredAndReturnedAsSignup() throws Exception {
        enterEmail("new.user@example.com");
        waitFor(() -> shown(activity) instanceof SignupFragment);
        type(activity, R.id.passwordField, "secret123");
        type(activity, R.id.passwordConfirmField, "secret123");
        tap(activity, R.id.createAccountButton);
        waitFor(activity::isFinishing);

        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(SetupFlow.SIGNUP, shadow.getResultIntent().getSerializableExtra("arg_setup_flow_type"));
        Context context = RuntimeEnvironment.getApplication();
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        assertEquals(uid, AuthenticationController.getInstance().getHash(context));
        assertNotNull(AuthenticationController.getInstance().getUid(context));
        assertEquals("new.user@example.com", AuthenticationController.getInstance().getEmail(context));
        assertNotNull(AuthenticationController.getInstance().getServerUid(context));
        // AuthAPI's sign-out at the end sends the address its verification mail.
        assertTrue(context.getSharedPreferences("firebase_auth_accounts", Context.MODE_PRIVATE)
                .getString("verification_emails", "").contains("new.user@example.com"));
    }

    @Test
    public void emptyEmailWeakAndMismatchedPasswordsShowTheirErrors() throws Exception {
        enterEmail("");
        assertEquals(activity.getString(R.string.enter_email_error), String.valueOf(errorOf(activity, R.id.emailField)));

        type(activity, R.id.emailField, "other@example.com");
        tap(activity, R.id.emailButton);
        waitFor(() -> shown(activity) instanceof SignupFragment);
        type(activity, R.id.passwordField, "abc");
        tap(activity, R.id.createAccountButton);
        assertEquals(activity.getString(R.string.password_min_10_characters_error),
                String.valueOf(errorOf(activity, R.id.passwordField)));

        type(activity, R.id.passwordField, "secret123");
        type(activity, R.id.passwordConfirmField, "secret124");
        tap(activity, R.id.createAccountButton);
        assertEquals(activity.getString(R.string.password_mismatch_error),
                String.valueOf(errorOf(activity, R.id.passwordConfirmField)));
        assertTrue(!activity.isFinishing());
    }
}
