/*
 * Wraps two cloud-backup server calls. Each method builds an anonymous ServerRequest: onPrepare
 * adds the parameters, and onSuccess or onError forwards to the caller's listener. The request
 * then goes onto the shared ServerRequestQueue singleton. Listeners may be null. An exception
 * while building or enqueuing the request is only printed, so the listener hears nothing in that
 * case.
 */
package unnamed;

import com.velvitra.stash.cloud.utils.ProviderType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudBackupApi {

  public static void registerCloudBackup(ProviderType type, String cloudAccountId,
      String rootFolderId, String rootFolderAppData, String providerKey, LoginApi.LoginCallback listener) {
    try {
      ServerRequest request = new ServerRequest("CloudBackup.register") {
        @Override protected void onPrepare() {
          addParam("accountId", cloudAccountId);
          addParam("providerId", type.getId());
          // Null ids are sent as empty strings, so all three optional fields always go out. The
          // type, by contrast, is dereferenced, so it must not be null.
          addParam("rootFolderId", rootFolderId == null ? "" : rootFolderId);
          addParam("mapId", rootFolderAppData == null ? "" : rootFolderAppData);
          addParam("providerKey", providerKey == null ? "" : providerKey);
        }

        // The listener gets the raw response string, unparsed.
        @Override public void onSuccess(String response) {
          if (listener != null) {
            listener.onSuccess(response);
          }
        }

        @Override public void onError(Throwable e) {
          if (listener != null) {
            listener.onError(e);
          }
        }
      };
      ServerRequestQueue.getInstance().enqueue(request);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static void getAllBackupAccounts(LoginApi.BackupAccountsCallback listener, boolean useCache) {
    try {
      ServerRequest request = new ServerRequest("CloudBackup.getAllBackupAccounts") {
        @Override public void onSuccess(String response) {
          try {
            // The reply must be a JSON array of account objects. A JSONException is only printed,
            // so the listener then gets neither onSuccess nor onFailure.
            JSONArray array = new JSONArray(response);

            List<AccountInfo> accounts = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
              JSONObject item = array.getJSONObject(i);
              AccountInfo info = new AccountInfo(item);
              accounts.add(info);
            }

            // Sorts oldest first: the comparator returns 1 when the first date is after the
            // second, otherwise -1. It never returns 0, so equal dates compare as -1 in both
            // directions.
            Collections.sort(accounts, new Comparator() {
              @Override public int compare(Object o, Object t1) {
                return compareAccounts((AccountInfo) o, (AccountInfo) t1);
              }

              public int compareAccounts(AccountInfo first, AccountInfo second) {
                return first.getDate().after(second.getDate()) ? 1 : -1;
              }
            });

            if (listener != null) {
              listener.onSuccess(accounts);
            }
          } catch (JSONException e) {
            e.printStackTrace();
          }
        }

        @Override public void onError(Throwable e) {
          if (listener != null) {
            listener.onFailure();
          }
        }

        // Whether a cached reply may be used comes straight from the caller's useCache argument.
        @Override protected boolean useCache() {
          return useCache;
        }

        @Override protected void onPrepare() {
        }
      };
      ServerRequestQueue.getInstance().enqueue(request);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
