package unnamed;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.velvitra.stash.StashApplication;
import com.velvitra.stash.cloud.managers.googledrive.GoogleDriveAPI;

public class GoogleDriveManager {

  // Main API object
  public static final GoogleDriveAPI driveApi = new GoogleDriveAPI(arb.f);

  public static final DriveServiceFactory driveServiceFactory = new DriveServiceFactory();

  private static ags client;

  public static void initClient(ags.b connectionCallbacks,
      ags.c onConnectionFailedListener) {
    if (client == null) {
      GoogleSignInOptions gso = new GoogleSignInOptions.a(GoogleSignInOptions.DEFAULT_SIGN_IN).a(
          new Scope("https://www.googleapis.com/auth/drive.appdata"),
          new Scope("https://www.googleapis.com/auth/drive.file")
      ).b().d();

      client = new ags.a(StashApplication.getAppContext())
          .a((agp) arb.d)
          .a(adt.e, gso)
          .a(connectionCallbacks)
          .a(onConnectionFailedListener)
          .b();
    }
  }

  public static ags getClient() {
    if (client == null) {
      throw new IllegalStateException("Client not initialized.");
    }
    return client;
  }
}
