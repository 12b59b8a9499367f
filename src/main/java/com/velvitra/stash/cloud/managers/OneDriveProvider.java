/*
 * Stores vault items in the user's OneDrive through the Microsoft Graph SDK, with Volley used for
 * the raw file downloads. Each item is a set of encrypted part files described by a JSON array;
 * each part has a "name" and, once uploaded, a "cloud_id". Upload writes that cloud_id, and
 * download and delete later read it. The batch upload, delete and download methods start one
 * per-item operation for each item, count the callbacks that come back, and report progress and
 * then a single onComplete. Every operation first copies the provider's access token into
 * OneDriveAuthManager, which the Graph client reached through BearerTokenInterceptor then uses.
 * Account linking runs in order: connectAccount starts authorization, processAuthorizationCode
 * passes the redirect intent back, and onTokenRequestCompleted creates the vault folder and reads
 * the user.
 */
package com.velvitra.stash.cloud.managers;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.microsoft.graph.core.ClientException;
import com.microsoft.graph.core.GraphErrorCodes;
import com.microsoft.graph.concurrency.ChunkedUploadProvider;
import com.microsoft.graph.models.extensions.DriveItem;
import com.microsoft.graph.models.extensions.Drive;
import com.microsoft.graph.models.extensions.Folder;
import com.microsoft.graph.concurrency.ICallback;
import com.google.gson.JsonPrimitive;
import com.microsoft.graph.concurrency.IProgressCallback;
import com.microsoft.graph.options.QueryOption;
import com.microsoft.graph.options.Option;
import net.openid.appauth.TokenResponse;
import com.microsoft.graph.models.extensions.UploadSession;
import com.microsoft.graph.models.extensions.User;
import com.microsoft.graph.http.GraphServiceException;
import net.openid.appauth.AuthorizationService;
import com.velvitra.stash.StashApplication;
import com.velvitra.stash.cloud.managers.onedrive.TokenNotFoundException;
import com.velvitra.stash.cloud.utils.ProviderType;
import com.velvitra.stash.data.StashItemInfo;
import com.velvitra.stash.encrypt.FileEncryptor;
import com.velvitra.stash.fileprovider.CloudFileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.openid.appauth.AuthorizationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BearerTokenInterceptor;
import unnamed.ByteArrayRequest;
import unnamed.CreateUploadSessionRequest;
import unnamed.Logger;
import unnamed.OneDriveAuthManager;
import unnamed.OneDriveConfig;

/**
 * Registers itself as the AppAuth token callback when processAuthorizationCode hands the redirect
 * intent to OneDriveAuthManager, so the token exchange result arrives in onTokenRequestCompleted.
 */
public class OneDriveProvider extends CloudFileProvider implements AuthorizationService.TokenResponseCallback {

    /**
     * Counts the items of the current batch download that have reported, whether they succeeded or
     * failed. Each batch downloadFile call resets it to 0, and it is compared with the batch size
     * to choose onComplete over onProgress.
     */
    int mDownloadedIndex;

    /**
     * Set only by processAuthorizationCode and read when the token exchange completes. While it is
     * null, a successful exchange only logs a warning and a failed one reports nothing.
     */
    private ConnectAccountCallback mListener;

    /**
     * Shared finish counter for batch uploads and batch deletes; each of those batch methods
     * resets it to 0 before starting its items.
     */
    int mUploadControlIndex;

    /**
     * Reset at the start of each single-item upload or delete; the error state of an item is kept
     * in that item's own task.
     */
    boolean mUploadHasError;

    /**
     * Reset at the start of each single-item upload or delete; the finished parts of an item are
     * counted in that item's own task.
     */
    int mUploadPartIndex;

    /**
     * Empty until createStashFolder succeeds on this instance; until then getStashPathReference
     * falls back to the reference kept in the provider info.
     */
    private String stashPathReference = "";

    public OneDriveProvider(String userOauth2Id) {
        super(userOauth2Id, ProviderType.ONE_DRIVE);
    }

    public OneDriveProvider() {
        super();
    }

    /**
     * Reports one result for a folder creation or for a whole item upload. For an upload,
     * onSuccess receives the id of whichever drive item finished last.
     */
    interface FolderCallback {
        void onError(UploadError error);

        void onSuccess(String val);
    }

