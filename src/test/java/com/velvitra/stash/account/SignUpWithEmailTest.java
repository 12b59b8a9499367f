package com.velvitra.stash.account;

import static com.velvitra.stash.account.AccountScreens.errorOf;
import static com.velvitra.stash.account.AccountScreens.shown;
import static com.velvitra.stash.account.AccountScreens.tap;
import static com.velvitra.stash.account.AccountScreens.type;
import static com.velvitra.stash.account.AccountScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.velvitra.stash.R;
import com.velvitra.stash.account.activity.SetupAccountActivity;
import com.velvitra.stash.authentication.AuthenticationController;
import com.velvitra.stash.gallery.GalleryActivity;
import com.velvitra.stash.gallery.core.GalleryAdapter;
import com.velvitra.stash.premium.activity.trial.WelcomeGiftActivity;
import com.velvitra.stubserver.StashServer;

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
        // A fresh setup screen for every test, created after the server is up.
        activity = Robolectric.buildActivity(SetupAccountActivity.class,
                SetupAccountActivity.Companion.createIntent(context, 3)).setup().get();
    }

    private void enterEmail(String email) {
        tap(activity, R.id.emailButton);
        // The first tap must have opened the email entry; the second tap, after typing, submits
        // it.
        assertTrue(shown(activity) instanceof EnterEmailFragment);
        type(activity, R.id.emailField, email);
        tap(activity, R.id.emailButton);
    }

    private void signUp(String email) throws Exception {
        enterEmail(email);
        // An address the server doesn't know leads to the sign-up screen once the server replies.
        waitFor(() -> shown(activity) instanceof SignupFragment);
        type(activity, R.id.passwordField, "secret123");
        // Both fields hold the same password, so only the account creation itself can fail here.
        type(activity, R.id.passwordConfirmField, "secret123");
        tap(activity, R.id.createAccountButton);
        // The screen finishes once the account is created and registered.
        waitFor(activity::isFinishing);
    }

    @Test
    public void newAccountIsCreatedRegisteredAndReturnedAsSignup() throws Exception {
        signUp("new.user@example.com");

        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(SetupFlow.SIGNUP, shadow.getResultIntent().getSerializableExtra("arg_setup_flow_type"));
        Context context = RuntimeEnvironment.getApplication();
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // The stored hash is the Firebase uid of the new user.
        assertEquals(uid, AuthenticationController.getInstance().getHash(context));
        assertNotNull(AuthenticationController.getInstance().getUid(context));
        assertEquals("new.user@example.com", AuthenticationController.getInstance().getEmail(context));
        // A server uid shows that the account was registered with the server too.
        assertNotNull(AuthenticationController.getInstance().getServerUid(context));
        // AuthAPI's sign-out at the end sends the address its verification mail.
        assertTrue(context.getSharedPreferences("firebase_auth_accounts", Context.MODE_PRIVATE)
                .getString("verification_emails", "").contains("new.user@example.com"));
    }

    @Test
    public void theSignUpStartsATrialTheServerGrantsWhoseWelcomeGiftShowsOnceOnTheGallery() throws Exception {
        // The trial plan must exist and be open to new users before the sign-up asks for it.
        StashServer.state().addPlan("stash_premium_trial", 3, 1, 2, 7, 0);
        StashServer.state().allowTrialToNewUsers();
        signUp("trial.user@example.com");

        // The onboarding ends the first access and opens the gallery next: the gift comes first.
        AuthenticationController.getInstance().clearFirstAccess(RuntimeEnvironment.getApplication());
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The gift is the first activity the gallery starts.
        assertEquals(WelcomeGiftActivity.class.getName(), shadowOf(gallery).getNextStartedActivity().getComponent().getClassName());

        // The next start shows no gift; the More tab shows the trial.
        Intent more = new Intent().putExtra(GalleryActivity.EXTRA_GALLERY_FRAGMENT, GalleryAdapter.DATA.MORE_SETTINGS);
        GalleryActivity next = Robolectric.buildActivity(GalleryActivity.class, more).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Nothing is started: the gift was marked shown on the first start.
        assertNull(shadowOf(next).getNextStartedActivity());
        View status = next.findViewById(R.id.morePremiumStatus);
        assertEquals(next.getString(R.string.more_trial_title), ((TextView) status.findViewById(R.id.title)).getText().toString());
        assertEquals("7 days left", ((TextView) status.findViewById(R.id.count)).getText().toString());
    }

    @Test
    public void emptyEmailWeakAndMismatchedPasswordsShowTheirErrors() throws Exception {
        // The empty address is refused without waiting for the server, so the error is checked at
        // once.
        enterEmail("");
        assertEquals(activity.getString(R.string.enter_email_error), String.valueOf(errorOf(activity, R.id.emailField)));

        type(activity, R.id.emailField, "other@example.com");
        tap(activity, R.id.emailButton);
        waitFor(() -> shown(activity) instanceof SignupFragment);
        type(activity, R.id.passwordField, "abc");
        // Refused before the confirmation field is even filled.
        tap(activity, R.id.createAccountButton);
        assertEquals(activity.getString(R.string.password_min_10_characters_error),
                String.valueOf(errorOf(activity, R.id.passwordField)));

        type(activity, R.id.passwordField, "secret123");
        // Only the last character differs, so the mismatch check compares the whole text.
        type(activity, R.id.passwordConfirmField, "secret124");
        tap(activity, R.id.createAccountButton);
        assertEquals(activity.getString(R.string.password_mismatch_error),
                String.valueOf(errorOf(activity, R.id.passwordConfirmField)));
        // Each error keeps the screen open.
        assertTrue(!activity.isFinishing());
    }
}
