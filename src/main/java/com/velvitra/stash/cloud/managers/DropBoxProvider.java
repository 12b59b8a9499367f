/*
 * Stores vault items in a Dropbox account through the Dropbox v2 client, as a CloudFileProvider.
 * Each item is a list of named parts plus an optional thumbnail, all kept flat in one remote
 * folder that getRemoteStashPath resolves and caches, and the names match the files in the local
 * stash folder. The batch upload, download and delete methods run blocking per-item helpers on the
 * AsyncTask thread pool, collect successes and per-item errors, and call onComplete from
 * onPostExecute. Linking an account starts the Dropbox OAuth flow; onResume then picks up the
 * token, reinitializes the shared client and fetches account and space details through
 * AccountInfoTask.
 */
package com.velvitra.stash.cloud.managers;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.files.DeleteErrorException;
import com.dropbox.core.v2.files.WriteMode;
import com.velvitra.stash.cloud.fragments.ProviderSetupFragment;
import com.velvitra.stash.cloud.utils.CloudProviderException;
import com.velvitra.stash.cloud.utils.ProviderType;
import com.velvitra.stash.data.StashItemInfo;
import com.velvitra.stash.encrypt.FileEncryptor;
import com.velvitra.stash.fileprovider.CloudFileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import com.dropbox.core.android.Auth;
import com.dropbox.core.v2.DbxClientV2;
import unnamed.DropboxClientHolder;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.FolderMetadata;
import com.dropbox.core.v2.users.FullAccount;
import com.dropbox.core.v2.users.SpaceUsage;

/**
 * Implements the setup fragment's activity callbacks so the fragment can forward onResume, where
 * the OAuth token is collected after the browser flow returns.
 */
public class DropBoxProvider extends CloudFileProvider implements ProviderSetupFragment.ActivityCallbacks {

    /**
     * Compared with the enum tag name of a path lookup error, so a delete of a file that is
     * already gone counts as done instead of failing.
     */
    private static final String TAG_NOT_FOUND = "NOT_FOUND";
    /**
     * Cached metadata of the remote vault folder, set by getRemoteStashPath or createDefaultFolder
     * and never cleared; every remote path is its lower-case path plus "/" plus a file name.
     */
    private FolderMetadata mStashPath;
    /**
     * Cached client, null until getApi or initDropboxClient sets it. getRemoteStashPath and
     * createDefaultFolder read this field directly, which works in the helpers because getApi() is
     * evaluated as the call target before getRemoteStashPath() runs as an argument.
     */
    private DbxClientV2 api;
    /**
     * Set by connectAccount and read in onResume, which is how the OAuth result reaches the caller
     * that started the link.
     */
    private ConnectAccountCallback mAuthListener;


    public DropBoxProvider() {
    }

    public DropBoxProvider(String key) {
        super(key, ProviderType.DROP_BOX);
    }

    public void onCreate() {

    }

