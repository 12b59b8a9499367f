/*
 * Runs Google Drive work through the shared GoogleDriveManager API objects; each public method
 * starts one AsyncTask carrying the client, callbacks and items. The batch tasks walk the items in
 * order and upload, download or delete each JSON part and then the thumbnail. They collect the
 * successful items and per-item error enums and hand both to the callback in onPostExecute. The
 * three to*Error helpers map GoogleDriveAPI exceptions to provider error enums. The instance kept
 * by getInstance holds the client and the encryptor, and the encryptor is used only to find each
 * item's local folder.
 */
package unnamed;

import android.os.AsyncTask;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.DriveId;
import com.velvitra.stash.cloud.managers.googledrive.GoogleDriveAPI;
import com.velvitra.stash.data.StashItemInfo;
import com.velvitra.stash.encrypt.FileEncryptor;
import com.velvitra.stash.fileprovider.CloudFileProvider;
import com.velvitra.stash.fileprovider.FileProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Runs Google Drive operations on files and stash items in background tasks and reports
 * the results through the given callbacks.
 */
public class DriveSyncManager {

  /**
   * Shared across calls and replaced only when absent or when its encryptor is null.
   */
  private static DriveSyncManager instance;
  private final GoogleApiClient client;
  private final FileEncryptor encryptor;

  private DriveSyncManager(GoogleApiClient googleClient, FileEncryptor encryptor) {
    this.client = googleClient;
    this.encryptor = encryptor;
  }

  public static DriveSyncManager getInstance(GoogleApiClient client,
      FileEncryptor encryptor) {
    // Once an instance with a non-null encryptor exists, later arguments are ignored, including a
    // different client. An instance built with a null encryptor is rebuilt on the next call, so a
    // later caller can supply one.
    if (instance == null || instance.isEncryptorMissing()) {
      instance = new DriveSyncManager(client, encryptor);
    }
    return instance;
  }

  private boolean isEncryptorMissing() {
    return encryptor == null;
  }

  /**
   * The task uploads one file into the account's stash folder and invokes the callback from its
   * background thread, not the main thread.
   */
  public void uploadFile(CloudProviderInfo account, String fileName, File file,
      CloudFileProvider.UploadCallback callback) {
    new UploadFileTask(client, account, fileName, file, callback).execute();
  }

  public void uploadItems(CloudProviderInfo account,
      CloudFileProvider.BatchUploadCallback callback,
      StashItemInfo... items) {
    new UploadItemsTask(account, client, encryptor, callback, items).execute();
  }

  /**
   * driveId is the resource id string passed straight to GoogleDriveAPI.downloadFile, and the
   * callback fires on the background thread.
   */
  public void downloadFile(CloudFileProvider.DownloadCallback callback, File file,
      String driveId) {
    new DownloadFileTask(client, callback, file, driveId).execute();
  }

  /**
   * When onlyThumbs is true every part is skipped and only thumbnails are fetched. itemsCallback
   * then receives the items whose cloud ids were refreshed.
   */
  public void downloadItems(File folder, CloudFileProvider.BatchDownloadCallback callback,
      boolean onlyThumbs, ItemsCallback itemsCallback, StashItemInfo... items) {
    new DownloadItemsTask(folder, client, callback, itemsCallback, onlyThumbs, items).execute();
  }

  public void deleteItems(FileProvider.DeleteRestoreCallback callback,
      StashItemInfo... items) {
    new DeleteItemsTask(client, callback, items).execute();
  }

