/*
 * Keeps one static Dropbox v2 client built from an access token. Each call to initialize replaces
 * any existing client. getClient throws IllegalStateException until initialize has run, and
 * isInitialized lets callers check first.
 */
package unnamed;

import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.http.StandardHttpRequestor;
import com.dropbox.core.v2.DbxClientV2;

public class DropboxClientHolder {
  private static DbxClientV2 client;

  public static void initialize(String token) {
    DbxRequestConfig requestConfig = DbxRequestConfig.newBuilder("examples-v2-demo")
        .withHttpRequestor(new StandardHttpRequestor(
            StandardHttpRequestor.Config.DEFAULT_INSTANCE
        ))
        .build();
    client = new DbxClientV2(requestConfig, token);
  }

  public static DbxClientV2 getClient() {
    if (client == null) {
      throw new IllegalStateException("Client not initialized.");
    }
    return client;
  }

  public static boolean isInitialized() {
    return client != null;
  }
}
