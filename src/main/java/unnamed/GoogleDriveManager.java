/*
 * Holds the process-wide Google Drive objects that the sync tasks share: a GoogleDriveAPI wrapper,
 * a DriveServiceFactory and a lazily built GoogleApiClient. initClient must run before getClient.
 * Only its first call builds the client, so callbacks passed in later calls are ignored. The
 * client requests the app-data and per-file Drive scopes and the user's email. It is built here
 * but not connected.
 */
package unnamed;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.drive.Drive;
import com.velvitra.stash.StashApplication;
import com.velvitra.stash.cloud.managers.googledrive.GoogleDriveAPI;

public class GoogleDriveManager {

  // Main API object
  public static final GoogleDriveAPI driveApi = new GoogleDriveAPI(Drive.DriveApi);

  public static final DriveServiceFactory driveServiceFactory = new DriveServiceFactory();

  private static GoogleApiClient client;

  public static void initClient(GoogleApiClient.ConnectionCallbacks connectionCallbacks,
      GoogleApiClient.OnConnectionFailedListener onConnectionFailedListener) {
    if (client == null) {
      GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestScopes(
          new Scope("https://www.googleapis.com/auth/drive.appdata"),
          new Scope("https://www.googleapis.com/auth/drive.file")
      ).requestEmail().build();

      client = new GoogleApiClient.Builder(StashApplication.getAppContext())
          .addApi(Drive.API)
          .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
          .addConnectionCallbacks(connectionCallbacks)
          .addOnConnectionFailedListener(onConnectionFailedListener)
          .build();
    }
  }

  public static GoogleApiClient getClient() {
    if (client == null) {
      throw new IllegalStateException("Client not initialized.");
    }
    return client;
  }
}
