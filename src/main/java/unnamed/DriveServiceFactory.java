/*
 * Builds a Drive client for the named device account with the per-file Drive scope and runs an
 * about request on it. It returns the About result, not the client. The request runs synchronously
 * over the network, so callers such as fetchQuota call it on a background thread. Failures
 * propagate as IOException.
 */
package unnamed;

import android.accounts.Account;

import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.accounts.GoogleAccountManager;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.About;
import com.velvitra.stash.StashApplication;

import java.io.IOException;
import java.util.Collections;

/**
 * Builds the Drive service for the given account name.
 */
public class DriveServiceFactory {
  public About createService(String accountName) throws IOException {
    GoogleAccountManager accountManager = new GoogleAccountManager(StashApplication.getAppContext());

    Account account = accountManager.getAccountByName(accountName);
    return new Drive.Builder(AndroidHttp.newCompatibleTransport(), new GsonFactory(),
        GoogleAccountCredential.usingOAuth2(
            StashApplication.getAppContext(),
            Collections.singletonList("https://www.googleapis.com/auth/drive.file")
        ).setSelectedAccount(account)).build().about().get().execute();
  }
}