    /**
     * Creates the "dfndr-vault" folder under the drive root and remembers its id. Name clashes map
     * to ALREADY_EXIST; service outages and any other failure map to NETWORK.
     */
    private void createStashFolder(final FolderCallback callback) {
        DriveItem driveItem = new DriveItem();
        driveItem.name = "dfndr-vault";
        // An empty Folder facet makes the POST create a folder instead of a file.
        driveItem.folder = new Folder();

        // Posted as a child of the drive root; the response is the created item, whose id becomes
        // the vault folder reference.
        BearerTokenInterceptor.getInstance().getRetrofit().me().drive().root().children().buildRequest().post(driveItem,
                new ICallback<DriveItem>() {
                    @Override
                    public void success(DriveItem result) {
                        // The callback runs before the field is assigned, so getStashPathReference
                        // called inside onSuccess still returns the previous reference.
                        callback.onSuccess(result.id);
                        stashPathReference = result.id;
                    }

                    @Override
                    public void failure(ClientException error) {
                        if((error instanceof GraphServiceException && ((GraphServiceException) error).getServiceError().isError(GraphErrorCodes.NAME_ALREADY_EXISTS))) {
                            callback.onError(UploadError.ALREADY_EXIST);
                        }
                        else if((error instanceof GraphServiceException && ((GraphServiceException) error).getServiceError().isError(GraphErrorCodes.SERVICE_NOT_AVAILABLE))) {
                            callback.onError(UploadError.NETWORK);
                        }
                        else {
                            error.printStackTrace();
                            callback.onError(UploadError.NETWORK);
                        }
                    }
                });
    }

    /**
     * Sends no request; success is reported with a null id for any folder name.
     */
    @Override
    public void createFolder(String folderName, CreateFolderCallback callback) {
        callback.onSuccess(null);
    }


    /**
     * Called once per item, after the delete request of every part of that item has answered.
     */
    interface DeleteCallback {
        void onDeleted();

        void onError(DeleteRestoreError error);
    }

    @Override
    public void deleteItem(final DeleteRestoreCallback callback, StashItemInfo... infos) {
        // Starts the items one after another on this background thread. Each per-item delete runs
        // its own task, so the per-item callbacks arrive later and in any order.
        class DeleteAsyncTask extends AsyncTask<Void, Void, Void> {
            final List<StashItemInfo> deletedItems = new ArrayList<>();
            final Map<StashItemInfo, DeleteRestoreError> errors = new HashMap<>();

            @Override
            protected Void doInBackground(Void... params) {

                final int total = infos.length;
                // With an empty batch the loop never runs, so neither onComplete nor onProgress is
                // called.
                mUploadControlIndex = 0;

                for (final StashItemInfo item : infos) {

                    // The single-item delete calls onDeleted or onError once per item, after all
                    // of its parts have reported.
                    deleteItem(item, new DeleteCallback() {
                        @Override
                        public void onDeleted() {
                            mUploadControlIndex++;
                            deletedItems.add(item);

                            if (mUploadControlIndex == total) {
                                callback.onComplete(deletedItems, errors);
                            } else {
                                // The percent counts one item ahead. With total 4, after the first
                                // item mUploadControlIndex is 1, so the percent is (1 + 1) * 100 /
                                // 4 = 50. The last item goes to onComplete instead, so 100 is
                                // never sent here.
                                callback.onProgress(
                                        mUploadControlIndex,
                                        total,
                                        (mUploadControlIndex + 1) * 100 / total);
                            }
                        }

                        @Override
                        public void onError(DeleteRestoreError error) {

                            // A failed item counts toward the same total as a deleted one, so the
                            // batch still completes when every item fails.
                            mUploadControlIndex++;
                            errors.put(item, error);

                            if (mUploadControlIndex == total) {
                                callback.onComplete(deletedItems, errors);
                            } else {
                                callback.onProgress(
                                        mUploadControlIndex,
                                        total,
                                        (mUploadControlIndex + 1) * 100 / total);
                            }
                        }
                    });

                }

                return null;
            }
        }

        new DeleteAsyncTask().execute();
    }

