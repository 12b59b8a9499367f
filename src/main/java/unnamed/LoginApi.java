/*
 * Sets up the device's session with the server. loginRegister sends account and device details
 * plus an RSA public key. It decrypts the reply with the private key and stores the returned uid,
 * iv, Amazon id and public id, then tells ServerRequestQueue that registration finished. handshake
 * either runs that registration, when no server uid is stored, or sends a short Login.handshake.
 * getPublicId re-fetches and stores the public id.
 */
package unnamed;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.NoConnectionError;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;
import com.velvitra.stash.BaseActivity;
import com.velvitra.stash.StashApplication;
import com.velvitra.stash.account.auth.Provider;
import com.velvitra.stash.authentication.AuthenticationController;
import com.velvitra.stash.server.exceptions.InvalidSessionException;

import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginApi {
  public static void loginRegister(String email, String firebaseId, String uuid, String pushToken,
      String providerId, LoginCallback callback) {
    try {
      // A Firebase Performance trace times the call; it is stopped in the success or error
      // handler.
      Trace trace = FirebasePerformance.getInstance().newTrace("login_register");
      trace.start();

      ServerRequest request = new ServerRequest("Login.register") {
        @Override protected void onPrepare() {
          // An empty email or push token is sent as a single space, not an empty string.
          addParam("email", TextUtils.isEmpty(email) ? " " : email, false);
          addParam("firebaseId", firebaseId, false);
          addParam("uuid", uuid, false);
          addParam("method", providerId, false);
          addParam("pushToken", TextUtils.isEmpty(pushToken) ? " " : pushToken, false);
          addParam("os", "android", false);
          addParam("name", StashUtils.getDeviceName(), false);
          // The language is sent as a BCP 47 tag such as "en-US".
          addParam("language", Locale.getDefault().toLanguageTag(), false);
          try {
            // The server answers with the session secrets encrypted to this key pair, made once.
            if (!AuthenticationController.getInstance().hasKeyPair(StashApplication.getAppContext())) {
              // A 2048-bit RSA pair is generated only when none is stored, so later registrations
              // reuse the same pair.
              java.security.KeyPairGenerator generator = java.security.KeyPairGenerator.getInstance("RSA");
              generator.initialize(2048);
              AuthenticationController.getInstance().saveKeyPair(StashApplication.getAppContext(), generator.generateKeyPair());
            }
            addParam("publicKey", AuthenticationController.getInstance()
                .getPublicKey(StashApplication.getAppContext()), false);
          } catch (Exception e) {
            e.printStackTrace();
          }
        }

        @Override public void onSuccess(String response) {
          try {
            trace.incrementCounter("success");
            trace.stop();
            CryptoHelper crypt = new CryptoHelper();
            String privateKey = AuthenticationController.getInstance()
                .getPrivateKey(StashApplication.getAppContext());
            byte[] encrypted = StashUtils.fromHex(response);
            String str = new String(crypt.decrypt(privateKey, encrypted));
            JSONObject json = new JSONObject(str);
            // All four fields are required. A missing one throws a JSONException, which the catch
            // below routes to onError.
            String id = json.getString("id");
            String iv = json.getString("iv");
            String amazonId = json.getString("amazonId");
            String publicId = json.getString("publicId");

            AuthenticationController.getInstance()
                .saveServerUid(StashApplication.getAppContext(), id);
            AuthenticationController.getInstance()
                .saveServerIv(StashApplication.getAppContext(), iv);
            AuthenticationController.getInstance()
                .saveAmazonId(StashApplication.getAppContext(), amazonId);
            AuthenticationController.getInstance()
                .saveServerPublicId(StashApplication.getAppContext(), publicId);

            // Called only after all four values are saved.
            ServerRequestQueue.getInstance().onRegistered();

            if (callback != null) {
              // The callback receives the raw hex response, not the decrypted JSON or any single
              // field.
              callback.onSuccess(response);
            }
          } catch (JSONException e) {
            onError(e);
          }
        }

        @Override public void onError(Throwable e) {
          trace.incrementCounter("error");
          trace.stop();

          if (callback != null) {
            callback.onError(e);
          }
        }

        @Override protected boolean requiresSession() {
          return false;
        }
      };
      ServerRequestQueue.getInstance().enqueue(request);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static void handshake(BaseActivity activity, LoginCallback callback) {
    // An empty stored server uid means this install has never registered. The register parameters
    // are therefore rebuilt from stored credentials.
    if (TextUtils.isEmpty(ServerRequestQueue.getInstance().getServerUid())) { // upgrade user, must send register now
      Log.e("ServerRequest", "Upgrade user, must send register now");

      Context context = StashApplication.getAppContext();
      String email = AuthenticationController.getInstance().getEmail(context);
      String firebaseId = AuthenticationController.getInstance().getHash(context);
      String uuid = AppEnv.getOrCreateUuid();
      String pushToken = SharedPreferencesHelper.getInstance(context).getString("key_firebase_cloud_message_token");

      Provider provider = AuthenticationController.getInstance().getProvider(context);
      String providerId = "";
      if (provider != null) {
        providerId = provider.getId();
      }

      // If the saved push token is empty, the current FirebaseInstanceId token is used instead.
      if (TextUtils.isEmpty(pushToken)) {
        pushToken = FirebaseInstanceId.getInstance().getToken();
      }

      loginRegister(email, firebaseId, uuid, pushToken, providerId, new LoginCallback() {
        // The argument named amazonId is the raw response passed on by loginRegister.
        @Override public void onSuccess(String amazonId) {
          if (callback != null) {
            callback.onSuccess(amazonId);
          }
        }

        @Override
        public void onError(Throwable t) {
          if (callback != null) {
            callback.onError(t);
          }
        }
      });
    } else {
      ServerRequest request = new ServerRequest("Login.handshake") {
        @Override protected void onPrepare() {
          // When offline, the callback gets a NoConnectionError and the request is cancelled
          // before it is sent.
          if (!StashUtils.isNetworkConnected(StashApplication.getAppContext())) {
            if (callback != null) {
              callback.onError(new NoConnectionError());
            }

            cancel();
          }
        }

        @Override public void onSuccess(String response) {
          if (callback != null) {
            callback.onSuccess(response);
          }
        }

        @Override public void onError(Throwable e) {
          if (e instanceof InvalidSessionException) {
            // An invalid session on a visible activity opens ClearDataDialogFragment, and the
            // callback is not called on that branch. A finishing or stopped activity, or a null
            // one, passes the error to the callback instead.
            if (activity != null && !activity.isFinishing() && !activity.isStopped()) {
              ClearDataDialogFragment dialog = new ClearDataDialogFragment();
              FragmentManager fm = activity.getSupportFragmentManager();
              dialog.show(fm, "dialog");
            } else {
              if (callback != null) {
                callback.onError(e);
              }
            }
          } else {
            if (callback != null) {
              callback.onError(e);
            }
          }
        }

        @Override protected int getTimeout() {
          // Far shorter than the 10000 used by the subscription calls, so an unreachable server
          // fails fast here.
          return 1500;
        }
      };
      ServerRequestQueue.getInstance().enqueue(request);
    }
  }

  public static void getPublicId(PublicIdCallback callback) {
    ServerRequest request = new ServerRequest("Login.getPublicId") {
      @Override protected void onPrepare() {
      }

      @Override public void onSuccess(String response) {
        try {
          JSONObject json = new JSONObject(response);
          String publicId = json.getString("publicId");
          // The public id is stored before the callback runs. A missing key goes to onFailure.
          AuthenticationController.getInstance()
              .saveServerPublicId(StashApplication.getAppContext(), publicId);
          callback.onSuccess(publicId);
        } catch (JSONException e) {
          e.printStackTrace();
          callback.onFailure();
        }
      }

      @Override public void onError(Throwable e) {
        e.printStackTrace();
        callback.onFailure();
      }
    };
    ServerRequestQueue.getInstance().enqueue(request);
  }

  public interface LoginCallback {
    void onSuccess(String response);

    void onError(Throwable t);
  }

  public interface PublicIdCallback {
    void onSuccess(String publicId);

    void onFailure();
  }

  /**
   * Filled by CloudBackupApi with the accounts sorted oldest first.
   */
  public interface BackupAccountsCallback {
    void onSuccess(List<AccountInfo> accounts);

    void onFailure();
  }
}
