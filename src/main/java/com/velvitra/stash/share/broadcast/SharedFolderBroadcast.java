/*
 * Carries shared-folder events within the app over LocalBroadcastManager: static send methods pack
 * an event into an Intent whose action names the event and whose extras hold a unique key, folder
 * id, change type or public id, and onReceive unpacks them into one protected no-op hook per
 * event. A subclass overrides the hooks it needs and calls register with a Context before events
 * can reach it, and unregister when done. Most senders use the application context from
 * StashApplication, while sendFolderChanged and sendItemRemoved take the caller's Context.
 */
package com.velvitra.stash.share.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.velvitra.stash.StashApplication;
import com.velvitra.stash.share.data.SharedFolderChange;

public class SharedFolderBroadcast extends BroadcastReceiver {
    /**
     * Each action string must appear both in register's addAction calls and as a case in
     * onReceive, or that event never reaches its hook.
     */
    private static final String SHARED_FOLDER_REPOSITORY_LOADED = "shared_folder_repository_loaded";
    private static final String SHARED_FOLDER_UPLOAD_START = "shared_folder_upload_start";
    private static final String SHARED_FOLDER_UPLOAD_SUCCESS = "shared_folder_upload_success";
    private static final String SHARED_FOLDER_UPLOAD_ERROR = "shared_folder_upload_error";
    private static final String SHARED_FOLDER_ITEM_DOWNLOADED = "shared_folder_item_downloaded";
    private static final String SHARED_FOLDER_ITEM_REMOVED = "shared_folder_item_removed";
    private static final String SHARED_FOLDER_THUMBNAIL_DOWNLOADED = "shared_folder_thumbnail_downloaded";
    private static final String SHARED_FOLDER_RECEIVED_FOLDER_CHANGED = "shared_folder_received_folder_changed";
    private static final String SHARED_FOLDER_USER_LEFT_FOLDER = "shared_folder_user_left_folder";
    
    /**
     * Extra keys shared by the send methods and onReceive; a value only arrives if sender and
     * receiver use the same key.
     */
    private static final String SHARED_FOLDER_EXTRA_UNIQUE_KEY = "shared_folder_extra_unique_key";
    private static final String SHARED_FOLDER_EXTRA_FOLDER_ID = "shared_folder_extra_folder_id";
    private static final String SHARED_FOLDER_EXTRA_TYPE = "shared_folder_extra_type";
    private static final String SHARED_FOLDER_PUBLIC_ID = "shared_folder_public_id";

