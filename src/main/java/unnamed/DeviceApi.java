/*
 * Asks the server which device was earlier tied to a Firebase id and returns its uuid and name as
 * a DeviceInfo through DeviceCallback.
 */
package unnamed;

import android.support.annotation.NonNull;

import org.json.JSONObject;

public class DeviceApi {

  public static void getPreviousDevice(String firebaseId, @NonNull DeviceCallback callback) {
    ServerRequest request = new ServerRequest("Device.getPreviousDevice") {
      @Override protected void onPrepare() {
        addParam("firebaseId", firebaseId, false);
      }

      @Override public void onSuccess(String response) {
        try {
          JSONObject obj = new JSONObject(response);
          String uuid = obj.getString("uuid");
          String name = obj.getString("name");
          callback.onSuccess(new DeviceInfo(uuid, name));
        } catch (Exception e) {
          e.printStackTrace();
          callback.onSuccess(null);
        }
      }

      @Override public void onError(Throwable e) {
        e.printStackTrace();
        callback.onFailure();
      }

      // No session is required, so this can be sent before the device is registered.
      @Override protected boolean requiresSession() {
        return false;
      }
    };

    ServerRequestQueue.getInstance().enqueue(request);
  }

  public interface DeviceCallback {
    void onSuccess(DeviceInfo previousDevice);

    void onFailure();
  }
}
