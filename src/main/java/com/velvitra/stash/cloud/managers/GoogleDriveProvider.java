/*
 * Adapts Google Drive to the CloudFileProvider interface by handing every file operation to a
 * DriveSyncManager built over the shared GoogleApiClient. Each operation calls connect(), which
 * starts connecting if needed, then post(), which queues a Runnable in a static queue drained at
 * once when the client is connected, or later in onConnected. A connection failure drops all
 * queued work and notifies the static failure listener. Linking uses Google Sign-In:
 * connectAccount optionally signs out, revokes access and launches the sign-in intent, whose
 * result arrives through onActivityResult.
 */
package com.velvitra.stash.cloud.managers;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.DriveId;
import com.velvitra.stash.cloud.fragments.ProviderSetupFragment;
import com.velvitra.stash.cloud.utils.ProviderType;
import com.velvitra.stash.data.StashItemInfo;
import com.velvitra.stash.fileprovider.CloudFileProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import unnamed.DriveSyncManager;
import unnamed.GoogleDriveManager;

public class GoogleDriveProvider extends CloudFileProvider implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        ProviderSetupFragment.ActivityCallbacks {
    public static final int REQUEST_CODE_RESOLUTION = 1;
    public static final int REQUEST_GET_ACCOUNTS = 2;
    /**
     * Request code for the sign-in intent; onActivityResult handles only this code.
     */
    private static final int RC_SIGN_IN = 3;
    private static boolean mIsOnSetup;
    /**
     * Static, so the listener set by the last connectAccount call on any instance receives the
     * sign-in result.
     */
    private static CloudFileProvider.ConnectAccountCallback mConnectAccountListener;
    /**
     * Static queue shared by all instances; each Runnable calls back into the instance that posted
     * it.
     */
    private static List<Runnable> mExecutionQueue = new ArrayList<>();
    private static ConnectionFailedListener mConnectionFailedListener;
    private GoogleApiClient mGoogleApiClient;
    private DriveSyncManager mGoogleDriveController;

    /**
     * Both constructors register this instance as the client's connection and failure listener
     * through GoogleDriveManager and take the DriveSyncManager for the resulting client.
     */
    public GoogleDriveProvider(String key) {
        super(key, ProviderType.GOOGLE_DRIVE);
        GoogleDriveManager.initClient(this, this);
        this.mGoogleApiClient = GoogleDriveManager.getClient();
        this.mGoogleDriveController = DriveSyncManager.getInstance(mGoogleApiClient, getFileEncryptor());
    }

    public GoogleDriveProvider() {
        super();
        GoogleDriveManager.initClient(this, this);
        this.mGoogleApiClient = GoogleDriveManager.getClient();
        this.mGoogleDriveController = DriveSyncManager.getInstance(mGoogleApiClient, getFileEncryptor());

    }

    public void onCreate() {

    }

    /**
     * Empty because the sign-in result comes through onActivityResult.
     */
    @Override
    public void onResume() {

    }

    @Override
    public void uploadFile(final String remote, final File file, final CloudFileProvider.UploadCallback callback) {
        connect().post(new Runnable() {
            @Override
            public void run() {
                mGoogleDriveController.uploadFile(getProviderInfo(), remote, file, callback);
            }
        });
    }

    @Override
    public void uploadFile(final BatchUploadCallback callback, final StashItemInfo... items) {
        connect().post(new Runnable() {
            @Override
            public void run() {
                mGoogleDriveController.uploadItems(getProviderInfo(), callback, items);
            }
        });
    }

    @Override
    public void downloadFile(final DownloadCallback callback, final File destination, final String remote) {
        connect().post(new Runnable() {
            @Override
            public void run() {

                mGoogleDriveController.downloadFile(callback, destination, remote);
            }
        });
    }

    /**
     * Items the manager reports as downloaded are added to the local list with addItem; an empty
     * list skips the call.
     */
    @Override
    public void downloadFile(final BatchDownloadCallback callback, final File destination, final boolean deleteOnSuccess, final StashItemInfo... items) {
        connect().post(new Runnable() {
            @Override
            public void run() {
                mGoogleDriveController.downloadItems(destination, callback, deleteOnSuccess, new DriveSyncManager.ItemsCallback() {
                    @Override
                    public void onItemsReady(ArrayList<StashItemInfo> successItems) {
                        if (successItems.size() > 0) {
                            StashItemInfo[] successItemsArray = new StashItemInfo[successItems.size()];
                            addItem(successItems.toArray(successItemsArray));
                        }
                    }
                }, items);
            }
        });
    }


