package com.velvitra.stash.account;

import static com.velvitra.stash.account.AccountScreens.shown;
import static com.velvitra.stash.account.AccountScreens.tap;
import static com.velvitra.stash.account.AccountScreens.type;
import static com.velvitra.stash.account.AccountScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.velvitra.stash.R;
import com.velvitra.stash.account.activity.SetupAccountActivity;
import com.velvitra.stash.account.auth.google.GoogleLoginActivity;
import com.velvitra.stash.authentication.AuthenticationController;
import com.velvitra.stubserver.StashServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SocialSignInTest {

    private static final String EMAIL = "g.user@gmail.com";
    private Context context;

    @Before
    public void setUp() throws Exception {
        AccountScreens.startServer();
        context = RuntimeEnvironment.getApplication();
        // The device's Google account is what the sign-in screen offers to pick.
        shadowOf(AccountManager.get(context)).addAccount(new Account(EMAIL, "com.google"));
    }

    private SetupAccountActivity open() {
        return Robolectric.buildActivity(SetupAccountActivity.class,
                SetupAccountActivity.Companion.createIntent(context, 0)).setup().get();
    }

    /** Taps Google on the first screen and picks the device's account in the sign-in activity. */
    private void signInWithTheSdk(SetupAccountActivity activity) {
        // The Google button hands over to the Play services sign-in activity, started for a
        // result.
        tap(activity, R.id.googleButton);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SignInHubActivity.class.getName(), request.intent.getComponent().getClassName());
        Activity hub = Robolectric.buildActivity(SignInHubActivity.class, request.intent).setup().get();
        // The account buttons are the children of the first view in the content.
        ViewGroup list = (ViewGroup) ((ViewGroup) hub.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (child instanceof Button && EMAIL.contentEquals(((Button) child).getText())) {
                child.performClick();
            }
        }
        // Robolectric delivers no results, so the hub's code and data go back by hand.
        shadowOf(activity).receiveResult(request.intent, shadowOf(hub).getResultCode(), shadowOf(hub).getResultIntent());
    }

    @Test
    public void sdkSignInCreatesTheAccountAndTheWebLoginSignsInAgain() throws Exception {
        SetupAccountActivity first = open();
        signInWithTheSdk(first);
        waitFor(first::isFinishing);
        assertEquals(SetupFlow.SOCIAL_NETWORK, shadowOf(first).getResultIntent().getSerializableExtra("arg_setup_flow_type"));
        // Kept to show that the second sign-in reaches the same server account.
        String serverUid = AuthenticationController.getInstance().getServerUid(context);
        assertNotNull(serverUid);

        // The account is known to have Google now: the web login confirms it.
        SetupAccountActivity second = open();
        // The server now lists Google for this account, so the app goes on to the web login
        // instead of finishing.
        signInWithTheSdk(second);
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        // The array lets the lambda keep the intent, because each call takes it off the queue.
        waitFor(() -> (started[0] = shadowOf(second).getNextStartedActivityForResult()) != null);
        ShadowActivity.IntentForResult web = started[0];
        // Robolectric's keyguard answers an unlocked device's dismiss request on the app's null callback.
        shadowOf(context.getSystemService(KeyguardManager.class)).setKeyguardLocked(true);
        GoogleLoginActivity login = Robolectric.buildActivity(GoogleLoginActivity.class, web.intent).setup().get();
        // The token is issued before the page reports it, so the server can resolve it to the
        // address.
        StashServer.state().issueGoogleToken("web-token-1", EMAIL);
        WebView webView = login.findViewById(R.id.webView);
        // A page start that carries the token in its query is what ends the web login.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, "https://login-page.example/result.html?token=web-token-1", null);
        waitFor(login::isFinishing);
        Intent result = shadowOf(login).getResultIntent();
        assertEquals(EMAIL, result.getStringExtra("email"));
        shadowOf(second).receiveResult(web.intent, Activity.RESULT_OK, result);
        waitFor(second::isFinishing);
        assertEquals(SetupFlow.SOCIAL_NETWORK, shadowOf(second).getResultIntent().getSerializableExtra("arg_setup_flow_type"));
        // Same server uid: the second sign-in logged into the first account and made no new one.
        assertEquals(serverUid, AuthenticationController.getInstance().getServerUid(context));
    }

    @Test
    public void anEmailOfAGoogleAccountShowsTheProviderAlert() throws Exception {
        SetupAccountActivity first = open();
        signInWithTheSdk(first);
        // This first sign-in records the address as a Google account.
        waitFor(first::isFinishing);
        SetupAccountActivity activity = open();
        tap(activity, R.id.emailButton);
        type(activity, R.id.emailField, EMAIL);
        tap(activity, R.id.emailButton);
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("alert_dialog_tag") != null);
        DialogFragment alert = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("alert_dialog_tag");
        TextView message = ((AlertDialog) alert.getDialog()).findViewById(android.R.id.message);
        // The message names the provider the address is registered with.
        assertEquals(String.format(activity.getString(R.string.account_provider_alert_msg_social), "Google"),
                message.getText().toString());
    }

    @Test
    public void facebookSignInIsHandedToTheFacebookSdk() {
        SetupAccountActivity activity = open();
        tap(activity, R.id.facebookButton);
        Intent next = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The Facebook SDK runs its own sign-in screen; the test stops at its start.
        assertEquals("com.facebook.FacebookActivity", next.getComponent().getClassName());
    }
}