    /**
     * Declared final so subclasses cannot replace the dispatch and override the per-event hooks
     * instead.
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        // Each action added in register has a case here; any other action matches no case and is
        // ignored.
        switch (intent.getAction()) {
            case SHARED_FOLDER_REPOSITORY_LOADED: {
                onRepositoryLoaded();
                break;
            }
            case SHARED_FOLDER_UPLOAD_START: {
                onUploadStart(intent.getStringExtra(SHARED_FOLDER_EXTRA_UNIQUE_KEY));
                break;
            }
            case SHARED_FOLDER_UPLOAD_SUCCESS: {
                onUploadSuccess(intent.getStringExtra(SHARED_FOLDER_EXTRA_UNIQUE_KEY));
                break;
            }
            case SHARED_FOLDER_UPLOAD_ERROR: {
                onUploadError(intent.getStringExtra(SHARED_FOLDER_EXTRA_UNIQUE_KEY));
                break;
            }
            case SHARED_FOLDER_ITEM_DOWNLOADED: {
                // A missing folder id extra reads as -1 and a missing string extra as null, so
                // hooks should treat -1 as absent.
                onItemDownloaded(intent.getIntExtra(SHARED_FOLDER_EXTRA_FOLDER_ID, -1), intent.getStringExtra(SHARED_FOLDER_EXTRA_UNIQUE_KEY));
                break;
            }
            case SHARED_FOLDER_ITEM_REMOVED: {
                onItemRemoved(intent.getIntExtra(SHARED_FOLDER_EXTRA_FOLDER_ID, -1), intent.getStringExtra(SHARED_FOLDER_EXTRA_UNIQUE_KEY));
                break;
            }
            case SHARED_FOLDER_THUMBNAIL_DOWNLOADED: {
                onThumbnailDownloaded(intent.getIntExtra(SHARED_FOLDER_EXTRA_FOLDER_ID, -1), intent.getStringExtra(SHARED_FOLDER_EXTRA_UNIQUE_KEY));
                break;
            }
            case SHARED_FOLDER_RECEIVED_FOLDER_CHANGED: {
                // The change type travels as a Serializable extra and is cast back; if it was
                // never put, the cast yields null.
                onFolderChanged(intent.getIntExtra(SHARED_FOLDER_EXTRA_FOLDER_ID, -1), (SharedFolderChange) intent.getSerializableExtra(SHARED_FOLDER_EXTRA_TYPE));
                break;
            }
            case SHARED_FOLDER_USER_LEFT_FOLDER: {
                onUserLeftFolder(intent.getIntExtra(SHARED_FOLDER_EXTRA_FOLDER_ID, -1), intent.getStringExtra(SHARED_FOLDER_PUBLIC_ID));
                break;
            }
        }
    }

    /**
     * A null context makes registration do nothing, so no hook will fire; one filter covers all
     * nine actions.
     */
    public void register(Context context) {
        if (context == null) {
            return;
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(SHARED_FOLDER_REPOSITORY_LOADED);
        intentFilter.addAction(SHARED_FOLDER_UPLOAD_START);
        intentFilter.addAction(SHARED_FOLDER_UPLOAD_SUCCESS);
        intentFilter.addAction(SHARED_FOLDER_UPLOAD_ERROR);
        intentFilter.addAction(SHARED_FOLDER_ITEM_DOWNLOADED);
        intentFilter.addAction(SHARED_FOLDER_ITEM_REMOVED);
        intentFilter.addAction(SHARED_FOLDER_THUMBNAIL_DOWNLOADED);
        intentFilter.addAction(SHARED_FOLDER_RECEIVED_FOLDER_CHANGED);
        intentFilter.addAction(SHARED_FOLDER_USER_LEFT_FOLDER);

        LocalBroadcastManager.getInstance(context).registerReceiver(this, intentFilter);
    }

    /**
     * Stops delivery started by register; a null context is ignored and leaves the receiver
     * registered.
     */
    public void unregister(Context context) {
        if (context == null) {
            return;
        }

        LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
    }

    /**
     * Carries no extras, so onRepositoryLoaded takes no arguments.
     */
    public static void sendRepositoryLoaded() {
        Intent intent = new Intent(SHARED_FOLDER_REPOSITORY_LOADED);
        LocalBroadcastManager.getInstance(StashApplication.getAppContext()).sendBroadcast(intent);
    }

    /**
     * Upload events carry only the unique key; no folder id is set for them.
     */
    public static void sendUploadStart(String uniqueKey) {
        Intent intent = new Intent(SHARED_FOLDER_UPLOAD_START);
        intent.putExtra(SHARED_FOLDER_EXTRA_UNIQUE_KEY, uniqueKey);
        LocalBroadcastManager.getInstance(StashApplication.getAppContext()).sendBroadcast(intent);
    }

    public static void sendUploadSuccess(String uniqueKey) {
        Intent intent = new Intent(SHARED_FOLDER_UPLOAD_SUCCESS);
        intent.putExtra(SHARED_FOLDER_EXTRA_UNIQUE_KEY, uniqueKey);
        LocalBroadcastManager.getInstance(StashApplication.getAppContext()).sendBroadcast(intent);
    }

    public static void sendUploadError(String uniqueKey) {
        Intent intent = new Intent(SHARED_FOLDER_UPLOAD_ERROR);
        intent.putExtra(SHARED_FOLDER_EXTRA_UNIQUE_KEY, uniqueKey);
        LocalBroadcastManager.getInstance(StashApplication.getAppContext()).sendBroadcast(intent);
    }

    /**
     * Item and thumbnail events carry both the folder id and the unique key, read back in
     * onReceive with -1 as the missing-id default.
     */
    public static void sendThumbnailDownloaded(int folderId, String uniqueKey) {
        Intent intent = new Intent(SHARED_FOLDER_THUMBNAIL_DOWNLOADED);
        intent.putExtra(SHARED_FOLDER_EXTRA_UNIQUE_KEY, uniqueKey);
        intent.putExtra(SHARED_FOLDER_EXTRA_FOLDER_ID, folderId);
        LocalBroadcastManager.getInstance(StashApplication.getAppContext()).sendBroadcast(intent);
    }

    public static void sendItemDownloaded(int folderId, String uniqueKey) {
        Intent intent = new Intent(SHARED_FOLDER_ITEM_DOWNLOADED);
        intent.putExtra(SHARED_FOLDER_EXTRA_UNIQUE_KEY, uniqueKey);
        intent.putExtra(SHARED_FOLDER_EXTRA_FOLDER_ID, folderId);
        LocalBroadcastManager.getInstance(StashApplication.getAppContext()).sendBroadcast(intent);
    }

    /**
     * Uses the passed Context rather than the application context; type is read back with
     * getSerializableExtra, so it is carried as a Serializable value.
     */
    public static void sendFolderChanged(Context context, int folderId, SharedFolderChange type) {
        Intent intent = new Intent(SHARED_FOLDER_RECEIVED_FOLDER_CHANGED);
        intent.putExtra(SHARED_FOLDER_EXTRA_FOLDER_ID, folderId);
        intent.putExtra(SHARED_FOLDER_EXTRA_TYPE, type);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * publicId goes under its own extra key and is handed to onUserLeftFolder with the folder id.
     */
    public static void sendUserLeftFolder(int folderId, String publicId) {
        Intent intent = new Intent(SHARED_FOLDER_USER_LEFT_FOLDER);
        intent.putExtra(SHARED_FOLDER_EXTRA_FOLDER_ID, folderId);
        intent.putExtra(SHARED_FOLDER_PUBLIC_ID, publicId);
        LocalBroadcastManager.getInstance(StashApplication.getAppContext()).sendBroadcast(intent);
    }

    /**
     * Like sendFolderChanged, this sends through the caller's Context.
     */
    public static void sendItemRemoved(Context context, int folderId, String uniqueKey) {
        Intent intent = new Intent(SHARED_FOLDER_ITEM_REMOVED);
        intent.putExtra(SHARED_FOLDER_EXTRA_UNIQUE_KEY, uniqueKey);
        intent.putExtra(SHARED_FOLDER_EXTRA_FOLDER_ID, folderId);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Every hook does nothing by default, so a subclass overrides only the events it handles; each
     * is called from onReceive.
     */
    protected void onRepositoryLoaded() {
    }

    protected void onUploadStart(String localUniqueKey) {
    }

    protected void onUploadSuccess(String localUniqueKey) {
    }

    protected void onUploadError(String localUniqueKey) {
    }

    protected void onItemDownloaded(int folderId, String localUniqueKey) {

    }

    protected void onItemRemoved(int folderId, String localUniqueKey) {

    }

    protected void onThumbnailDownloaded(int folderId, String localUniqueKey) {

    }

    protected void onFolderChanged(int folderId, SharedFolderChange type) {

    }

    protected void onUserLeftFolder(int folderId, String publicId) {

    }
}