    /**
     * Wraps the caller's callback so successful items are removed locally with removeItems before
     * the caller sees the result; progress is passed through unchanged.
     */
    @Override
    public void deleteItem(final DeleteRestoreCallback callback, final StashItemInfo... items) {
        connect().post(new Runnable() {
            @Override
            public void run() {
                mGoogleDriveController.deleteItems(new DeleteRestoreCallback() {
                    @Override
                    public void onComplete(List<StashItemInfo> successItems, Map<StashItemInfo, DeleteRestoreError> errors) {
                        StashItemInfo[] successItemsArray = new StashItemInfo[successItems.size()];
                        removeItems(successItems.toArray(successItemsArray));
                        callback.onComplete(successItems, errors);
                    }

                    @Override
                    public void onProgress(int currentItem, int totalItems, float percentage) {
                        callback.onProgress(currentItem, totalItems, percentage);
                    }
                }, items);

            }
        });
    }

    @Override
    public void getStorageInfo(final StorageInfoCallback callback) {
        connect().post(new Runnable() {
            @Override
            public void run() {
                // Quota is looked up for the email stored in this provider's info.
                mGoogleDriveController.fetchQuota(callback, getProviderInfo().getEmail());
            }
        });
    }

    /**
     * email is not used. Sign-out runs only when signOutFirst is set and its errors are ignored.
     * Access is then revoked and the sign-in intent launched from the result callback whatever the
     * status; if revokeAccess throws, the intent is launched at once.
     */
    @Override
    public void connectAccount(@NonNull final Activity activity, @Nullable String email, boolean signOutFirst, CloudFileProvider.ConnectAccountCallback listener) {
        mConnectAccountListener = listener;
        if (signOutFirst) {
            try {
                Auth.GoogleSignInApi.signOut(mGoogleApiClient);
            } catch (Exception e) {
            }
        }
        try {
            Auth.GoogleSignInApi.revokeAccess(mGoogleApiClient).setResultCallback(new ResultCallback<Status>() {
                @Override
                public void onResult(Status status) {
                    Intent signInIntent = Auth.GoogleSignInApi
                            .getSignInIntent(mGoogleApiClient);
                    activity.startActivityForResult(signInIntent, RC_SIGN_IN);

                }
            });
        } catch (Exception e) {
            Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
            activity.startActivityForResult(signInIntent, RC_SIGN_IN);

        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Runs the operations that were queued while the client was connecting
        if (!mExecutionQueue.isEmpty()) {
            // Removes from the head so work runs in posting order; a Runnable that posts more work
            // while running has it run in this same loop.
            while (mExecutionQueue.size() > 0)
                mExecutionQueue.remove(0).run();
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * Clears the queue, so operations posted before the failure never run or call their callbacks;
     * the failure listener is optional.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        mExecutionQueue.clear();
        if (mConnectionFailedListener != null)
            mConnectionFailedListener.onConnectionFailure(connectionResult);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case RC_SIGN_IN:
                GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                // On success the listener gets the account email with an empty token; any failed
                // result is reported as error code 3.
                if (result.isSuccess()) {
                    GoogleSignInAccount acct = result.getSignInAccount();

                    mIsOnSetup = false;
                    mConnectAccountListener.onConnected(new AccountInfo(ProviderType.GOOGLE_DRIVE, acct.getEmail(), ""));
                } else
                    mConnectAccountListener.onError(3);
                break;
        }
    }

    /**
     * Passes the folder to findDriveId and returns the resource id of the DriveId it yields, or
     * onError on failure.
     */
    @Override
    public void createFolder(final String folder, final CreateFolderCallback callback) {
        connect().post(new Runnable() {
            @Override
            public void run() {
                mGoogleDriveController.findDriveId(folder, new DriveSyncManager.DriveIdCallback() {
                    @Override
                    public void onSuccess(DriveId id) {
                        callback.onSuccess(id.getResourceId());
                    }

                    @Override
                    public void onFailure() {
                        callback.onError();
                    }
                });
            }
        });
    }


    /**
     * Starts connecting with argument 2 only when not connected, and returns this so the call can
     * chain into post.
     */
    private GoogleDriveProvider connect() {
        if (!mGoogleApiClient.isConnected())
            mGoogleApiClient.connect(2);
        return this;
    }

    /**
     * Always enqueues first, so a direct drain keeps the order of earlier queued work; when not
     * connected the Runnable waits for onConnected or is dropped by onConnectionFailed.
     */
    public void post(Runnable runnable) {
        mExecutionQueue.add(runnable);
        if (mGoogleApiClient.isConnected())
            onConnected(null);
    }

    /**
     * Writes a static field, so the listener applies to every instance.
     */
    public void setConnectionFailedListener(ConnectionFailedListener connectionFailedListener) {
        GoogleDriveProvider.mConnectionFailedListener = connectionFailedListener;
    }

    public interface ConnectionFailedListener {
        void onConnectionFailure(ConnectionResult cause);
    }

}
