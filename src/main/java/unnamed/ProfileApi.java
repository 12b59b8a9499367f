/*
 * Reads and changes nicknames through two server requests. getNickname parses "nickname" from the
 * JSON reply for a target id. changeNickname ignores the reply body and only signals completion.
 * Both print errors and report them through onFailure.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileApi {

  public static void getNickname(final String targetId, final NicknameCallback callback) {
    ServerRequest request = new ServerRequest("Profile.get") {
      @Override protected void onPrepare() {
        addParam("targetId", targetId);
      }

      @Override public void onSuccess(String response) {
        try {
          JSONObject json = new JSONObject(response);
          String nickname = json.getString("nickname");
          // A non-JSON reply or one without "nickname" ends in onFailure.
          callback.onSuccess(nickname);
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

  public static void changeNickname(final String nickname, final PermissionListener listener) {
    ServerRequest request = new ServerRequest("Profile.changeNickname") {
      @Override protected void onPrepare() {
        addParam("nickname", nickname);
      }

      // Any reply counts as success. The listener is called without a null check, so it must not
      // be null.
      @Override public void onSuccess(String response) {
        listener.onSuccess();
      }

      @Override public void onError(Throwable e) {
        e.printStackTrace();
        listener.onFailure();
      }
    };
    ServerRequestQueue.getInstance().enqueue(request);
  }

  public interface NicknameCallback {
    void onSuccess(String nickname);

    void onFailure();
  }
}