  /**
   * Reads Drive about data on a background thread for the account named by cloudProviderId. Both
   * onInfo and onError run off the main thread.
   */
  public void fetchQuota(CloudFileProvider.StorageInfoCallback callback,
      final String cloudProviderId) {

    new AsyncTask<Void, Void, Void>() {
      @Override
      protected Void doInBackground(Void... voids) {
        try {
          com.google.api.services.drive.model.About driveService = GoogleDriveManager.driveServiceFactory
              .createService(cloudProviderId);
          // Fields are looked up by name and parsed from their string form. A missing field throws
          // NullPointerException and a non-numeric one throws NumberFormatException, and both
          // reach onError through the catch below.
          long quotaBytesTotal = Long.valueOf(driveService.get("quotaBytesTotal").toString());
          long quotaBytesUsed = Long.valueOf(driveService.get("quotaBytesUsedAggregate").toString());
          callback.onInfo(quotaBytesTotal, quotaBytesUsed);
        } catch (Exception e) {
          callback.onError(e);
        }
        return null;
      }
    }.execute();
  }

  /**
   * Looks up or creates the folder with the given title. Any exception becomes a null result, and
   * the callback runs on the main thread in onPostExecute.
   */
  public void findDriveId(final String title, final DriveIdCallback callback) {
    new AsyncTask<Void, Void, DriveId>() {

      protected DriveId doInBackground(Void... voids) {
        try {
          return GoogleDriveManager.driveApi.getOrCreateVaultId(client, title);
        } catch (Exception ex) {
          return null;
        }
      }

      protected void onPostExecute(DriveId driveId) {
        if (driveId != null) {
          callback.onSuccess(driveId);
        } else {
          callback.onFailure();
        }
      }
    }.execute();
  }

  /**
   * The local directory holding the item's files, as resolved by the encryptor's storage helper;
   * uploads read part and thumbnail files from here.
   */
  private static File getItemFolder(FileEncryptor encryptor, StashItemInfo itemInfo) {
    return encryptor.getStorageHelper().getDirectory(itemInfo);
  }

  /**
   * Drive-contents failures and operation failures map to the same executing-operation error. An
   * exception that is none of the four listed types becomes UNKNOWN.
   */
  private static CloudFileProvider.UploadError toUploadError(Exception ex) {
    if (ex instanceof GoogleDriveAPI.FetchDriveIdException) {
      return CloudFileProvider.UploadError.UPLOAD_ERROR_GETTING_FILE_ID;
    } else if (ex instanceof GoogleDriveAPI.NewDriveContentsException) {
      return CloudFileProvider.UploadError.UPLOAD_ERROR_EXECUTING_OPERATION;
    } else if (ex instanceof GoogleDriveAPI.OperationErrorException) {
      return CloudFileProvider.UploadError.UPLOAD_ERROR_EXECUTING_OPERATION;
    } else if (ex instanceof GoogleDriveAPI.NetworkErrorException) {
      return CloudFileProvider.UploadError.NETWORK;
    } else {
      return CloudFileProvider.UploadError.UNKNOWN;
    }
  }

  /**
   * A failed drive id lookup is reported as an absent item rather than as an operation or network
   * error.
   */
  private static CloudFileProvider.DownloadError toDownloadError(Exception ex) {
    if (ex instanceof GoogleDriveAPI.FetchDriveIdException) {
      return CloudFileProvider.DownloadError.ABSENT_ITEM;
    } else if (ex instanceof GoogleDriveAPI.OperationErrorException) {
      return CloudFileProvider.DownloadError.DOWNLOAD_ERROR_EXECUTING_OPERATION;
    } else if (ex instanceof GoogleDriveAPI.NetworkErrorException) {
      return CloudFileProvider.DownloadError.NETWORK;
    } else {
      return CloudFileProvider.DownloadError.UNKNOWN;
    }
  }

  private static FileProvider.DeleteRestoreError toDeleteError(Exception ex) {
    if (ex instanceof GoogleDriveAPI.FetchDriveIdException) {
      return FileProvider.DeleteRestoreError.ABSENT_ITEM;
    } else if (ex instanceof GoogleDriveAPI.OperationErrorException) {
      return FileProvider.DeleteRestoreError.DELETE_ERROR_EXECUTING_OPERATION;
    } else if (ex instanceof GoogleDriveAPI.NetworkErrorException) {
      return FileProvider.DeleteRestoreError.NETWORK;
    } else {
      return FileProvider.DeleteRestoreError.UNKNOWN;
    }
  }