    /**
     * Sends one delete request per part, using each part's "cloud_id"; the callback is called once,
     * after the last part reports, with an error if any part failed. An item with no parts reports
     * nothing.
     */
    public void deleteItem(final StashItemInfo stashMapInfo, final DeleteCallback callback) {

        // Copies the stored token into the auth manager before any request, so the Graph client
        // sends this account's token.
        OneDriveAuthManager.getInstance().setAccessToken(getProviderInfo().getAccessToken());

        // partCount, donePartCount and partError belong to this one item, so parallel items never
        // mix their counts.
        class DeleteAsyncTask extends AsyncTask<Void, Void, Void> {

            private int partCount;
            private int donePartCount;
            private DeleteRestoreError partError;

            // Counts one finished part; the callback is called once, when the last part reports.
            private synchronized void onPartDone(DeleteRestoreError error) {
                if (error != null) {
                    // When several parts fail, the error of the last failure to report is the one
                    // sent. For example, ABSENT_ITEM followed by UNKNOWN reports UNKNOWN.
                    partError = error;
                }
                donePartCount++;
                if (donePartCount == partCount) {
                    if (partError == null) {
                        callback.onDeleted();
                    } else {
                        callback.onError(partError);
                    }
                }
            }

            @Override
            protected Void doInBackground(Void... voids) {

                // These shared fields are only reset here; the finish logic below uses the task's
                // own counters.
                mUploadPartIndex = 0;

                partCount = 0;

                mUploadHasError = false;

                final JSONArray parts = stashMapInfo.getParts();
                // partCount is fixed before the first request is sent, so an early answer is
                // always compared against the full part count.
                partCount = parts.length();

                for (int i = 0; i < partCount; i++) {
                    try {

                        // The cloud_id was stored in the part by a successful upload; a part
                        // without one throws here and is counted as failed below.
                        String cloudId = parts.getJSONObject(i).getString("cloud_id");

                        BearerTokenInterceptor.getInstance()
                                .getRetrofit()
                                .me()
                                .drive()
                                .items()
                                .byId(cloudId)
                                .buildRequest()
                                .delete(new ICallback<DriveItem>() {
                                    @Override
                                    public void success(DriveItem result) {
                                        onPartDone(null);
                                    }

                                    @Override
                                    public void failure(ClientException e) {
                                        // A part already missing on the drive maps to ABSENT_ITEM;
                                        // any other service or client error maps to UNKNOWN.
                                        if ((e instanceof GraphServiceException && ((GraphServiceException) e).getServiceError().isError(GraphErrorCodes.ITEM_NOT_FOUND))) {
                                            onPartDone(DeleteRestoreError.ABSENT_ITEM);
                                        } else {
                                            onPartDone(DeleteRestoreError.UNKNOWN);
                                        }

                                    }
                                });
                    } catch (Exception e) {
                        Logger.logError(getClass().getName(), e.getMessage());
                        // A part that could not even be requested still counts as done, so the
                        // item reports even when its JSON is incomplete.
                        onPartDone(DeleteRestoreError.UNKNOWN);
                    }
                }
                return null;
            }
        }

        new DeleteAsyncTask().execute();
    }

    @Override
    public void uploadFile(final BatchUploadCallback callback, StashItemInfo... infos) {

        // Follows the same counting pattern as the batch delete: each item reports once, and
        // errors and successes share the total.
        class UploadFileAsyncTask extends AsyncTask<Void, Void, Void> {
            final List<StashItemInfo> uploadedItems = new ArrayList<>();
            final Map<StashItemInfo, UploadError> errors = new HashMap<>();

            @Override
            protected Void doInBackground(Void... voids) {
                final int total = infos.length;
                mUploadControlIndex = 0;

                for (final StashItemInfo item : infos) {
                    // The per-item upload calls back once per item, after all of its parts and its
                    // thumbnail have answered.
                    uploadFile(item, new FolderCallback() {
                        @Override
                        public void onSuccess(String val) {
                            mUploadControlIndex++;
                            uploadedItems.add(item);

                            if (mUploadControlIndex == total) {
                                callback.onComplete(uploadedItems, errors);
                            } else {
                                // Worked example with total 2: after the first item the percent is
                                // (1 + 1) * 100 / 2 = 100, and the second item then calls
                                // onComplete.
                                callback.onProgress(
                                        mUploadControlIndex,
                                        total,
                                        (mUploadControlIndex + 1) * 100 / total);
                            }
                        }

                        @Override
                        public void onError(UploadError error) {

                            mUploadControlIndex++;
                            errors.put(item, error);

                            if (mUploadControlIndex == total) {
                                callback.onComplete(uploadedItems, errors);
                            } else {
                                callback.onProgress(
                                        mUploadControlIndex,
                                        total,
                                        (mUploadControlIndex + 1) * 100 / total);
                            }
                        }
                    });
                }
                return null;
            }
        }

        new UploadFileAsyncTask().execute();
    }


