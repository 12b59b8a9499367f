/*
 * Runs a Google sign-in flow that ends in a Firebase credential sign-in, reporting each outcome to
 * the inherited listener. Credentials come from a saved bundle, the Google Sign-In SDK screen or a
 * web login activity, and both screens return through onAuthResult, distinguished by RequestCode.
 * A successful SDK sign-in stores the account's email, ID token and id, then fetches the email's
 * existing sign-in providers to choose between creating the Firebase session, repeating login in
 * the web activity or reporting a linked provider. The Google API client is built only when the
 * saved credentials are incomplete, and disconnectClient releases it on success or failure paths.
 */
package com.velvitra.stash.account.auth.google;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.GoogleAuthProvider;

import kotlin.collections.CollectionsKt;
import com.velvitra.stash.BaseFragment;
import com.velvitra.stash.R;
import com.velvitra.stash.account.auth.AuthAPI;
import com.velvitra.stash.account.auth.AuthError;
import com.velvitra.stash.account.auth.Provider;
import com.velvitra.stash.account.auth.Reason;
import com.velvitra.stash.authentication.AuthenticationController;

import java.util.List;

import unnamed.ActivityExtensionsKt;
import unnamed.AuthActivityResult;
import unnamed.AuthFlow;
import unnamed.DeviceConflictData;
import unnamed.Logger;

/**
 * Receives connection failures from the auto-managed Google API client because the constructor
 * registers this instance as its failure listener.
 */
public final class GoogleAuth extends AuthFlow implements GoogleApiClient.OnConnectionFailedListener {

    /**
     * Empty holder object; its private constructor allows only this single instance.
     */
    public static final Companion companion = new Companion();
    /**
     * Email of the account being signed in, taken from the credentials bundle or overwritten by a
     * successful SDK sign-in; the web login result is checked against it.
     */
    private String email;
    /**
     * Google ID token used to build the Firebase credential; a saved token takes precedence over
     * one returned by the web login.
     */
    private String token;
    private String userId;
    /**
     * Guards the single automatic retry after an internal SDK error; onStart resets it, so it must
     * be set after the retrying onStart call returns.
     */
    private boolean googleRetried;
    /**
     * Stays null when all three saved credentials are present or the fragment has no context,
     * which makes onStart choose the web login instead of the SDK.
     */
    private GoogleApiClient googleApiClient;