  /**
   * Receives the items whose stored cloud ids changed during a batch download.
   */
  public interface ItemsCallback {
    void onItemsReady(ArrayList<StashItemInfo> items);
  }

  public interface DriveIdCallback {
    void onSuccess(DriveId driveId);

    void onFailure();
  }

  /**
   * Resolves the stash folder id from the account's folder reference, uploads the file under name
   * into it, and reports the new resource id.
   */
  static class UploadFileTask extends AsyncTask<Void, Void, Void> {

    private final GoogleApiClient client;
    private final CloudProviderInfo account;
    private final File file;
    private final String name;
    private final CloudFileProvider.UploadCallback callback;

    UploadFileTask(GoogleApiClient client, CloudProviderInfo account, String name, File file,
        CloudFileProvider.UploadCallback callback) {
      this.account = account;
      this.client = client;
      this.file = file;
      this.name = name;
      this.callback = callback;
    }

    @Override
    protected Void doInBackground(Void... voids) {
      try {
        DriveId folderId = GoogleDriveManager.driveApi
            .findDriveIdWithFallback(client, account.getStashFolderReference(), "");
        DriveId driveId = GoogleDriveManager.driveApi
            .uploadFile(client, folderId, name, file);
        // Both the success and the error callback run on the background thread.
        callback.onSuccess(driveId.getResourceId());
      } catch (Exception ex) {
        callback.onError(ex);
      }
      return null;
    }
  }

  /**
   * Uploads every part and the thumbnail of each item into the stash folder and records the
   * returned resource ids. Progress is published after each fully uploaded item, and the uploaded
   * items and errors are reported together at the end.
   */
  static class UploadItemsTask extends AsyncTask<Void, Void, Void> {
    private final CloudProviderInfo account;
    private final GoogleApiClient client;
    private final FileEncryptor encryptor;
    private final CloudFileProvider.BatchUploadCallback callback;
    private final StashItemInfo[] items;

    private int progress;
    private Map<StashItemInfo, CloudFileProvider.UploadError> errors = new HashMap<>();
    private ArrayList<StashItemInfo> uploadedItems = new ArrayList<>();

    UploadItemsTask(CloudProviderInfo account,
        GoogleApiClient googleApiClient, FileEncryptor encryptor,
        CloudFileProvider.BatchUploadCallback callback, StashItemInfo... items) {
      this.account = account;
      this.client = googleApiClient;
      this.encryptor = encryptor;
      this.callback = callback;
      this.progress = 0;
      this.items = items;
    }

    @Override
    protected Void doInBackground(Void... voids) {
      // Stays null if the first lookup fails for any reason other than sign-in; the loop below
      // then retries the lookup before each part until it succeeds.
      DriveId fileId = null;

      try {
        fileId = GoogleDriveManager.driveApi
            .findDriveIdWithFallback(client,
                account.getStashFolderReference(), "");
      } catch (GoogleDriveAPI.SignInRequiredException ex) {
        // A sign-in failure ends the batch: onError runs on the background thread, and
        // onPostExecute still calls onComplete afterwards with empty lists.
        callback.onError(ex);
        return null;
      } catch (Exception ex) {
        // Other lookup failures are reported, and the batch goes on so the per-part retry can
        // recover.
        ex.printStackTrace();
        ErrorReporter.report(ex);
      }

      for (StashItemInfo item : items) {
        // Counted before the attempt, so a failed item still advances the count shown at the next
        // success. For example, with 4 items where item 2 fails, the update after item 3 shows 3
        // of 4 at 75%.
        progress++;
        try {
          JSONArray parts = item.getParts();
          for (int i = 0; i < parts.length(); ++i) {
            // If this retry throws, the item gets one error entry, and the next item tries again.
            if (fileId == null) {
              fileId = GoogleDriveManager.driveApi
                  .findDriveIdWithFallback(client,
                      account.getStashFolderReference(), "");
            }

            JSONObject entry = parts.getJSONObject(i);
            File itemFolder = getItemFolder(encryptor, item);
            // Each part file is expected in the item's folder under the name stored in its JSON
            // entry.
            File file = new File(itemFolder.getAbsoluteFile() +
                "/" +
                entry.getString("name"));
            DriveId driveId = GoogleDriveManager.driveApi
                .uploadFile(client, fileId, "", file);
            // The resource id goes into the entry under cloud_id, the key the delete and download
            // tasks read back.
            entry.put("cloud_id", driveId.getResourceId());
          }

          // The thumbnail is uploaded only when the item names one, and its resource id is stored
          // on the item.
          if (item.getThumbName() != null) {
            File itemFolder = encryptor.getStorageHelper().getDirectory(item);
            File file = new File(itemFolder, item.getThumbName());
            DriveId driveId = GoogleDriveManager.driveApi
                .uploadFile(client, fileId, "", file);
            item.setThumbCloudID(driveId.getResourceId());
          }
        } catch (Exception ex) {
          // A failure on any part or the thumbnail gives the item one error and leaves it out of
          // uploadedItems. Parts uploaded before the failure keep their cloud_id.
          errors.put(item, toUploadError(ex));
          continue;
        }
        publishProgress();
        uploadedItems.add(item);
      }
      return null;
    }

