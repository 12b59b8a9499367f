package com.velvitra.stash.gallery.widget.cloudIcon;

import android.content.Context;

import com.velvitra.stash.cloud.CloudSynchronizationServiceBroadcast;
import com.velvitra.stash.cloud.widgets.CloudBackupStatus;
import com.velvitra.stash.data.StashItemInfo;
import com.velvitra.stash.premium.data.PremiumManager;

import java.util.ArrayList;

/**
 * Turns the cloud sync broadcasts into the status shown by the gallery's cloud icon. On register
 * it asks for the current status, which CloudBackupStatusController answers with a replay.
 */
public final class GalleryCloudIconSyncWatcher extends CloudSynchronizationServiceBroadcast {

    public interface StatusListener {
        void onStatusChanged(CloudBackupStatus status);
    }

    private final Context context;
    /**
     * While null, status changes are dropped.
     */
    private StatusListener listener;

    public GalleryCloudIconSyncWatcher(Context context) {
        // The application context keeps registration from holding on to an activity.
        this.context = context.getApplicationContext();
    }

    public void setListener(StatusListener listener) {
        this.listener = listener;
    }

    public void register() {
        register(context);
        // Registered before asking, so the replayed status is not missed.
        sendRequestStatus(context);
    }

    public void unregister() {
        unregister(context);
    }

    private void notifyStatus(CloudBackupStatus status) {
        if (listener != null) {
            listener.onStatusChanged(status);
        }
    }

    @Override
    protected void onSyncFinished(int count) {
        notifyStatus(CloudBackupStatus.SYNCED);
    }

    @Override
    protected void onFileStarted(StashItemInfo item) {
        notifyStatus(CloudBackupStatus.SYNCING);
    }

    @Override
    protected void onFilesRemaining(ArrayList<String> query) {
        notifyStatus(CloudBackupStatus.SYNCING);
    }

    @Override
    protected void onSyncing() {
        notifyStatus(CloudBackupStatus.SYNCING);
    }

    @Override
    protected void onLimitReached(PremiumManager.CLOUD_LIMIT_ERROR error) {
        notifyStatus(CloudBackupStatus.LIMIT);
    }

    @Override
    protected void onSyncDisabled() {
        notifyStatus(CloudBackupStatus.DISABLED);
    }

    /**
     * Needing sign-in is shown the same as sync turned off.
     */
    @Override
    protected void onSignInRequired() {
        notifyStatus(CloudBackupStatus.DISABLED);
    }

    @Override
    protected void onNoConnection(int remainingCount) {
        notifyStatus(CloudBackupStatus.NO_CONNECTION);
    }
}
