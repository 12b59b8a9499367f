// Stand-in for the Dropbox SDK's Android sign-in (com.dropbox.core.android.AuthActivity): holds the
// result of the last sign-in, as the real activity does once the OAuth2 redirect returns.
package com.dropbox.core.android;

import android.content.Intent;

public class AuthActivity {
    public static final String EXTRA_ACCESS_TOKEN = "ACCESS_TOKEN";
    public static final String EXTRA_ACCESS_SECRET = "ACCESS_SECRET";
    public static final String EXTRA_UID = "UID";

    public static Intent result = null;
}