    @Override
    protected void onProgressUpdate(Void... voids) {
      // Integer percentage: 1 of 3 gives 33, and 3 of 4 gives 75.
      int progressPercentage = (progress * 100 / items.length);
      callback.onProgress(progress, items.length, progressPercentage);
    }

    /**
     * Runs on the main thread after doInBackground, including after the sign-in early return.
     */
    protected void onPostExecute(Void voids) {
      callback.onComplete(uploadedItems, errors);
    }
  }

  /**
   * Deletes each item's parts and then its thumbnail by stored cloud id and name. A part that
   * cannot be found counts as already removed.
   */
  static class DeleteItemsTask extends AsyncTask<Void, Void, Void> {

    private final GoogleApiClient client;
    private final StashItemInfo[] items;
    private final FileProvider.DeleteRestoreCallback callback;

    private ArrayList<StashItemInfo> deletedItems = new ArrayList<>();
    private Map<StashItemInfo, FileProvider.DeleteRestoreError> errors = new HashMap<>();

    DeleteItemsTask(GoogleApiClient googleApiClient,
        FileProvider.DeleteRestoreCallback callback, StashItemInfo... items) {
      this.client = googleApiClient;
      this.items = items;
      this.callback = callback;
    }

    @Override
    protected Void doInBackground(Void... voids) {
      for (StashItemInfo item : items) {
        JSONArray parts = item.getParts();
        try {
          for (int i = 0; i < parts.length(); ++i) {
            JSONObject part = parts.getJSONObject(i);
            // A part with no cloud_id passes an empty id, and the name is passed alongside it.
            String cloudId = part.optString("cloud_id", "");
            String name = part.getString("name");
            try {
              GoogleDriveManager.driveApi.deleteFile(client, cloudId, name);
            } catch (GoogleDriveAPI.FetchDriveIdException ex) {
              // A part whose drive id cannot be found is skipped, and the remaining parts are
              // still deleted.
              continue;
            }
          }
          // Runs after all parts, using the thumbnail's stored cloud id and name.
          GoogleDriveManager.driveApi.deleteFile(client,
              item.getThumbCloudID(),
              item.getThumbName());
        } catch (Exception ex) {
          // A FetchDriveIdException arriving here from the thumbnail delete falls through, so the
          // item still counts as deleted. Any other failure records an error and leaves the item
          // out of deletedItems.
          if (!(ex instanceof GoogleDriveAPI.FetchDriveIdException)) {
            errors.put(item, toDeleteError(ex));
            continue;
          }
        }
        publishProgress();
        deletedItems.add(item);
      }
      return null;
    }

    /**
     * Runs on the main thread and reports the deleted items together with the per-item errors.
     */
    protected void onPostExecute(Void voids) {
      callback.onComplete(deletedItems, errors);
    }
  }