    /**
     * Uploads every part file of the item into the vault folder and, for non-documents, its
     * thumbnail. The callback runs once after all have answered: onError(NETWORK) if any failed,
     * otherwise onSuccess with the id of the upload that finished last.
     */
    public void uploadFile(final StashItemInfo stashItemInfo, final FolderCallback callback) {

        OneDriveAuthManager.getInstance().setAccessToken(getProviderInfo().getAccessToken());

        class UploadFileAsyncTask extends AsyncTask<Void, Void, Void> {
            /**
             * These counters belong to this one item. partDone is synchronized because part and
             * thumbnail callbacks can arrive on different threads.
             */
            private int partCount;
            private int donePartCount;
            private boolean hasError;

            // Counts one finished part or thumbnail; true when it was the last one.
            private synchronized boolean partDone(boolean failed) {
                if (failed) {
                    hasError = true;
                }
                donePartCount++;
                return donePartCount == partCount;
            }

            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    mUploadPartIndex = 0;

                    partCount = 0;

                    mUploadHasError = false;

                    final JSONArray parts = stashItemInfo.getParts();

                    // The directory that holds this item's encrypted part files and its thumbnail;
                    // both upload paths read from it.
                    File dir = getFileEncryptor().getStorageHelper().getDirectory(stashItemInfo);

                    IProgressCallback<DriveItem> thumbCallback = new IProgressCallback<DriveItem>() {
                        @Override
                        public void success(DriveItem result) {

                            // The thumbnail's drive id is kept on the item so a later download can
                            // fetch the thumbnail by id.
                            stashItemInfo.setThumbCloudID(result.id);

                            if (partDone(false)) {
                                if (hasError) {
                                    callback.onError(UploadError.NETWORK);
                                } else {
                                    callback.onSuccess(result.id);
                                }
                            }
                        }

                        @Override
                        public void failure(ClientException error) {
                            error.printStackTrace();
                            if (partDone(true))
                                callback.onError(UploadError.NETWORK);
                        }

                        @Override
                        public void progress(long current, long max) {

                        }
                    };

                    // The full count, including the thumbnail, must be set before any upload
                    // starts; otherwise an early answer could reach a smaller partCount too soon.
                    // Example: a photo with 2 parts waits for 3 answers, and a document with 2
                    // parts waits for 2.
                    partCount = parts.length();

                    // The thumbnail counts as one more part to wait for
                    if (stashItemInfo.getFileType() != FileEncryptor.FILE_TYPE.DOCUMENT) {
                        partCount++;
                        uploadThumb(stashItemInfo, thumbCallback);
                    }

                    for (int i = 0; i < parts.length(); i++) {
                        try {
                            final JSONObject part = parts.getJSONObject(i);

                            String name = part.getString("name");

                            File file = new File(dir, name);

                            // This stream is used only to read the part's size through
                            // available().
                            InputStream inputStream = new FileInputStream(file);

                            IProgressCallback<DriveItem> partCallback = new IProgressCallback<DriveItem>() {
                                @Override
                                public void success(DriveItem result) {

                                    try {
                                        // Stores the new drive id in the part object taken from
                                        // getParts(); delete and download look the part up by this
                                        // key.
                                        part.put("cloud_id", result.id);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    if (partDone(false)) {
                                        if (hasError) {
                                            callback.onError(UploadError.NETWORK);
                                        } else {
                                            callback.onSuccess(result.id);
                                        }
                                    }
                                }

                                @Override
                                public void failure(ClientException error) {
                                    if (partDone(true))
                                        callback.onError(UploadError.NETWORK);
                                }

                                @Override
                                public void progress(long current, long max) {

                                }
                            };

                            // Parts above 4 MiB go through an upload session
                            if (inputStream.available() > 4 * 1024 * 1024) {
                                uploadLargePart(file, partCallback);
                            } else {
                                // 4 * 1024 * 1024 is 4,194,304 bytes, so a part of exactly that
                                // size still goes up in one PUT.
                                uploadSmallPart(file, partCallback);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            // A part whose file or JSON cannot be read counts as a failed part, so
                            // the item still reports once all the others answer.
                            if (partDone(true))
                                callback.onError(UploadError.NETWORK);
                        }
                    }
                } catch (Exception e) {
                    // An exception before or outside the per-part handling, such as reading the
                    // parts or the directory, is only logged and does not reach the callback.
                    Logger.logError(getClass().getSimpleName(), e.getMessage());
                    Logger.logError(getClass().getSimpleName(), e.toString());
                }
                return null;
            }
        }

        new UploadFileAsyncTask().execute();
    }

    /**
     * Sends the whole file in one PUT to a path named after the file inside the vault folder. The
     * "replace" conflict behavior overwrites an existing item with that name. An IOException is
     * turned into a ClientException and passed to failure.
     */
    private void uploadSmallPart(File file, final IProgressCallback<DriveItem> callback) {
        try {
            InputStream is = new FileInputStream(file);
            // For a file stream, available() is the number of bytes left, so the buffer holds the
            // whole file and the single read fills it.
            byte[] byteArray = new byte[is.available()];
            is.read(byteArray);
            Option behavior = new QueryOption("@name.conflictBehavior", "replace");
            BearerTokenInterceptor.getInstance()
                    .getRetrofit()
                    .me()
                    .drive()
                    .items(getStashPathReference())
                    .itemWithPath(file.getName())
                    .content()
                    .buildRequest(Collections.singletonList(behavior))
                    .put(byteArray, callback);

        } catch (IOException e) {
            e.getStackTrace();
            callback.failure(new ClientException(e.getMessage(), e));
        }
    }

