/*
 * Runs the OAuth authorization-code flow against the Microsoft identity endpoints with AppAuth and
 * keeps the resulting access token for Graph calls. The process-wide instance builds its
 * configuration and request once. attach must supply an activity before startAuthorization opens
 * the sign-in page in a Custom Tab. The redirect returns to that activity, which passes the intent
 * to handleAuthorizationResponse to exchange the code for tokens. Until a token has been obtained
 * or set, getAccessToken throws TokenNotFoundException.
 */
package unnamed;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.ColorRes;
import android.support.annotation.Nullable;
import android.support.customtabs.CustomTabsIntent;
import android.util.Log;

import com.velvitra.stash.cloud.managers.onedrive.TokenNotFoundException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.AuthorizationServiceConfiguration;
import net.openid.appauth.TokenRequest;
import net.openid.appauth.TokenResponse;

public class OneDriveAuthManager {

  AuthorizationService authService;
  AuthorizationServiceConfiguration serviceConfig;
  AuthorizationRequest authRequest;
  AuthState authState;
  private String accessToken;

  private OneDriveAuthManager() {
    Uri authEndPoint = Uri.parse("https://login.microsoftonline.com/common");
    Uri authorizationEndpoint = Uri.withAppendedPath(authEndPoint, "/oauth2/v2.0/authorize");
    Uri tokenEndpoint = Uri.withAppendedPath(authEndPoint, "/oauth2/v2.0/token");

    serviceConfig = new AuthorizationServiceConfiguration(authorizationEndpoint, tokenEndpoint, null);
    // Splitting on spaces gives a list whose first entry is the full Graph URL for User.Read,
    // followed by the short scope names.
    List<String> scopes = new ArrayList<>(Arrays.asList(
        "https://graph.microsoft.com/User.Read User.Read.All offline_access openid profile Files.ReadWrite Files.ReadWrite.All".split(
            " ")));
    // OneDriveConfig.clientId is read only here, so it must be set before the first getInstance
    // call.
    authRequest = new AuthorizationRequest.Builder(serviceConfig, OneDriveConfig.clientId,
        "code", Uri.parse("https://login.microsoftonline.com/common/oauth2/nativeclient"))
        .setScopes(scopes)
        .build();
  }

  private Activity activity;

  public void startAuthorization() {
    // Relaunches the attached activity's own class. SINGLE_TOP lets an existing top instance
    // receive the result instead of starting a new copy.
    Intent intent = new Intent(activity, activity.getClass());
    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
    // The request's hash code serves as the request code, and flags are 0.
    PendingIntent completionIntent = PendingIntent.getActivity(
        activity,
        authRequest.hashCode(),
        intent,
        0
    );
    CustomTabsIntent customTabsIntent = authService.createCustomTabsIntentBuilder()
        .setToolbarColor(getColor2(R.color.colorPrimary))
        .build();

    customTabsIntent.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    authService.performAuthorizationRequest(authRequest, completionIntent, customTabsIntent);
  }

  public void handleAuthorizationResponse(Intent intent, AuthorizationService.TokenResponseCallback straightCallback) {
    try {
      AuthorizationResponse authResponse = AuthorizationResponse.fromIntent(intent);
      AuthorizationException authEx = net.openid.appauth.AuthorizationException
          .fromIntent(intent);
      // A new AuthState replaces the old one on every response.
      authState = new AuthState(authResponse, authEx);
      if (authResponse != null) {
        TokenRequest tokenExchangeRequest = authResponse.createTokenExchangeRequest(new HashMap<>());

        authService.performTokenRequest(tokenExchangeRequest, new AuthorizationService.TokenResponseCallback() {
          @Override
          public void onTokenRequestCompleted(@Nullable TokenResponse tokenResponse,
              @Nullable AuthorizationException ex) {
            // Runs asynchronously once the token endpoint answers. The token is stored before the
            // caller's callback runs, so getAccessToken already succeeds inside it.
            authState.update(tokenResponse, ex);
            if (tokenResponse != null) {
              accessToken = tokenResponse.accessToken;
            }
            straightCallback.onTokenRequestCompleted(tokenResponse, ex);
          }
        });
      } else {
        Log.i("AuthenticationManager", "Authorization failed: " + authEx);
        // There is no code to exchange, so the caller gets nulls right away.
        straightCallback.onTokenRequestCompleted(null, null);
      }
    } catch (Exception ex) {
      // Any exception while reading or exchanging is reported, and the caller gets nulls.
      ErrorReporter.report(ex);
      straightCallback.onTokenRequestCompleted(null, null);
    }
  }

  private static OneDriveAuthManager instance;

  public static synchronized OneDriveAuthManager getInstance() {
    if (instance == null) {
      instance = new OneDriveAuthManager();
    }
    return instance;
  }

  /**
   * Attach the activity to the auth manager.
   *
   * @return was activity attached or not.
   */
  public boolean attach(Activity activity) {
    this.activity = activity;
    // Creates a new AuthorizationService on every attach, bound to the application context rather
    // than the activity.
    this.authService = new AuthorizationService(this.activity.getApplicationContext());
    return true;
  }

  public String getAccessToken() throws TokenNotFoundException {
    if (accessToken == null) throw new TokenNotFoundException();
    return accessToken;
  }

  public void setAccessToken(String accessToken) {
    // An empty token is ignored, and the current one is kept.
    if (!accessToken.equals("")) this.accessToken = accessToken;
  }

  @TargetApi(23)
  private int getColor2(@ColorRes int color) {
    if (Build.VERSION.SDK_INT >= 23) {
      return activity.getColor(color);
    } else {
      //noinspection deprecation
      return activity.getResources().getColor(color);
    }
  }
}
