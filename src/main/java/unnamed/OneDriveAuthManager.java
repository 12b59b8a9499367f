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

import net.openid.appauth.AuthorizationException;

public class OneDriveAuthManager {

  gwd authService;
  gwe serviceConfig;
  gwb authRequest;
  gwa authState;
  private String accessToken;

  private OneDriveAuthManager() {
    Uri authEndPoint = Uri.parse("https://login.microsoftonline.com/common");
    Uri authorizationEndpoint = Uri.withAppendedPath(authEndPoint, "/oauth2/v2.0/authorize");
    Uri tokenEndpoint = Uri.withAppendedPath(authEndPoint, "/oauth2/v2.0/token");

    serviceConfig = new gwe(authorizationEndpoint, tokenEndpoint, null);
    List<String> scopes = new ArrayList<>(Arrays.asList(
        "https://graph.microsoft.com/User.Read User.Read.All offline_access openid profile Files.ReadWrite Files.ReadWrite.All".split(
            " ")));
    authRequest = new gwb.a(serviceConfig, OneDriveConfig.clientId,
        "code", Uri.parse("https://login.microsoftonline.com/common/oauth2/nativeclient"))
        .a(scopes)
        .a();
  }

  private Activity activity;

  public void startAuthorization() {
    Intent intent = new Intent(activity, activity.getClass());
    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
    PendingIntent completionIntent = PendingIntent.getActivity(
        activity,
        authRequest.hashCode(),
        intent,
        0
    );
    CustomTabsIntent customTabsIntent = authService.a()
        .setToolbarColor(getColor2(R.color.colorPrimary))
        .build();

    customTabsIntent.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    authService.a(authRequest, completionIntent, customTabsIntent);
  }

  public void handleAuthorizationResponse(Intent intent, gwd.b straightCallback) {
    try {
      gwc authResponse = gwc.a(intent);
      AuthorizationException authEx = net.openid.appauth.AuthorizationException
          .fromIntent(intent);
      authState = new gwa(authResponse, authEx);
      if (authResponse != null) {
        gwl tokenExchangeRequest = authResponse.a(new HashMap<>());

        authService.a(tokenExchangeRequest, new gwd.b() {
          @Override
          public void onTokenRequestCompleted(@Nullable gwm tokenResponse,
              @Nullable AuthorizationException ex) {
            authState.a(tokenResponse, ex);
            if (tokenResponse != null) {
              accessToken = tokenResponse.c;
            }
            straightCallback.onTokenRequestCompleted(tokenResponse, ex);
          }
        });
      } else {
        Log.i("AuthenticationManager", "Authorization failed: " + authEx);
        straightCallback.onTokenRequestCompleted(null, null);
      }
    } catch (Exception ex) {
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
    this.authService = new gwd(this.activity.getApplicationContext());
    return true;
  }

  public String getAccessToken() throws TokenNotFoundException {
    if (accessToken == null) throw new TokenNotFoundException();
    return accessToken;
  }

  public void setAccessToken(String accessToken) {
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
