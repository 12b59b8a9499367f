// Stand-in for the Dropbox SDK's Android sign-in (com.dropbox.core.android.Auth, not in the served
// dropbox-core-sdk jar): starts Dropbox's OAuth2 page in the browser for the app key; the token
// comes back through AuthActivity.result, as with the real SDK.
package com.dropbox.core.android;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class Auth {
    public static void startOAuth2Authentication(Context context, String appKey) {
        AuthActivity.result = null;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.dropbox.com/oauth2/authorize")
                .buildUpon()
                .appendQueryParameter("client_id", appKey)
                .appendQueryParameter("response_type", "token")
                .appendQueryParameter("redirect_uri", "db-" + appKey + "://1/connect")
                .build());
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static String getOAuth2Token() {
        Intent data = AuthActivity.result;
        if (data == null) {
            return null;
        }
        String token = data.getStringExtra(AuthActivity.EXTRA_ACCESS_TOKEN);
        String secret = data.getStringExtra(AuthActivity.EXTRA_ACCESS_SECRET);
        String uid = data.getStringExtra(AuthActivity.EXTRA_UID);
        if (token != null && !token.equals("") && secret != null && !secret.equals("") && uid != null && !uid.equals("")) {
            return secret;
        }
        return null;
    }
}