    public GoogleAuth(BaseFragment fragment, Reason authReason, Bundle credentials) {
        super(fragment, Provider.GOOGLE, authReason);

        // A null bundle leaves all three credentials null, so hasSavedCredentials is false and the
        // SDK client is built.
        this.email = credentials != null ? credentials.getString("userEmail") : null;
        this.token = credentials != null ? credentials.getString("userToken") : null;
        this.userId = credentials != null ? credentials.getString("userID") : null;
        if (!this.hasSavedCredentials()) {
            Context context = fragment.getContext();
            if (context != null && this.googleApiClient == null) {
                // Requests email, profile and an ID token for the client id stored in resources;
                // the ID token is what GoogleAuthProvider later turns into a Firebase credential.
                GoogleSignInOptions gso = (new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)).requestEmail().requestIdToken(context.getString(R.string.google_account_id)).requestProfile().build();
                // enableAutoManage ties the client's connection to the fragment's activity
                // lifecycle, which is why disconnectClient later calls stopAutoManage with that
                // same activity.
                GoogleApiClient.Builder builder = (new GoogleApiClient.Builder(context)).enableAutoManage(fragment.getActivity(), this).addApi(Auth.GOOGLE_SIGN_IN_API, gso).addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(Bundle bundle) {
                        GoogleApiClient client = GoogleAuth.this.googleApiClient;
                        if (client != null) {
                            client.isConnected();
                        }

                    }

                    @Override
                    public void onConnectionSuspended(int i) {
                    }
                });
                this.googleApiClient = builder.build();
            }

        }
    }

    @Override
    public void onStart() {
        // Each new start clears the retry flag, giving every fresh flow one retry for an internal
        // sign-in error.
        this.googleRetried = false;
        // Only account creation with a built client uses the SDK screen; every other reason, or a
        // missing client, goes to the web login activity.
        if (this.getReason() == Reason.CREATE_ACCOUNT && this.googleApiClient != null) {
            this.signIn();
        } else {
            this.startWebLoginActivity();
        }

    }

    @Override
    public void onAuthResult(AuthActivityResult result) {
        int resultCode = result.getResultCode();
        int requestCode = result.getRequestCode();
        Intent data = result.getData();
        // -1 is Activity.RESULT_OK; cancelled or failed activity results are ignored here and
        // produce no listener call.
        if (resultCode == -1) {
            if (requestCode == GoogleAuth.RequestCode.DEFAULT_SDK_LOGIN.getCode()) {
                // The SDK screen's result intent carries the sign-in outcome, which is either a
                // success with an account or a failure with a status.
                GoogleSignInResult signInResult = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                if (signInResult.isSuccess()) {
                    this.handleSignInResult(signInResult);
                    return;
                }

                this.handleSignInFailure(signInResult);
            } else if (requestCode == GoogleAuth.RequestCode.WEBVIEW_LOGIN.getCode()) {
                // The web login activity returns the chosen email and token as string extras; a
                // null intent leaves both null.
                String googleEmail = data != null ? data.getStringExtra("email") : null;
                String googleToken = data != null ? data.getStringExtra("token") : null;
                Context context = this.getFragment().getContext();
                if (context == null) {
                    AuthListener unknownListener = this.getListener();
                    if (unknownListener != null) {
                        unknownListener.onAuthError(AuthError.UNKNOWN);
                    }
                } else if (!TextUtils.equals(googleEmail, this.email) && !TextUtils.equals(googleEmail, AuthenticationController.Companion.getInstance().getEmail(context))) {
                    AuthListener mismatchListener = this.getListener();
                    if (mismatchListener != null) {
                        mismatchListener.onAuthError(AuthError.LOGIN_DOES_NOT_MATCH);
                    }
                } else if (this.getReason() == Reason.CREATE_ACCOUNT) {
                    // Account creation signs in to Firebase directly with the saved token if there
                    // is one, otherwise with the token the web login returned.
                    String credentialToken = this.token != null ? this.token : googleToken;
                    AuthCredential credential = GoogleAuthProvider.getCredential(credentialToken, null);
                    this.firebaseSignIn(credential);
                } else {
                    // For reasons other than account creation no Firebase sign-in happens here;
                    // the listener receives this flow through onAuthStarted.
                    AuthListener startedListener = this.getListener();
                    if (startedListener != null) {
                        startedListener.onAuthStarted(this);
                    }
                }
            }
        }

    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // Dismisses any progress shown, reports a connection error, then releases the client so
        // the auto-managed connection does not linger.
        AuthListener listener = this.getListener();
        if (listener != null) {
            listener.onDismissed();
        }

        listener = this.getListener();
        if (listener != null) {
            listener.onAuthError(AuthError.CONNECTION_ERROR);
        }

        this.disconnectClient();
    }

    /**
     * All three values must be present; any one missing means the SDK client is needed to obtain
     * fresh credentials.
     */
    private final boolean hasSavedCredentials() {
        return this.email != null && this.token != null && this.userId != null;
    }

    /**
     * Revokes any earlier grant before connecting, so the SDK sign-in screen opens instead of
     * silently reusing a previous account.
     */
    private final void signIn() {
        this.revokeSignIn();
        if (this.googleApiClient != null) {
            GoogleApiClient client = this.googleApiClient;
            if (client != null) {
                client.connect();
            }
        }

        // Started from the fragment with DEFAULT_SDK_LOGIN so that onAuthResult can route the
        // returned intent to the SDK result parser.
        this.getFragment().startActivityForResult(Auth.GoogleSignInApi.getSignInIntent(this.googleApiClient), GoogleAuth.RequestCode.DEFAULT_SDK_LOGIN.getCode());
    }

    private final void handleSignInResult(GoogleSignInResult result) {
        GoogleSignInAccount googleAccount;
        // The account's values replace any saved credentials; if the result carries no account,
        // the earlier values remain.
        if ((googleAccount = result.getSignInAccount()) != null) {
            this.email = googleAccount.getEmail();
            this.token = googleAccount.getIdToken();
            this.userId = googleAccount.getId();
        }

        // The client is released before the provider lookup because the rest of the flow no longer
        // needs the Google API client.
        this.disconnectClient();
        String checkedEmail = this.email;
        if (checkedEmail == null) {
            // A missing email stops the flow with an exception, since the provider lookup needs an
            // address.
            throw new IllegalStateException("EMAIL NÃO PODE SER VAZIO, CARAJO!!!");
        }

        this.checkAccountProviders(checkedEmail);
    }

    /**
     * Status code 8 with no retry used yet restarts the flow once; a second failure, or any other
     * status, is reported as a connection error.
     */
    private final void handleSignInFailure(GoogleSignInResult result) {
        Status status = result.getStatus();
        // Status code 8 is an internal error; the sign-in is retried once.
        if (status.getStatusCode() == 8 && !this.googleRetried) {
            // onStart clears googleRetried, so the flag is set to true only after it returns;
            // reversing these two lines would allow endless retries.
            this.onStart();
            this.googleRetried = true;
        } else {
            AuthListener listener = this.getListener();
            if (listener != null) {
                listener.onAuthError(AuthError.CONNECTION_ERROR);
            }

        }
    }

    /**
     * Nothing is launched when the activity is missing or no longer active, and then no result
     * ever reaches onAuthResult.
     */
    private final void startWebLoginActivity() {
        FragmentActivity activity = this.getFragment().getActivity();
        if (activity != null) {
            if (ActivityExtensionsKt.isActivityActive(activity)) {
                // Started from the activity rather than the fragment, under WEBVIEW_LOGIN, so the
                // result is matched in the web branch of onAuthResult.
                activity.startActivityForResult(GoogleLoginActivity.Companion.createIntent(activity), GoogleAuth.RequestCode.WEBVIEW_LOGIN.getCode());
            }
        }

    }

    private final void checkAccountProviders(final String email) {
        AuthListener listener = this.getListener();
        if (listener != null) {
            // The listener is told onCancelled before the asynchronous provider lookup begins.
            listener.onCancelled();
        }

        this.getAuthApi().fetchSignInProviders(email, new AuthAPI.ProvidersListener() {
            @Override
            public void onProvidersFetched(List<? extends Provider> providerList) {
                // No providers means the email has no account yet, so the stored SDK token is
                // exchanged for a Firebase session directly.
                if (providerList.isEmpty()) {
                    AuthCredential credential = GoogleAuthProvider.getCredential(GoogleAuth.this.token, null);
                    GoogleAuth.this.firebaseSignIn(credential);
                } else {
                    AuthListener providerListener;
                    // If Google is already a provider for this email, login is repeated through
                    // the web activity, whose result then goes through the email match check.
                    if (providerList.contains(GoogleAuth.this.getProvider())) {
                        providerListener = GoogleAuth.this.getListener();
                        if (providerListener != null) {
                            providerListener.onDismissed();
                        }

                        GoogleAuth.this.startWebLoginActivity();
                    } else {
                        providerListener = GoogleAuth.this.getListener();
                        if (providerListener != null) {
                            providerListener.onDismissed();
                        }

                        providerListener = GoogleAuth.this.getListener();
                        if (providerListener != null) {
                            // The email belongs to an account with other providers, so the
                            // listener gets the email with the first listed provider to link
                            // against.
                            providerListener.onProviderLinked(email, CollectionsKt.first(providerList));
                        }
                    }

                }
            }

            @Override
            public void onError(AuthAPI.FirebaseError error) {
                AuthListener errorListener = GoogleAuth.this.getListener();
                if (errorListener != null) {
                    errorListener.onDismissed();
                }

                AuthError authError;
                // Only network errors map to CONNECTION_ERROR; every other lookup error becomes
                // UNKNOWN.
                switch(error) {
                    case NETWORK_ERROR:
                        authError = AuthError.CONNECTION_ERROR;
                        break;
                    default:
                        authError = AuthError.UNKNOWN;
                }

                errorListener = GoogleAuth.this.getListener();
                if (errorListener != null) {
                    errorListener.onAuthError(authError);
                }

            }
        });
    }

    /**
     * Signs in to Firebase with the credential, then passes it with the stored user id to the
     * inherited four-argument signIn, whose callbacks end the flow.
     */
    private final void firebaseSignIn(final AuthCredential credential) {
        this.getAuthApi().signInWithCredentialResult(credential, new AuthAPI.CompletionListener() {
            @Override
            public void onSuccess() {
                Context context = GoogleAuth.this.getFragment().getContext();
                if (context != null) {

                    AuthAPI.AuthFlowListener listener = new AuthAPI.AuthFlowListener() {
                        @Override
                        public void onSuccess() {
                            AuthListener authListener = GoogleAuth.this.getListener();
                            if (authListener != null) {
                                authListener.onDismissed();
                            }

                            // On success the Google client is released before the listener
                            // receives this flow through onAuthStarted.
                            GoogleAuth.this.disconnectClient();
                            authListener = GoogleAuth.this.getListener();
                            if (authListener != null) {
                                authListener.onAuthStarted(GoogleAuth.this);
                            }

                        }

                        @Override
                        public void onDismiss() {
                            Logger.logError("GoogleAuth", "Server Register error");
                            AuthListener authListener = GoogleAuth.this.getListener();
                            if (authListener != null) {
                                authListener.onDismissed();
                            }

                            authListener = GoogleAuth.this.getListener();
                            if (authListener != null) {
                                authListener.onAuthError(AuthError.UNKNOWN);
                            }
                        }

                        @Override
                        public void onActionRequired(DeviceConflictData data) {
                            AuthListener authListener = GoogleAuth.this.getListener();
                            if (authListener != null) {
                                authListener.onDismissed();
                            }

                            authListener = GoogleAuth.this.getListener();
                            if (authListener != null) {
                                // A device conflict is handed to onAuthSuccess with the conflict
                                // data after the progress is dismissed.
                                authListener.onAuthSuccess(data);
                            }

                        }
                    };
                    GoogleAuth.this.signIn(context, GoogleAuth.this.userId, credential, listener);
                } else {
                    AuthListener authListener = GoogleAuth.this.getListener();
                    if (authListener != null) {
                        authListener.onDismissed();
                    }

                    Logger.logError("GoogleAuth", "Server Register error");
                    authListener = GoogleAuth.this.getListener();
                    if (authListener != null) {
                        authListener.onAuthError(AuthError.UNKNOWN);
                    }
                }

            }

            @Override
            public void onError(AuthAPI.FirebaseError error) {
                AuthListener authListener = GoogleAuth.this.getListener();
                if (authListener != null) {
                    authListener.onDismissed();
                }

                GoogleAuth.this.disconnectClient();
                AuthError authError;
                // A rejected credential is reported as PASSWORD_DOES_NOT_MATCH, network problems
                // as CONNECTION_ERROR and everything else as UNKNOWN.
                switch(error) {
                    case WRONG_CREDENTIAL:
                        authError = AuthError.PASSWORD_DOES_NOT_MATCH;
                        break;
                    case NETWORK_ERROR:
                        authError = AuthError.CONNECTION_ERROR;
                        break;
                    default:
                        authError = AuthError.UNKNOWN;
                }

                authListener = GoogleAuth.this.getListener();
                if (authListener != null) {
                    authListener.onAuthError(authError);
                }

            }
        });
    }

    /**
     * Any exception from revoking, such as one raised for a client that is null or not connected,
     * is printed and swallowed so signIn still connects and opens the sign-in screen.
     */
    private final void revokeSignIn() {
        try {
            Auth.GoogleSignInApi.revokeAccess(this.googleApiClient);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Public so owners of this flow can also release the client; it does nothing when the fragment
     * has no activity, because stopAutoManage needs the activity passed to enableAutoManage.
     */
    public final void disconnectClient() {
        FragmentActivity activity = this.getFragment().getActivity();
        if (activity != null) {
            try {
                GoogleApiClient client = this.googleApiClient;
                if (client != null) {
                    // Auto-management is stopped before disconnecting so the lifecycle hook does
                    // not reconnect the client.
                    client.stopAutoManage(activity);
                }

                GoogleApiClient currentClient = this.googleApiClient;
                if (currentClient != null) {
                    currentClient.disconnect();
                }
            } catch (Exception e) {
                // Failures while releasing are logged only, so a caller finishing a flow never
                // sees them.
                Logger.logError(this.getClass().getName(), e.getMessage());
            }
        }

    }

    public static final class Companion {
        private Companion() {
        }
    }

    /**
     * Request codes for the two login activities; onAuthResult compares the returned code against
     * them to choose which result format to parse.
     */
    public static enum RequestCode {
        DEFAULT_SDK_LOGIN(10001),
        WEBVIEW_LOGIN(10002);

        private final int code;

        private RequestCode(int code) {
            this.code = code;
        }

        public final int getCode() {
            return this.code;
        }
    }
}