  /**
   * Downloads each item's parts and thumbnail into one folder and records any resource id the API
   * returns. Successful items, the subset whose ids changed, and the failures are reported at the
   * end.
   */
  static class DownloadItemsTask extends AsyncTask<Void, Void, Void> {

    private final GoogleApiClient client;
    private final StashItemInfo[] items;
    private final CloudFileProvider.BatchDownloadCallback callback;
    private final File folder;
    private final boolean downloadParts;
    private final ItemsCallback listener;

    private ArrayList<StashItemInfo> downloadedItems = new ArrayList<>();
    private ArrayList<StashItemInfo> updatedItems = new ArrayList<>();
    private Map<StashItemInfo, CloudFileProvider.DownloadError> errors = new HashMap<>();
    private boolean changed;

    DownloadItemsTask(File folder, GoogleApiClient googleApiClient,
        CloudFileProvider.BatchDownloadCallback callback, ItemsCallback listener,
        boolean downloadParts, StashItemInfo... items) {
      this.client = googleApiClient;
      this.callback = callback;
      this.items = items;
      this.folder = folder;
      this.downloadParts = downloadParts;
      this.listener = listener;
      changed = false;
    }

    @Override
    protected Void doInBackground(Void... voids) {
      for (StashItemInfo item : items) {
        JSONArray parts = item.getParts();
        // Reset for each item, so updatedItems only gets items whose own ids were refreshed.
        changed = false;
        try {
          // When set, only the thumbnail is downloaded
          if (!downloadParts) {
            for (int i = 0; i < parts.length(); ++i) {
              JSONObject part = parts.getJSONObject(i);
              // Each part is written into folder under its stored name.
              File file = new File(folder, part.getString("name"));
              DriveId driveId = GoogleDriveManager.driveApi
                  .downloadFile(client,
                      part.optString("cloud_id", ""), file);
              // A non-null DriveId means a resource id came back. It replaces the stored cloud_id
              // and marks the item as changed.
              if (driveId != null) {
                part.put("cloud_id", driveId.getResourceId());
                changed = true;
              }
            }
          }
          if (item.getThumbName() != null) {
            File file = new File(folder, item.getThumbName());
            DriveId driveId = GoogleDriveManager.driveApi
                .downloadFile(client,
                    item.getThumbCloudID(), file);
            if (driveId != null) {
              item.setThumbCloudID(driveId.getResourceId());
              changed = true;
            }
          }
        } catch (Exception ex) {
          // Any failure records the item's error and leaves it out of both lists, even if some of
          // its files were already downloaded.
          errors.put(item, toDownloadError(ex));
          continue;
        }
        if (changed) {
          updatedItems.add(item);
        }
        publishProgress();
        downloadedItems.add(item);
      }
      return null;
    }

    protected void onPostExecute(Void voids) {
      // Both callbacks run on the main thread. For example, with 3 items where one fails and one
      // gets a new id, the lists are downloaded 2, errors 1 and updated 1.
      callback.onComplete(downloadedItems, errors);
      listener.onItemsReady(updatedItems);
    }
  }

  /**
   * fileName holds the drive id string passed to downloadFile and is used as the id; the callbacks
   * run on the background thread.
   */
  static class DownloadFileTask extends AsyncTask<Void, Void, Void> {
    private final GoogleApiClient client;
    private final File file;
    private final String fileName;
    private final CloudFileProvider.DownloadCallback callback;

    DownloadFileTask(GoogleApiClient client, CloudFileProvider.DownloadCallback callback,
        File file, String fileName) {
      this.client = client;
      this.callback = callback;
      this.file = file;
      this.fileName = fileName;
    }

    @Override
    protected Void doInBackground(Void... voids) {
      try {
        GoogleDriveManager.driveApi.downloadFile(client, fileName, file);
        callback.onSuccess();
      } catch (Exception ex) {
        callback.onError(ex);
      }
      return null;
    }
  }
}