    /**
     * Items with sync configuration 0 are rejected with INVALID_SYNC_CONFIG before any network
     * call. Each other item goes through the blocking deleteItem, thumbnail included, and the
     * exception type is mapped to a DeleteRestoreError. Unlike the upload and download batches, no
     * onProgress call is made here.
     */
    @Override
    public void deleteItem(final DeleteRestoreCallback callback, final StashItemInfo... items) {
        final List<StashItemInfo> successItems = new ArrayList<>();
        final Map<StashItemInfo, DeleteRestoreError> errors = new HashMap<>();
        new AsyncTask<Void, StashItemInfo[], Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                for (StashItemInfo item : items) {
                    if (item.getSyncConfiguration() == 0) {
                        errors.put(item, DeleteRestoreError.INVALID_SYNC_CONFIG);
                        continue;
                    }
                    try {
                        deleteItem(item, true);
                        successItems.add(item);
                    } catch (CloudProviderException e) {
                        // As shown, the blocking deleteItem only throws REMOVE_PART or
                        // REMOVE_THUMB, because it catches every exception, network failures
                        // included, and rethrows one of those two types.
                        switch (e.getTypeError()) {
                            case NETWORK:
                                errors.put(item, DeleteRestoreError.NETWORK);
                                break;
                            case REMOVE_PART:
                                errors.put(item, DeleteRestoreError.ABSENT_ITEM);
                                break;
                            case REMOVE_THUMB:
                                errors.put(item, DeleteRestoreError.ABSENT_THUMB_ITEM);
                                break;
                            default:
                                errors.put(item, DeleteRestoreError.UNKNOWN);
                                break;
                        }
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                callback.onComplete(successItems, errors);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Deletes each part by name, then the thumbnail if asked. A part that is already missing (path
     * lookup not_found) is skipped; any other failure stops at that part with REMOVE_PART.
     * Example: parts a, b, c where b is absent gives deletes of a and c and a normal return; if b
     * fails for another reason, c is left on the server. A missing thumbnail also returns
     * normally.
     */
    public void deleteItem(StashItemInfo item, boolean deleteThumb) throws CloudProviderException {
        JSONArray parts = item.getParts();
        for (int i = 0; i < parts.length(); i++) {
            try {
                JSONObject o = parts.getJSONObject(i);
                this.getApi().files().delete(this.getRemoteStashPath().getPathLower() + "/" + o.getString("name"));
            } catch (Exception e) {
                if (e instanceof DeleteErrorException) {
                    if (((DeleteErrorException) e).errorValue.isPathLookup()
                            && ((DeleteErrorException) e).errorValue.getPathLookupValue().tag().name().equals(TAG_NOT_FOUND))
                        continue;
                }
                throw new CloudProviderException(CloudProviderException.TypeError.REMOVE_PART);
            }
        }

        // Reached only after every part was deleted or found absent, so a REMOVE_PART failure
        // leaves the thumbnail in place.
        if (deleteThumb) {
            try {
                this.getApi().files().delete(this.getRemoteStashPath().getPathLower() + "/" + item.getThumbName());
            } catch (Exception e) {
                if (e instanceof DeleteErrorException) {
                    if (((DeleteErrorException) e).errorValue.isPathLookup()
                            && ((DeleteErrorException) e).errorValue.getPathLookupValue().tag().name().equals(TAG_NOT_FOUND))
                        return;
                }
                throw new CloudProviderException(CloudProviderException.TypeError.REMOVE_THUMB);
            }
        }
    }


    /**
     * Documents and items with an empty thumbnail name upload only their parts; every other item
     * also needs its thumbnail file from the local stash folder. Any failure is recorded as
     * NETWORK whatever its cause. onProgress runs on the worker thread after each item, success or
     * not, and an empty items array skips the loop, so the division below never sees zero.
     */
    @Override
    public void uploadFile(final BatchUploadCallback callback, final StashItemInfo... items) {
        final List<StashItemInfo> successItems = new ArrayList<>();
        final Map<StashItemInfo, UploadError> errors = new HashMap<>();
        new AsyncTask<Void, StashItemInfo[], Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                int progress = 0, total = items.length;

                for (StashItemInfo item : items) {
                    if ((item.getFileType() == FileEncryptor.FILE_TYPE.DOCUMENT) || TextUtils.isEmpty(item.getThumbName())) {
                        if (uploadFile(item)) {
                            successItems.add(item);
                        } else {
                            Log.d("WTF", "doInBackground: ERROR NETWORK");
                            errors.put(item, UploadError.NETWORK);
                        }
                    } else {
                        File thumb = new File(getLocalStashPath(item), item.getThumbName());
                        // The && short-circuits: the thumbnail is uploaded only when all parts
                        // succeeded.
                        if (uploadFile(item) && uploadThumb(thumb)) {
                            successItems.add(item);
                        } else {
                            Log.d("WTF", "doInBackground: ERROR NETWORK");
                            errors.put(item, UploadError.NETWORK);
                        }
                    }
                    progress++;
                    // Percent uses integer division: with 3 items the calls are (0,3,33),
                    // (1,3,66), (2,3,100).
                    callback.onProgress(progress - 1, total, progress * 100 / total);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                callback.onComplete(successItems, errors);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Uploads each part from the item's local stash folder under its own name, in WriteMode.OVERWRITE.
     * Returns false on the first failure, so parts uploaded before it stay on the server. The
     * collected metadata list is never read.
     */
    public boolean uploadFile(StashItemInfo item) {
        File parent = getLocalStashPath(item);
        int partsCount = item.getParts().length();

        List<FileMetadata> fileMetadataList = new ArrayList<>();
        //Envia as partes
        for (int i = 0; i < partsCount; i++) {
            try {
                JSONObject o = item.getParts().getJSONObject(i);
                FileInputStream is = new FileInputStream(parent.getAbsoluteFile() + "/" + o.getString("name"));
                // Remote name equals the local part name, so a later download of the same item
                // finds the part under that name.
                FileMetadata fileMetadata = this.getApi().files().uploadBuilder(this.getRemoteStashPath()
                        .getPathLower() + "/" + o.getString("name")).withMode(WriteMode.OVERWRITE).uploadAndFinish(is);
                fileMetadataList.add(fileMetadata);
            } catch (Exception e) {
                Log.d("WTF", "doInBackground: ERROR NETWORK");
                return false;
            }
        }
        return true;
    }


    /**
     * Without deleteOnSuccess, a non-document's thumbnail is fetched first and its parts only if
     * that worked; either failure gives NETWORK. With deleteOnSuccess, parts are never fetched:
     * non-documents download only the thumbnail and fail with ABSENT_THUMBNAIL, and documents
     * succeed without any network call. Progress is reported as in the upload batch.
     */
    @Override
    public void downloadFile(final BatchDownloadCallback callback, final File destination, final boolean deleteOnSuccess, final StashItemInfo... items) {
        final List<StashItemInfo> successItems = new ArrayList<>();
        final Map<StashItemInfo, DownloadError> errors = new HashMap<>();
        new AsyncTask<Void, StashItemInfo[], Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // An invalid destination marks every item as an error and skips the loop below.
                // onComplete is then called once from onPostExecute.
                if (destination == null || !destination.exists()) {
                    for (StashItemInfo item : items)
                        errors.put(item, DownloadError.INVALID_DESTINY_PATH);
                    return null;
                }
                int progress = 0, total = items.length;

                for (StashItemInfo item : items) {
                    if (!deleteOnSuccess) {
                        boolean downloadSuccess = true;
                        if (item.getFileType() != FileEncryptor.FILE_TYPE.DOCUMENT) {
                            File thumb = new File(destination, item.getThumbName());
                            downloadSuccess = downloadThumb(thumb);
                        }
                        // For documents downloadSuccess stays true, so only the parts decide the
                        // outcome.
                        if (downloadSuccess && downloadFile(destination, item)) {
                            successItems.add(item);
                        } else {
                            errors.put(item, DownloadError.NETWORK);
                        }
                    } else {
                        if (item.getFileType() != FileEncryptor.FILE_TYPE.DOCUMENT) {
                            File thumb = new File(destination, item.getThumbName());
                            if (downloadThumb(thumb)) {
                                successItems.add(item);
                            } else {
                                errors.put(item, DownloadError.ABSENT_THUMBNAIL);
                            }
                        } else {
                            successItems.add(item);
                        }
                    }
                    progress++;
                    callback.onProgress(progress - 1, total, progress * 100 / total);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                callback.onComplete(successItems, errors);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * The remote name is the local file's name, so the caller picks which thumbnail to fetch by
     * naming the target file. Any exception, including a missing remote file, gives false.
     */
    public boolean downloadThumb(File thumb) {
        try {
            FileOutputStream fos = new FileOutputStream(thumb);
            this.getApi().files().download(this.getRemoteStashPath()
                    .getPathLower() + "/" + thumb.getName()).download(fos);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * A missing local file returns false without any network call.
     */
    public boolean uploadThumb(File thumb) {
        if (!thumb.exists()) return false;
        try {
            FileInputStream is = new FileInputStream(thumb);
            this.getApi().files().uploadBuilder(this.getRemoteStashPath()
                    .getPathLower() + "/" + thumb.getName()).withMode(WriteMode.OVERWRITE).uploadAndFinish(is);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    @Override
    public void downloadFile(final DownloadCallback callback, final File destination, final String remote) {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    // The download goes to a temporary file that replaces the destination only
                    // once complete. The remote name comes from destination.getName(), and the
                    // remote argument is not used.
                    File temp = new File(destination.getPath() + ".download");
                    try (FileOutputStream fos = new FileOutputStream(temp)) {
                        getApi().files().download(getRemoteStashPath()
                                .getPathLower() + "/" + destination.getName()).download(fos);
                    }
                    // renameTo reports failure through its return value, so it is turned into an
                    // exception to reach the cleanup and onError path below.
                    if (!temp.renameTo(destination)) throw new Exception("Rename failed");
                    callback.onSuccess();
                } catch (Exception e) {
                    // Runs for any failure, so no partial ".download" file is left behind; both
                    // callbacks run on the pool thread, not the main thread.
                    new File(destination.getPath() + ".download").delete();
                    callback.onError(e);
                }
                return null;
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * A missing file reports onError at once on the caller's thread; otherwise the upload runs on
     * the pool. The remote argument is not used: the file goes into the vault folder under its own
     * name, and onSuccess, called on the worker thread, receives that full remote path.
     */
    @Override
    public void uploadFile(final String remote, final File file, final UploadCallback callback) {
        if (!file.exists()) {
            callback.onError(new Exception("File not exist"));
            return;
        }

        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    FileInputStream is = new FileInputStream(file);
                    getApi().files().uploadBuilder(getRemoteStashPath()
                            .getPathLower() + "/" + file.getName()).withMode(WriteMode.OVERWRITE).uploadAndFinish(is);
                    callback.onSuccess(DropBoxProvider.this.getRemoteStashPath()
                            .getPathLower() + "/" + file.getName());
                } catch (Exception e) {
                    callback.onError(e);
                }
                return null;
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    //Download um arquivo e coloca na pasta destino
    public boolean downloadFile(File destination, StashItemInfo item) {
        // Holds only the parts whose download finished, which is the set deleted if a later part
        // fails.
        List<File> fileMetadataList = new ArrayList<>();
        int partsCount = item.getParts().length();

        boolean failed = false;
        //Recebe as partes
        for (int i = 0; i < partsCount && !failed; i++) {
            try {
                JSONObject o = item.getParts().getJSONObject(i);
                String name = o.getString("name");
                File f = new File(destination, name);
                FileOutputStream fos = new FileOutputStream(f);
                this.getApi().files().download(this.getRemoteStashPath()
                        .getPathLower() + "/" + name).download(fos);
                fileMetadataList.add(f);
            } catch (Exception e) {
                failed = true;
            }
        }

        //Caso tenha falhado, deleta as partes
        if (failed) {
            // Deletes the parts already fetched, so a failed item does not leave part of its file
            // set in the destination.
            for (int i = 0; i < fileMetadataList.size(); i++) {
                File f = fileMetadataList.get(i);
                if (f.exists()) f.delete();
            }
            return false;
        }
        return true;
    }

    /**
     * Reinitializes the shared client with the stored token on every call, then reads space
     * through AccountInfoTask; results arrive on the main thread as (total, used) and a null
     * callback is ignored.
     */
    @Override
    public void getStorageInfo(final StorageInfoCallback callback) {
        initDropboxClient(getProviderInfo().getAccessToken());
        AsyncTask<Void, Void, DropboxAccountInfo> task = new AccountInfoTask(DropboxClientHolder.getClient(), new AccountInfoCallback() {
            @Override
            public void onSuccess(DropboxAccountInfo accountInfo) {
                if (callback != null) {
                    callback.onInfo(accountInfo.getTotalBytes(), accountInfo.getUsedBytes());
                }
            }

            @Override
            public void onFailure(Exception e) {
                if (callback != null) {
                    callback.onError(e);
                }
            }
        });
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Revokes the current token first, ignoring any error, then opens the Dropbox OAuth flow with
     * an app key read from a string resource by its numeric id. email and signOutFirst are not
     * used. The token is collected later in onResume.
     */
    @Override
    public void connectAccount(@NonNull Activity activity, @Nullable String email, boolean signOutFirst, ConnectAccountCallback listener) {
        mAuthListener = listener;
        try {
            getApi().auth().tokenRevoke();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Auth
                .startOAuth2Authentication(activity, activity.getResources().getString(2131755318));
    }

    /**
     * Left empty because the Dropbox flow reports back through Auth.getOAuth2Token in onResume,
     * not through an activity result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * An empty token after the flow returns is reported to the connect listener as error code 2.
     */
    @Override
    public void onResume() {
        final String token = Auth.getOAuth2Token();
        if (!TextUtils.isEmpty(token)) {

            initDropboxClient(token);
            // On success the connect listener gets the display name, the token and the space
            // figures. A failure reports error code 0.
            AsyncTask<Void, Void, DropboxAccountInfo> task = new AccountInfoTask(DropboxClientHolder.getClient(), new AccountInfoCallback() {
                @Override
                public void onSuccess(DropboxAccountInfo accountInfo) {
                    AccountInfo info = new AccountInfo(ProviderType.DROP_BOX, accountInfo.getDisplayName(),
                            token);
                    info.setTotalSpace(accountInfo.getTotalBytes());
                    info.setUsedSpace(accountInfo.getUsedBytes());
                    if (mAuthListener != null) {
                        mAuthListener.onConnected(info);
                    }
                }

                @Override
                public void onFailure(Exception e) {
                    if (mAuthListener != null) {
                        mAuthListener.onError(0);
                    }
                }
            });
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        } else {
            if (mAuthListener != null) {
                mAuthListener.onError(2);
            }
        }


    }

    /**
     * Lazily takes the shared client, initializing the holder with the stored token only if
     * nothing has initialized it yet. initDropboxClient replaces the cached client with the newly
     * initialized one.
     */
    public DbxClientV2 getApi() {
        if (api == null) {
            if (!DropboxClientHolder.isInitialized())
                DropboxClientHolder.initialize(getProviderInfo().getAccessToken());
            api = DropboxClientHolder.getClient();
        }
        return api;
    }

    /**
     * Returns the cached folder if set; otherwise looks up the fixed vault path, and any
     * DbxException from the lookup, a missing folder included, leads to createDefaultFolder. If
     * that also fails, null comes back and the caller's getPathLower throws inside its own catch
     * block, ending that operation as a failure.
     */
    public FolderMetadata getRemoteStashPath() {
        if (mStashPath != null) return mStashPath;
        try {
            return mStashPath = (FolderMetadata) api.files().getMetadata("/dfndr-vault");
        } catch (DbxException e) {
            return createDefaultFolder();
        }
    }

    /**
     * Reports success with a null id without contacting Dropbox; the only folder used is the one
     * getRemoteStashPath resolves or creates.
     */
    @Override
    public void createFolder(String folder, CreateFolderCallback callback) {
        callback.onSuccess(null);
    }

    /**
     * Caches and returns the new folder; on any error it returns null and leaves the cache empty,
     * so the next getRemoteStashPath call tries the lookup again.
     */
    public FolderMetadata createDefaultFolder() {

        try {
            return mStashPath = api.files().createFolder("/dfndr-vault");
        } catch (Exception e) {
        }
        return null;
    }


    /**
     * Always reinitializes the shared holder and replaces the cached client, while the cached
     * folder metadata in mStashPath is kept.
     */
    public void initDropboxClient(String token) {
        DropboxClientHolder.initialize(token);
        api = DropboxClientHolder.getClient();
    }

    /**
     * Snapshot of the account passed from AccountInfoTask to its callback; accountId is stored but
     * has no getter.
     */
    public class DropboxAccountInfo {
        //id do usuario dropbox.
        private String accountId;
        //Nome completo do usuario.
        private String displayName;
        //Quantidade total de byte no dropbox.
        private long totalBytes;
        //Quantidade de byte utilizado no dropbox.
        private long usedBytes;

        public DropboxAccountInfo(String accountId, String displayName, long totalBytes, long usedBytes) {
            this.accountId = accountId;
            this.displayName = displayName;
            this.totalBytes = totalBytes;
            this.usedBytes = usedBytes;
        }

        public String getDisplayName() {
            return displayName;
        }

        public long getUsedBytes() {
            return usedBytes;
        }

        public long getTotalBytes() {
            return totalBytes;
        }
    }

    /**
     * notifyResult calls exactly one of these once per task, on the main thread.
     */
    public interface AccountInfoCallback {
        void onSuccess(DropboxAccountInfo accountInfo);

        void onFailure(Exception e);
    }

    /**
     * Fetches in doInBackground and reports in onPostExecute; the error field written on the
     * worker thread decides, on the main thread, whether onFailure or onSuccess runs.
     */
    public class AccountInfoTask extends AsyncTask<Void, Void, DropboxAccountInfo> {

        private final DbxClientV2 api;
        private final AccountInfoCallback callback;
        private Exception error;

        AccountInfoTask(DbxClientV2 api, AccountInfoCallback callback) {
            this.api = api;
            this.callback = callback;
        }

        @Override
        protected void onPostExecute(DropboxAccountInfo accountInfo) {
            super.onPostExecute(accountInfo);
            notifyResult(accountInfo);
        }

        @Override
        protected DropboxAccountInfo doInBackground(Void... params) {
            return fetchAccountInfo(params);
        }

        protected void notifyResult(DropboxAccountInfo result) {
            if (error != null) {
                callback.onFailure(error);
            } else {
                callback.onSuccess(result);
            }
        }

        /**
         * Makes two calls, space usage then the current account. Total bytes come from the
         * individual allocation or, for a team account, the team's allocation. Only a DbxException
         * is caught; it is saved in error and null is returned.
         */
        protected DropboxAccountInfo fetchAccountInfo(Void... params) {
            try {

                SpaceUsage spaceUsage = this.api.users().getSpaceUsage();
                FullAccount user = this.api.users().getCurrentAccount();
                long allocatedBytes;
                if (spaceUsage.getAllocation().isIndividual()) {
                    allocatedBytes = spaceUsage.getAllocation().getIndividualValue().getAllocated();
                } else {
                    allocatedBytes = spaceUsage.getAllocation().getTeamValue().getAllocated();
                }

                return new DropboxAccountInfo(user.getAccountId(), user.getName().getDisplayName(), allocatedBytes, spaceUsage.getUsed());

            } catch (DbxException e) {
                error = e;
                return null;
            }
        }
    }

}