    /**
     * Opens an upload session in the vault folder, then streams the file through ChunkedUploadProvider
     * on the thread pool. A failed session request is passed to the callback's failure.
     */
    private void uploadLargePart(final File file, final IProgressCallback<DriveItem> callback) {
        // Creating the session is a network call, so it runs in its own task on the thread pool.
        class UpLoadLargePartAsyncTask extends AsyncTask<Void, Void, Void> {
            @Override
            protected Void doInBackground(Void... voids) {
                // The session is opened for the file's name inside the vault folder, so the
                // finished upload lands where uploadSmallPart would put it.
                final CreateUploadSessionRequest request = new CreateUploadSessionRequest(
                        getStashPathReference(),
                        file.getName(),
                        BearerTokenInterceptor.getInstance().getRetrofit(),
                        new ArrayList<Option>());

                request.sendRequest(new ICallback<UploadSession>() {
                    @Override
                    public void success(UploadSession result) {

                        Option behavior = new QueryOption("@name.conflictBehavior", "replace");

                        try {
                            InputStream is = new FileInputStream(file);
                            // The provider receives the stream and its total length, then sends
                            // the file in ranges to the session's upload URL.
                            final ChunkedUploadProvider uploadTask = new ChunkedUploadProvider<>(
                                    result,
                                    BearerTokenInterceptor.getInstance().getRetrofit(),
                                    is,
                                    is.available(),
                                    DriveItem.class);

                            // upload blocks until every range is sent, so it runs in a separate
                            // task and keeps the session callback free.
                            class UpLoadWithEchtF extends AsyncTask<Void, Void, Void> {
                                @Override
                                protected Void doInBackground(Void... voids) {

                                    try {
                                        uploadTask.upload(Collections.singletonList(behavior), callback);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        callback.failure(new ClientException(e.getMessage(), e));
                                    }

                                    return null;
                                }
                            }

                            // executeOnExecutor with the thread pool lets this run next to other
                            // tasks instead of waiting on the serial default executor that
                            // AsyncTask.execute uses.
                            new UpLoadWithEchtF().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void failure(ClientException error) {
                        callback.failure(error);
                    }
                });

                return null;
            }
        }

        new UpLoadLargePartAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Puts the thumbnail file, named by the item's thumb name, into the vault folder with one PUT
     * and "replace", whatever its size. An IOException is passed to failure.
     */
    private void uploadThumb(StashItemInfo item, final IProgressCallback<DriveItem> callback) {

        try {
            File file = new File(
                    getFileEncryptor().getStorageHelper().getDirectory(item),
                    item.getThumbName());

            InputStream is = new FileInputStream(file);
            byte[] byteArray = new byte[is.available()];
            is.read(byteArray);
            Option behavior = new QueryOption("@name.conflictBehavior", "replace");
            BearerTokenInterceptor.getInstance()
                    .getRetrofit()
                    .me()
                    .drive()
                    .items(getStashPathReference())
                    .itemWithPath(file.getName())
                    .content()
                    .buildRequest(Collections.singletonList(behavior))
                    .put(byteArray, callback);

        } catch (IOException e) {
            e.getStackTrace();
            callback.failure(new ClientException(e.getMessage(), e));
        }
    }

    /**
     * Returns the folder id created on this instance if there is one, otherwise the reference
     * saved in the provider info.
     */
    public String getStashPathReference() {
        if (stashPathReference.equals(""))
            return getProviderInfo().getStashFolderReference();
        else
            return stashPathReference;
    }

    /**
     * Reads the item list from the local map repository, not from the drive.
     */
    @Override
    public void loadMap(final LoadMapCallback callback) {

        List<StashItemInfo> stasItems = new ArrayList<>();

        File dir = new File(StashApplication.getExternalDataPath());

        // If the external data directory is absent, no load is tried and an empty list is reported
        // together with the map info.
        if (dir.exists()) {
            try {
                stasItems.addAll(getMapRepository().loadItems());

            } catch (Exception e) {
                e.printStackTrace();
                // On a load error only onError is called; the return skips onLoaded.
                callback.onError(e);
                return;
            }
        }
        callback.onLoaded(stasItems, getMapRepository().getMapInfo());
    }

    /**
     * Per-download result used both for single files and for the parts of one item.
     */
    interface ItemDownloadCallback {
        void onSuccess();

        void onFailure();
    }

    /**
     * Downloads all parts and, for non-documents, the thumbnail into targetDestiny, then reports
     * once. With thumbOnly only the thumbnail is fetched, and a document with thumbOnly reports
     * success at once.
     */
    private void downloadStashItem(final ItemDownloadCallback callback, boolean thumbOnly,
                                   File targetDestiny, final StashItemInfo stashItemInfo) {
        OneDriveAuthManager.getInstance().setAccessToken(getProviderInfo().getAccessToken());


        final List<StashItemInfo> downloaded = new ArrayList<>();
        final Map<StashItemInfo, DownloadError> errors = new HashMap<>();

        // Reports failure before any request when the destination folder is null or missing.
        if (targetDestiny == null || !targetDestiny.exists()) {
            callback.onFailure();
            return;
        }

        if (!thumbOnly) {

            final int partCount = stashItemInfo.getParts().length();
            final int partCountWithThumb = partCount + 1;
            // Keyed by the item's unique key; each call creates its own map, so it holds a single
            // counter for this item.
            final Map<String, Integer> counts = new HashMap<>();


            ItemDownloadCallback downloadCallback = new ItemDownloadCallback() {
                @Override
                public void onSuccess() {
                    if (counts.get(stashItemInfo.getUniqueKey()) == null) {
                        counts.put(stashItemInfo.getUniqueKey(), 0);
                    }
                    counts.put(
                            stashItemInfo.getUniqueKey(),
                            counts.get(stashItemInfo.getUniqueKey()) + 1);
                    downloaded.add(stashItemInfo);
                    // Number of answers to wait for. A photo with 3 parts waits for 4, counting
                    // the thumbnail; a document with 3 parts waits for 3.
                    int w = partCount;
                    if (stashItemInfo.getFileType() != FileEncryptor.FILE_TYPE.DOCUMENT) {
                        w = partCountWithThumb;
                    }
                    if (counts.get(stashItemInfo.getUniqueKey()) == w) {
                        // Any failed part or thumbnail recorded in errors turns the final report
                        // into onFailure.
                        if (errors.size() == 0)
                            callback.onSuccess();
                        else
                            callback.onFailure();
                    }
                }

                @Override
                public void onFailure() {
                    if (counts.get(stashItemInfo.getUniqueKey()) == null) {
                        counts.put(stashItemInfo.getUniqueKey(), 0);
                    }
                    counts.put(
                            stashItemInfo.getUniqueKey(),
                            counts.get(stashItemInfo.getUniqueKey()) + 1);
                    errors.put(stashItemInfo, DownloadError.UNKNOWN);
                    int w = partCount;
                    if (stashItemInfo.getFileType() != FileEncryptor.FILE_TYPE.DOCUMENT) {
                        w = partCountWithThumb;
                    }
                    if (counts.get(stashItemInfo.getUniqueKey()) == w) {
                        if (errors.size() == 0)
                            callback.onSuccess();
                        else
                            callback.onFailure();
                    }
                }
            };

            // The thumbnail is fetched by the id saved at upload time and written under the item's
            // thumb name.
            if (stashItemInfo.getFileType() != FileEncryptor.FILE_TYPE.DOCUMENT) {
                File downloadFile = new File(
                        targetDestiny,
                        stashItemInfo.getThumbName());
                downloadItem(
                        stashItemInfo.getThumbCloudID(),
                        downloadFile,
                        downloadCallback);
            }

            for (int i = 0; i < partCount; i++) {
                try {
                    final JSONObject partInfo = stashItemInfo.getParts().getJSONObject(i);
                    // Each part is written under its stored name in the destination and fetched by
                    // its cloud_id.
                    String name = partInfo.get("name").toString();

                    File downloadFile = new File(targetDestiny, name);

                    downloadItem(
                            partInfo.get("cloud_id").toString(),
                            downloadFile,
                            downloadCallback);

                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onFailure();
                    // A part with broken JSON reports failure and stops the loop, so later parts
                    // are never requested.
                    return;
                }
            }
        } else if (stashItemInfo.getFileType() != FileEncryptor.FILE_TYPE.DOCUMENT) {
            File downloadFile = new File(
                    targetDestiny,
                    stashItemInfo.getThumbName());
            downloadItem(
                    stashItemInfo.getThumbCloudID(),
                    downloadFile,
                    new ItemDownloadCallback() {
                        @Override
                        public void onSuccess() {
                            callback.onSuccess();
                        }

                        @Override
                        public void onFailure() {
                            callback.onFailure();
                        }
                    });
        } else {
            callback.onSuccess();
        }
    }

    /**
     * Downloads each item into targetDestiny and reports progress per item, then one onComplete
     * with the downloaded items and the errors.
     */
    @Override
    public void downloadFile(final BatchDownloadCallback callback, final File targetDestiny,
                             boolean thumbOnly, StashItemInfo... items) {

        final List<StashItemInfo> downloaded = new ArrayList<>();
        final Map<StashItemInfo, DownloadError> errors = new HashMap<>();

        if (targetDestiny == null || !targetDestiny.exists()) {
            // A missing destination fails every item with INVALID_DESTINY_PATH and completes at
            // once without any request.
            for (StashItemInfo item : items) {
                errors.put(item, DownloadError.INVALID_DESTINY_PATH);
            }
            callback.onComplete(new ArrayList<StashItemInfo>(), errors);
            return;
        }

        final int total = items.length;
        mDownloadedIndex = 0;


        for (final StashItemInfo item : items) {

            ItemDownloadCallback callback1 = new ItemDownloadCallback() {
                @Override
                public void onSuccess() {
                    mDownloadedIndex++;
                    downloaded.add(item);

                    if (mDownloadedIndex == total) {
                        callback.onComplete(downloaded, errors);
                    } else {
                        callback.onProgress(
                                mDownloadedIndex,
                                total,
                                (mDownloadedIndex + 1) * 100 / total);
                    }
                }

                @Override
                public void onFailure() {
                    mDownloadedIndex++;
                    // Every failed item is recorded as INVALID_DESTINY_PATH, whatever the actual
                    // cause was.
                    errors.put(item, DownloadError.INVALID_DESTINY_PATH);

                    if (mDownloadedIndex == total) {
                        callback.onComplete(downloaded, errors);
                    } else {
                        callback.onProgress(
                                mDownloadedIndex,
                                total,
                                (mDownloadedIndex + 1) * 100 / total);
                    }
                }
            };

            // Items are started one after another on the calling thread; their downloads run in
            // their own tasks and report back in any order.
            downloadStashItem(callback1, thumbOnly, targetDestiny, item);
        }
    }

    @Override
    public void downloadFile(final DownloadCallback callback, File destination, String cloudId) {

        try {
            // The stored token is copied only when the manager has none or has an empty one;
            // otherwise the token it already holds is used.
            if ((OneDriveAuthManager.getInstance().getAccessToken() == null)
                    || (OneDriveAuthManager.getInstance().getAccessToken().equals(""))) {

                OneDriveAuthManager.getInstance().setAccessToken(getProviderInfo().getAccessToken());
            }
        } catch (TokenNotFoundException e) {
            // If the token lookup fails it is only printed, and the download still runs with
            // whatever token the manager holds.
            e.printStackTrace();
        }
        downloadItem(cloudId, destination, new ItemDownloadCallback() {
            @Override
            public void onSuccess() {
                callback.onSuccess();
            }

            @Override
            public void onFailure() {
                callback.onError(new Exception("Error on download"));
            }
        });
    }

    /**
     * Created on first use and shared by all instances for the life of the process.
     */
    private static RequestQueue sDownloadQueue;

    /**
     * synchronized so two threads asking at the same moment cannot create two queues.
     */
    private static synchronized RequestQueue getDownloadQueue() {
        if (sDownloadQueue == null) {
            sDownloadQueue = Volley.newRequestQueue(
                    StashApplication.getAppContext(),
                    new HurlStack());
        }
        return sDownloadQueue;
    }

    /**
     * Works in two steps: a blocking Graph call reads the item's download URL, then Volley fetches
     * the bytes and writes them to destination. Every failure path ends in onFailure.
     */
    private void downloadItem(final String cloudId, final File destination,
                              final ItemDownloadCallback callback) {

        class DownloadItemAsyncTask extends AsyncTask<Void, Void, Void> {
            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    // The blocking get() is allowed here because this runs on a background thread.
                    // If the item has no download URL entry, getAsString throws and the catch
                    // below reports failure.
                    String downloadUrl = ((JsonPrimitive) BearerTokenInterceptor
                            .getInstance()
                            .getRetrofit()
                            .me()
                            .drive()
                            .items()
                            .byId(cloudId)
                            .buildRequest()
                            .get()
                            .additionalDataManager()
                            .get("@microsoft.graph.downloadUrl"))
                            .getAsString();

                    // The whole file arrives as one byte array in memory before it is written.
                    ByteArrayRequest byteArrayRequest = new ByteArrayRequest(
                            Request.Method.GET,
                            downloadUrl,
                            new Response.Listener<byte[]>() {
                                @Override
                                public void onResponse(byte[] response) {
                                    try {
                                        if (!destination.exists()) {
                                            destination.createNewFile();
                                        }
                                        FileOutputStream fileOutputStream =
                                                new FileOutputStream(destination);
                                        fileOutputStream.write(response);
                                        fileOutputStream.close();
                                        callback.onSuccess();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        callback.onFailure();
                                    }
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    callback.onFailure();
                                }
                            },
                            null);

                    // One Volley queue is shared by all downloads.
                    RequestQueue requestQueue = getDownloadQueue();

                    requestQueue.add(byteArrayRequest);
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailure();
                }

                return null;
            }
        }

        new DownloadItemAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Sends the file in one PUT into the vault folder under its own name with "replace", passing
     * the new item id or the error to callBack; an IOException while reading it is reported
     * through onError.
     */
    @Override
    public void uploadFile(final String fileUre, final File arquivo, final UploadCallback callBack) {

        OneDriveAuthManager.getInstance().setAccessToken(getProviderInfo().getAccessToken());
        try {
            InputStream is = new FileInputStream(arquivo);
            byte[] byteArray = new byte[is.available()];
            is.read(byteArray);
            Option behavior = new QueryOption("@name.conflictBehavior", "replace");
            BearerTokenInterceptor.getInstance()
                    .getRetrofit()
                    .me()
                    .drive()
                    .items(getStashPathReference())
                    .itemWithPath(arquivo.getName())
                    .content()
                    .buildRequest(Collections.singletonList(behavior))
                    .put(byteArray,
                            (new IProgressCallback<DriveItem>() {
                                @Override
                                public void success(DriveItem result) {
                                    callBack.onSuccess(result.id);
                                }

                                @Override
                                public void failure(ClientException error) {
                                    error.printStackTrace();
                                    callBack.onError(error);
                                }

                                @Override
                                public void progress(long current, long max) {

                                }
                            }));
        } catch (IOException e) {
            e.printStackTrace();
            callBack.onError(e);
        }
    }

    /**
     * Reads the drive resource and passes its quota total and used values to callBack without
     * changing them.
     */
    @Override
    public void getStorageInfo(final StorageInfoCallback callBack) {
        OneDriveAuthManager.getInstance().setAccessToken(getProviderInfo().getAccessToken());
        BearerTokenInterceptor.getInstance()
                .getRetrofit()
                .me()
                .drive()
                .buildRequest()
                .get(new ICallback<Drive>() {
                    @Override
                    public void success(Drive result) {
                        callBack.onInfo(result.quota.total, result.quota.used);
                    }

                    @Override
                    public void failure(ClientException eek) {
                        eek.printStackTrace();
                        callBack.onError(eek);
                    }
                });
    }

    /**
     * Starts authorization only when the local configuration checks pass; the outcome arrives
     * through processAuthorizationCode and onTokenRequestCompleted.
     */
    @Override
    public void connectAccount(@NonNull Activity activity, @Nullable String accountHint, boolean forceAccountSelection, ConnectAccountCallback listener) {
        if (hasAzureConfiguration()) {
            OneDriveAuthManager.getInstance().startAuthorization();
        } else {
            // Error code 1 is used only here, for a failed configuration check.
            listener.onError(1);
        }
    }

    // Checks that the client id is a UUID and the redirect URI parses
    private static boolean hasAzureConfiguration() {
        try {
            UUID.fromString(OneDriveConfig.clientId);
            URI.create("https://login.microsoftonline.com/common/oauth2/nativeclient");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Runs after the code-for-token exchange. On success it creates the vault folder, then reads
     * the signed-in user and reports the connected account to mListener.
     */
    @Override
    public void onTokenRequestCompleted(@Nullable TokenResponse tokenResponse, @Nullable AuthorizationException ae) {
        if (tokenResponse != null) {

            if (mListener != null) {

                // The user is read only after the folder request succeeds, so the folder id is
                // available when the account is built.
                createStashFolder(new FolderCallback() {
                    @Override
                    public void onSuccess(String stashFolderId) {
                        BearerTokenInterceptor.getInstance()
                                .getRetrofit()
                                .me()
                                .buildRequest()
                                .get(new ICallback<User>() {
                                    @Override
                                    public void success(User result) {
                                        try {
                                            AccountInfo accountInfo = new AccountInfo(
                                                    ProviderType.ONE_DRIVE,
                                                    result.id,
                                                    OneDriveAuthManager.getInstance().getAccessToken());
                                            accountInfo.setAccessToken(stashFolderId);
                                            mListener.onConnected(accountInfo);
                                        } catch (Exception e) {

                                            // Any exception while building or reporting the
                                            // account is sent as code 2, the same code as a failed
                                            // user request.
                                            mListener.onError(2);

                                            e.printStackTrace();

                                        }
                                    }

                                    @Override
                                    public void failure(ClientException e) {
                                        mListener.onError(2);
                                    }
                                });
                    }

                    @Override
                    public void onError(UploadError error) {
                        // Every folder error, a name clash included, is reported as code 0.
                        mListener.onError(0);
                    }
                });
            } else {
                Logger.logWarning(getClass().getName(), "Connect account listener is null");
            }
        } else {
            // An exception from the exchange reports code 2; a response with neither token nor
            // exception reports code 0.
            if (ae != null) {

                if (mListener != null) {
                    mListener.onError(2);
                }
            } else {
                if (mListener != null) {
                    mListener.onError(0);
                }
            }
        }

    }


    /**
     * Must be called with the authorization redirect intent. The listener is stored first so
     * onTokenRequestCompleted can report to it when the exchange finishes.
     */
    public void processAuthorizationCode(Intent intent, ConnectAccountCallback listener) {

        mListener = listener;
        OneDriveAuthManager.getInstance().handleAuthorizationResponse(intent, this);
    }
}
