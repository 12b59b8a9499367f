package unnamed;

import android.accounts.Account;

import com.velvitra.stash.StashApplication;

import java.io.IOException;
import java.util.Collections;

/**
 * Builds the Drive service for the given account name.
 */
public class DriveServiceFactory {
  public dcv createService(String accountName) throws IOException {
    cyj accountManager = new cyj(StashApplication.getAppContext());

    Account account = accountManager.a(accountName);
    return new dct.b(cyf.a(), new das(),
        cyk.a(
            StashApplication.getAppContext(),
            Collections.singletonList("https://www.googleapis.com/auth/drive.file")
        ).a(account)).a().h().a().e();
  }
}
