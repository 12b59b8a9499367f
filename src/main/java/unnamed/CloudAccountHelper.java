/*
 * Compares the accounts the backup service returns with a cloud provider's signed-in account, and
 * downloads the map of a matched account. A match needs both the same user id and the same
 * ProviderType, resolved from the account's provider id. findAccount checks every returned account
 * in order and stops at the first match, while findLastAccount checks only the final one. Results
 * come back through the callbacks. When the account list can't be fetched, only an error is
 * logged, and the lookup callback receives neither onFound nor onNotFound.
 */
package unnamed;

import android.content.Context;

import com.velvitra.stash.cloud.utils.ProviderType;
import com.velvitra.stash.fileprovider.CloudFileProvider;

import java.util.List;

public class CloudAccountHelper {

    /**
     * Created lazily by getInstance; the constructor keeps nothing from the context it is given.
     */
    private static CloudAccountHelper instance;

    private CloudAccountHelper(Context context) {
    }

    public static CloudAccountHelper getInstance(Context context)
    {
        if(instance == null)
        {
            instance = new CloudAccountHelper(context);
        }
        return instance;
    }

    public interface AccountLookupCallback {
        void onNotFound();
        void onFound(AccountInfo account);
    }

    public interface DownloadCallback {
        void onSuccess();
        void onError(Exception error);
    }

    /**
     * forceRefresh is passed straight to getAllBackupAccounts. With an empty list the loop does
     * not run and onNotFound is reported.
     */
    public void findAccount(final CloudFileProvider.AccountInfo providerAccount, final AccountLookupCallback callback, boolean forceRefresh) {
        CloudBackupApi.getAllBackupAccounts(new LoginApi.BackupAccountsCallback() {
            @Override
            public void onSuccess(List<AccountInfo> accounts) {
                for (AccountInfo account : accounts) {
                    String userId = account.getUserId();
                    ProviderType providerType = ProviderType.fromId(account.getProviderId());

                    // equals is called on the provider account's id, so that id must be non-null.
                    // A null id on a service account simply fails to match.
                    boolean sameUser = providerAccount.getUserId().equals(userId);
                    boolean sameProviderType = providerAccount.getProviderType() == providerType;

                    if (sameUser && sameProviderType) {
                        callback.onFound(account);
                        return;
                    }
                }

                callback.onNotFound();
            }

            @Override
            public void onFailure() {
                // Here this is the anonymous callback, so the logged tag is that class's name and
                // not CloudAccountHelper.
                Logger.logError(this.getClass().getName(), "Erro on get all callbacks account");
            }
        }, forceRefresh);
    }

    /**
     * Checks only the last account returned. An empty list is reported as not found.
     */
    public void findLastAccount(final CloudFileProvider.AccountInfo providerAccount, final AccountLookupCallback callback, boolean forceRefresh) {
        CloudBackupApi.getAllBackupAccounts(new LoginApi.BackupAccountsCallback() {
            @Override
            public void onSuccess(List<AccountInfo> accounts) {

                if (accounts.isEmpty()) {
                    callback.onNotFound();
                    return;
                }

                // For example, with three accounts only index 2 is compared, so a match at index 0
                // still gives onNotFound.
                AccountInfo account = accounts.get(accounts.size() - 1);

                String userId = account.getUserId();
                ProviderType providerType = ProviderType.fromId(account.getProviderId());

                boolean sameUser = providerAccount.getUserId().equals(userId);
                boolean sameProviderType = providerAccount.getProviderType() == providerType;

                if (sameUser && sameProviderType) {
                    callback.onFound(account);
                } else {
                    callback.onNotFound();
                }
            }

            @Override
            public void onFailure() {
                Logger.logError(this.getClass().getName(), "Erro on get all callbacks account");
            }
        }, forceRefresh);
    }

    /**
     * Passes the provider's download result on to callback. A null accountInfo does nothing, and
     * callback is never called in that case.
     */
    public void downloadAccountMap(CloudFileProvider provider, AccountInfo accountInfo, final DownloadCallback callback) {
        if (accountInfo != null) {
            provider.downloadMap(accountInfo.getMapId(),
                    new CloudFileProvider.DownloadMapCallback() {
                        @Override
                        public void onSuccess() {
                            callback.onSuccess();
                        }

                        @Override
                        public void onError(Exception error) {
                            callback.onError(error);
                        }
                    });
        }
    }
}
