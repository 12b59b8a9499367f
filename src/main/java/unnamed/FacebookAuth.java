/*
 * Runs Facebook login through a LoginButton, turns the resulting access token into a backend
 * sign-in and reports results to the AuthFlow listener. The constructor clears any Facebook
 * session and wires the button to a CallbackManager. onStart clicks the button, and onAuthResult
 * must forward the activity result into that manager so the SDK calls onSuccess, onCancel or
 * onError. For Reason.CREATE_ACCOUNT, onSuccess fetches the profile and checks which providers
 * already hold the e-mail, then signs in with the Facebook credential and creates the app account
 * with the profile extras. Other reasons only sign in and compare the user id with the stored
 * hash. Nearly every ending path logs out of Facebook again.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.velvitra.stash.BaseFragment;
import com.velvitra.stash.account.auth.AuthAPI;
import com.velvitra.stash.account.auth.AuthError;
import com.velvitra.stash.account.auth.Provider;
import com.velvitra.stash.account.auth.Reason;
import com.velvitra.stash.authentication.AuthenticationController;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;

import org.json.JSONObject;

public final class FacebookAuth extends AuthFlow implements FacebookCallback<LoginResult> {
    public static final Companion Companion = new Companion();
    /**
     * Created once per instance and shared by the button registration and onAuthResult; a result
     * fed to any other manager would never reach this callback.
     */
    private final CallbackManager callbackManager;
    /**
     * Counts null profile responses on this instance; requestUserInfo reads it to cap retries.
     */
    private int graphRetries;
    /**
     * A weak reference, so the button can be collected. Once it is gone, the constructor skips the
     * wiring and onStart does nothing.
     */
    private final WeakReference<LoginButton> loginButtonRef;

    public FacebookAuth(BaseFragment fragment, WeakReference<LoginButton> loginBtn, Reason authReason) {
        super(fragment, Provider.FACEBOOK, authReason);
        this.loginButtonRef = loginBtn;
        CallbackManager create = CallbackManager.Factory.create();
        this.callbackManager = create;
        // Clears any current Facebook session so the login that follows obtains a new token.
        LoginManager.getInstance().logOut();
        LoginButton loginButton = (LoginButton) this.loginButtonRef.get();
        if (loginButton != null) {
            loginButton.setFragment((Fragment) fragment);
            // Only the email read permission is asked for; the CREATE_ACCOUNT path stops with
            // MISSING_PERMISSIONS if the user declines it.
            loginButton.setReadPermissions("email");
            loginButton.setLoginBehavior(getLoginBehavior());
            loginButton.registerCallback(this.callbackManager, (FacebookCallback) this);
        }
    }

    /**
     * CREATE_ACCOUNT uses the native app with web fallback, and RESET_UNLOCK_RESET forces the web
     * view. Any other Reason throws NoWhenBranchMatchedException, and because the constructor
     * calls this while wiring a live button, construction fails for such reasons.
     */
    private final LoginBehavior getLoginBehavior() {
        switch (getReason()) {
            case CREATE_ACCOUNT:
                return LoginBehavior.NATIVE_WITH_FALLBACK;
            case RESET_UNLOCK_RESET:
                return LoginBehavior.WEB_VIEW_ONLY;
            default:
                throw new NoWhenBranchMatchedException();
        }
    }

    @Override
    public void onStart() {
        LoginButton loginButton = (LoginButton) this.loginButtonRef.get();
        if (loginButton != null) {
            loginButton.performClick();
        }
    }

    @Override
    public void onAuthResult(AuthActivityResult result) {
        // Passes request code, result code and data unchanged; without this call the SDK never
        // delivers the login outcome to this class.
        this.callbackManager.onActivityResult(result.getRequestCode(), result.getResultCode(), result.getData());
    }

    @Override
    public void onSuccess(LoginResult loginResult) {
        AccessToken accessToken;
        String tokenString = null;
        // Account creation needs profile data, so it goes through requestUserInfo instead of
        // signing in directly.
        if (getReason() == Reason.CREATE_ACCOUNT) {
            Collection declinedPermissions = (loginResult == null || (accessToken = loginResult.getAccessToken()) == null) ? null : accessToken.getDeclinedPermissions();
            Collection collection = declinedPermissions;
            // A null or empty declined set counts as nothing declined. Declining only
            // user_birthday still proceeds, but declining email stops here without onDismissed or
            // a Facebook logout.
            boolean noneDeclined = collection == null || collection.isEmpty();
            if (!noneDeclined) {
                if (declinedPermissions.contains("email")) {
                    AuthListener listener = getListener();
                    if (listener != null) {
                        listener.onAuthError(AuthError.MISSING_PERMISSIONS);
                    }
                    return;
                }
            }
            requestUserInfo(loginResult);
            return;
        }
        // Other reasons need just the token string. If the result or token is missing, the
        // listener gets onDismissed then UNKNOWN, and the session is cleared.
        if (loginResult != null) {
            accessToken = loginResult.getAccessToken();
            if (accessToken != null) {
                tokenString = accessToken.getToken();
            }
        }
        if (tokenString != null) {
            AuthCredential credential = FacebookAuthProvider.getCredential(tokenString);
            signInWithFacebookCredential(credential);
            return;
        }
        AuthListener listener2 = getListener();
        if (listener2 != null) {
            listener2.onDismissed();
        }
        listener2 = getListener();
        if (listener2 != null) {
            listener2.onAuthError(AuthError.UNKNOWN);
        }
        LoginManager.getInstance().logOut();
    }

    /**
     * A user cancel sends nothing to the listener and keeps the Facebook session.
     */
    @Override
    public void onCancel() {
    }

    /**
     * Every SDK error is reported as CONNECTION_ERROR, whatever its cause.
     */
    @Override
    public void onError(FacebookException error) {
        AuthListener listener = getListener();
        if (listener != null) {
            listener.onAuthError(AuthError.CONNECTION_ERROR);
        }
        LoginManager.getInstance().logOut();
    }

    private final void requestUserInfo(final LoginResult loginResult) {
        // Issues a Graph "me" request with the token from the login result; the callback runs
        // asynchronously and may call this method again to retry.
        GraphRequest request = GraphRequest.newMeRequest(loginResult != null ? loginResult.getAccessToken() : null, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                if (object == null) {
                    // Retries the profile request up to three times before giving up.
                    FacebookAuth.this.graphRetries = FacebookAuth.this.graphRetries + 1;
                    // The counter starts at 0, so null responses 1, 2 and 3 each retry; the fourth
                    // makes it 4, which exceeds 3 and ends with CONNECTION_ERROR and a logout.
                    if (FacebookAuth.this.graphRetries > 3) {
                        AuthListener listener = FacebookAuth.this.getListener();
                        if (listener != null) {
                            listener.onAuthError(AuthError.CONNECTION_ERROR);
                        }
                        LoginManager.getInstance().logOut();
                    } else {
                        FacebookAuth.this.requestUserInfo(loginResult);
                    }
                    return;
                }
                // Missing fields default to an empty string, so userInfo always holds the three
                // pairs, possibly with empty values.
                String gender = object.optString("gender", "");
                String email = object.optString("email", "");
                String birthday = object.optString("birthday", "");
                String facebookToken = null;
                AccessToken accessToken;
                String userId;
                if (loginResult != null && (accessToken = loginResult.getAccessToken()) != null) {
                    userId = accessToken.getUserId();
                } else {
                    userId = null;
                }
                List<Pair<String, String>> userInfo = new ArrayList<>();
                userInfo.add(new Pair<>("USER_KEY_GENDER", gender));
                userInfo.add(new Pair<>("USER_KEY_EMAIL", email));
                userInfo.add(new Pair<>("USER_KEY_BIRTHDAY", birthday));
                if (loginResult != null) {
                    AccessToken loginAccessToken = loginResult.getAccessToken();
                    if (loginAccessToken != null) {
                        facebookToken = loginAccessToken.getToken();
                    }
                }
                // Both the token and the user id are required. With an empty e-mail there is no
                // address to look up, so the provider check is skipped and sign-in goes ahead
                // directly.
                if (facebookToken != null && userId != null) {
                    AuthCredential credential = FacebookAuthProvider.getCredential(facebookToken);
                    if (TextUtils.isEmpty((CharSequence) email)) {
                        FacebookAuth.this.signInWithCredential(userId, credential, userInfo);
                    } else {
                        FacebookAuth.this.checkProvidersAndSignIn(email, userId, credential, userInfo);
                    }
                } else {
                    AuthListener listener = FacebookAuth.this.getListener();
                    if (listener != null) {
                        listener.onAuthError(AuthError.UNKNOWN);
                    }
                    LoginManager.getInstance().logOut();
                }
            }
        });
        // The callback reads exactly these three fields, so the field list must be set before
        // executeAsync sends the request.
        Bundle bundle = new Bundle();
        bundle.putString("fields", "gender,birthday,email");
        request.setParameters(bundle);
        request.executeAsync();
    }

    /**
     * On success moves straight to createAccountWithCredential, which emits the closing
     * onDismissed. On failure ACCOUNT_ALREADY_EXIST maps to LOGIN_DOES_NOT_MATCH, NETWORK_ERROR to
     * CONNECTION_ERROR, and anything else to UNKNOWN, followed by a logout.
     */
    private final void signInWithCredential(final String userId, final AuthCredential credential, final List<Pair<String, String>> userInfo) {
        AuthListener listener = getListener();
        if (listener != null) {
            listener.onCancelled();
        }
        getAuthApi().signInWithCredentialResult(credential, new AuthAPI.CompletionListener() {
            @Override
            public void onSuccess() {
                FacebookAuth.this.createAccountWithCredential(userId, credential, userInfo);
            }

            @Override
            public void onError(AuthAPI.FirebaseError error) {
                AuthListener listener = FacebookAuth.this.getListener();
                if (listener != null) {
                    listener.onDismissed();
                }
                AuthError authError;
                switch (error) {
                    case ACCOUNT_ALREADY_EXIST:
                        authError = AuthError.LOGIN_DOES_NOT_MATCH;
                        break;
                    case NETWORK_ERROR:
                        authError = AuthError.CONNECTION_ERROR;
                        break;
                    default:
                        authError = AuthError.UNKNOWN;
                        break;
                }
                AuthListener listener2 = FacebookAuth.this.getListener();
                if (listener2 != null) {
                    listener2.onAuthError(authError);
                }
                LoginManager.getInstance().logOut();
            }
        });
    }

    /**
     * Checks who already owns the e-mail before signing in. An empty list (unused address) or one
     * containing FACEBOOK proceeds. Otherwise only the first entry is reported: [EMAIL, GOOGLE]
     * gives onProviderLinked(email, EMAIL) and a logout.
     */
    private final void checkProvidersAndSignIn(final String email, final String userId, final AuthCredential credential, final List<Pair<String, String>> userInfo) {
        AuthListener listener = getListener();
        if (listener != null) {
            listener.onCancelled();
        }
        getAuthApi().fetchSignInProviders(email, new AuthAPI.ProvidersListener() {
            @Override
            public void onProvidersFetched(List<? extends Provider> providerList) {
                if (providerList.isEmpty()) {
                    FacebookAuth.this.signInWithCredential(userId, credential, userInfo);
                } else if (providerList.contains(FacebookAuth.this.getProvider())) {
                    FacebookAuth.this.signInWithCredential(userId, credential, userInfo);
                } else {
                    AuthListener listener = FacebookAuth.this.getListener();
                    if (listener != null) {
                        listener.onDismissed();
                    }
                    listener = FacebookAuth.this.getListener();
                    if (listener != null) {
                        listener.onProviderLinked(email, CollectionsKt.first(providerList));
                    }
                    LoginManager.getInstance().logOut();
                }
            }

            @Override
            public void onError(AuthAPI.FirebaseError error) {
                AuthListener listener = FacebookAuth.this.getListener();
                if (listener != null) {
                    listener.onDismissed();
                }
                AuthError authError;
                switch (error) {
                    case NETWORK_ERROR:
                        authError = AuthError.CONNECTION_ERROR;
                        break;
                    default:
                        authError = AuthError.UNKNOWN;
                        break;
                }
                listener = FacebookAuth.this.getListener();
                if (listener != null) {
                    listener.onAuthError(authError);
                }
                LoginManager.getInstance().logOut();
            }
        });
    }

    /**
     * Finishes account creation through AuthFlow's signInWithExtras with the Facebook user id and
     * profile pairs. Success gives onAuthStarted, a device conflict goes to onAuthSuccess, and a
     * dismissal or missing Context gives UNKNOWN plus a logout.
     */
    private final void createAccountWithCredential(String userId, AuthCredential credential, List<Pair<String, String>> userInfo) {
        Context context = getFragment().getContext();
        if (context != null) {
            signInWithExtras(context, userId, credential, userInfo, new AuthAPI.AuthFlowListener() {
                @Override
                public void onSuccess() {
                    AuthListener listener = FacebookAuth.this.getListener();
                    if (listener != null) {
                        listener.onDismissed();
                    }
                    listener = FacebookAuth.this.getListener();
                    if (listener != null) {
                        listener.onAuthStarted(FacebookAuth.this);
                    }
                }

                @Override
                public void onActionRequired(DeviceConflictData data) {
                    AuthListener listener = FacebookAuth.this.getListener();
                    if (listener != null) {
                        listener.onDismissed();
                    }
                    listener = FacebookAuth.this.getListener();
                    if (listener != null) {
                        listener.onAuthSuccess(data);
                    }
                }

                @Override
                public void onDismiss() {
                    AuthListener listener = FacebookAuth.this.getListener();
                    if (listener != null) {
                        listener.onDismissed();
                    }
                    listener = FacebookAuth.this.getListener();
                    if (listener != null) {
                        listener.onAuthError(AuthError.UNKNOWN);
                    }
                    LoginManager.getInstance().logOut();
                }
            });
            return;
        }
        AuthListener listener = getListener();
        if (listener != null) {
            listener.onDismissed();
        }
        listener = getListener();
        if (listener != null) {
            listener.onAuthError(AuthError.UNKNOWN);
        }
        LoginManager.getInstance().logOut();
    }

    /**
     * Used for the non-creation reasons: signs in with the Facebook credential and then checks
     * that the signed-in user matches the one stored on the device.
     */
    private final void signInWithFacebookCredential(AuthCredential credential) {
        AuthListener listener = getListener();
        if (listener != null) {
            listener.onCancelled();
        }
        getAuthApi().signInWithCredential(credential, new AuthAPI.AuthListener() {
            @Override
            public void onSuccess() {
                FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
                FirebaseUser firebaseUser = firebaseAuth.getCurrentUser();
                String uid = firebaseUser != null ? firebaseUser.getUid() : null;
                AuthListener listener = null;
                Context context = FacebookAuth.this.getFragment().getContext();
                if (context == null) {
                    listener = FacebookAuth.this.getListener();
                    if (listener != null) {
                        listener.onDismissed();
                    }
                    listener = FacebookAuth.this.getListener();
                    if (listener != null) {
                        listener.onAuthError(AuthError.UNKNOWN);
                    }
                    LoginManager.getInstance().logOut();
                    return;
                }
                // Compares the uid of the signed-in user with the hash kept by
                // AuthenticationController; a match gives onAuthStarted, any difference gives
                // LOGIN_DOES_NOT_MATCH.
                CharSequence currentUserFid = AuthenticationController.Companion.getInstance().getHash(context);
                boolean isEqual = TextUtils.equals(uid, currentUserFid);
                if (isEqual) {
                    listener = FacebookAuth.this.getListener();
                    if (listener != null) {
                        listener.onAuthStarted(FacebookAuth.this);
                    }
                } else {
                    listener = FacebookAuth.this.getListener();
                    if (listener != null) {
                        listener.onAuthError(AuthError.LOGIN_DOES_NOT_MATCH);
                    }
                }
                // The Facebook session is cleared in both outcomes once the uid comparison is
                // done.
                LoginManager.getInstance().logOut();
            }

            @Override
            public void onError(AuthAPI.FirebaseError error) {
                AuthListener listener = FacebookAuth.this.getListener();
                if (listener != null) {
                    listener.onDismissed();
                }
                AuthError authError;
                // ACCOUNT_ALREADY_EXIST maps to LOGIN_DOES_NOT_MATCH and WRONG_CREDENTIAL to
                // PASSWORD_DOES_NOT_MATCH; every other error, including network failures, becomes
                // UNKNOWN.
                switch (error) {
                    case ACCOUNT_ALREADY_EXIST:
                        authError = AuthError.LOGIN_DOES_NOT_MATCH;
                        break;
                    case WRONG_CREDENTIAL:
                        authError = AuthError.PASSWORD_DOES_NOT_MATCH;
                        break;
                    default:
                        authError = AuthError.UNKNOWN;
                        break;
                }
                AuthListener listener2 = FacebookAuth.this.getListener();
                if (listener2 != null) {
                    listener2.onAuthError(authError);
                }
                LoginManager.getInstance().logOut();
            }
        });
    }

    /**
     * Has no members; it exists only as the static Companion field.
     */
    public static final class Companion {
        private Companion() {
        }
    }
}
