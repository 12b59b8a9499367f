// Stand-in for Google Sign-In (com.google.android.gms:play-services-auth): the account picker.
// It lists the Google accounts of the device (AccountManager, type "com.google"); the picked one
// comes back with its id and an ID token (a JWT naming the account, for the client id asked).
package com.google.android.gms.auth.api.signin.internal;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SignInHubActivity extends Activity {

    public static final String EXTRA_SERVER_CLIENT_ID = "googleSignInServerClientId";
    public static final String EXTRA_STATUS = "googleSignInStatus";
    public static final String EXTRA_ID = "googleSignInAccountId";
    public static final String EXTRA_EMAIL = "googleSignInAccountEmail";
    public static final String EXTRA_ID_TOKEN = "googleSignInIdToken";
    /** GoogleSignInStatusCodes.SIGN_IN_CANCELLED */
    public static final int STATUS_CANCELLED = 12501;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (24 * getResources().getDisplayMetrics().density);
        list.setPadding(padding, padding, padding, padding);
        TextView title = new TextView(this);
        title.setTextSize(20);
        Account[] accounts = AccountManager.get(this).getAccountsByType("com.google");
        title.setText(accounts.length == 0 ? "No Google account on this device" : "Choose an account");
        list.addView(title);
        for (final Account account : accounts) {
            Button button = new Button(this);
            button.setText(account.name);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    choose(account.name);
                }
            });
            list.addView(button);
        }
        Button cancel = new Button(this);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED, new Intent().putExtra(EXTRA_STATUS, STATUS_CANCELLED));
                finish();
            }
        });
        list.addView(cancel);
        setContentView(list);
    }

    private void choose(String email) {
        String id = accountId(email);
        Intent result = new Intent()
                .putExtra(EXTRA_STATUS, 0)
                .putExtra(EXTRA_ID, id)
                .putExtra(EXTRA_EMAIL, email);
        String clientId = getIntent().getStringExtra(EXTRA_SERVER_CLIENT_ID);
        if (clientId != null) {
            result.putExtra(EXTRA_ID_TOKEN, idToken(clientId, id, email));
        }
        setResult(RESULT_OK, result);
        finish();
    }

    /** A stable numeric id per email, as Google's account ids are. */
    private static String accountId(String email) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(email.getBytes(StandardCharsets.UTF_8));
            // The digest is read as non-negative and taken mod 10^21, so at most 21 digits. Google
            // assigns real ids; they are not derived from the email.
            return new BigInteger(1, digest).mod(BigInteger.TEN.pow(21)).toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String idToken(String clientId, String id, String email) {
        try {
            // Unsigned here (alg none, empty signature); Google's ID tokens are RS256-signed, so a
            // server that checks signatures rejects these.
            JSONObject header = new JSONObject().put("alg", "none").put("typ", "JWT");
            long now = System.currentTimeMillis() / 1000;
            JSONObject claims = new JSONObject()
                    .put("iss", "accounts.google.com")
                    .put("aud", clientId)
                    .put("sub", id)
                    .put("email", email)
                    .put("email_verified", true)
                    .put("iat", now)
                    .put("exp", now + 3600);
            return encode(header) + "." + encode(claims) + ".";
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String encode(JSONObject json) {
        return Base64.encodeToString(json.toString().getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
