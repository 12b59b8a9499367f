/*
 * Looks up the Google email behind a sign-in token. The request carries the token and this
 * device's public key. The reply is hex-encoded ciphertext, which onSuccess decrypts with the
 * matching private key, parses as JSON and routes to onEmail or onNoEmail. Every parse, decrypt or
 * transport failure ends in onError.
 */
package unnamed;

import android.text.TextUtils;

import com.velvitra.stash.StashApplication;
import com.velvitra.stash.authentication.AuthenticationController;

import org.json.JSONObject;

public class GoogleEmailValidator {
  
  public static void validateGoogleEmailByToken(final String token, final EmailCallback callback) {
    ServerRequest request = new ServerRequest("Validator.getGoogleEmailByToken") {
      @Override protected void onPrepare() {
      }

      @Override public void onSuccess(String response) {
        try {
          CryptoHelper crypt = new CryptoHelper();
          String privateKey = AuthenticationController.getInstance()
              .getPrivateKey(StashApplication.getAppContext());
          byte[] encrypted = StashUtils.fromHex(response);
          // The decrypted bytes become a String using the platform default charset.
          String str = new String(crypt.decrypt(privateKey, encrypted));

          JSONObject json = new JSONObject(str);
          String email = json.getString("email");

          // An empty "email" value goes to onNoEmail. A missing key throws in getString and goes
          // to onError instead.
          if (TextUtils.isEmpty(email)) {
            callback.onNoEmail();
          } else {
            callback.onEmail(email, token);
          }
        } catch (Exception e) {
          callback.onError();
        }
      }

      @Override public void onError(Throwable e) {
        callback.onError();
      }

      @Override protected boolean requiresSession() {
        return false;
      }
    };
    // Parameters are added here, before enqueuing, because onPrepare is empty.
    request.addParam("token", token, false);
    request.addParam("publicKey",
        AuthenticationController.getInstance().getPublicKey(StashApplication.getAppContext()), false);
    ServerRequestQueue.getInstance().enqueue(request);
  }
  
  public interface EmailCallback {
    void onEmail(String email, String token);

    void onNoEmail();

    void onError();
  }
}
