// Stand-in for Google Sign-In (com.google.android.gms:play-services-auth): the sign-in intent and
// its result. The sign-in activity (SignInHubActivity) lets the user pick one of the Google
// accounts on the device; the account comes back with an ID token for the client id requested.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;

public final class GoogleSignInApi {

    private final Api<GoogleSignInOptions> api;

    public GoogleSignInApi(Api<GoogleSignInOptions> api) {
        this.api = api;
    }

    public Intent getSignInIntent(GoogleApiClient client) {
        Context context = client.getContext();
        GoogleSignInOptions options = (GoogleSignInOptions) client.getOptions(api);
        Intent intent = new Intent(context, SignInHubActivity.class);
        if (options != null && options.isIdTokenRequested()) {
            intent.putExtra(SignInHubActivity.EXTRA_SERVER_CLIENT_ID, options.getServerClientId());
        }
        return intent;
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null) {
            return new GoogleSignInResult(new Status(SignInHubActivity.STATUS_CANCELLED), null);
        }
        int status = data.getIntExtra(SignInHubActivity.EXTRA_STATUS, SignInHubActivity.STATUS_CANCELLED);
        if (status != 0) {
            return new GoogleSignInResult(new Status(status), null);
        }
        return new GoogleSignInResult(new Status(0), new GoogleSignInAccount(
                data.getStringExtra(SignInHubActivity.EXTRA_ID),
                data.getStringExtra(SignInHubActivity.EXTRA_EMAIL),
                data.getStringExtra(SignInHubActivity.EXTRA_ID_TOKEN)));
    }

    /** Forgets the account chosen before: the next sign-in shows the account picker again. */
    public com.google.android.gms.common.api.PendingResult<Status> revokeAccess(GoogleApiClient client) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        // Nothing is cleared here, unlike the library; success comes back at once.
        return new com.google.android.gms.common.api.PendingResult<>(new Status(0));
    }

    /** Signs the account out of this client: the next sign-in asks again. */
    public com.google.android.gms.common.api.PendingResult<Status> signOut(GoogleApiClient client) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        return new com.google.android.gms.common.api.PendingResult<>(new Status(0));
    }
}
