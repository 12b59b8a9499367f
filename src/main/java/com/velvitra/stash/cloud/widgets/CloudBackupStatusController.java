/*
 * Keeps one process-wide record of the cloud backup state and turns each sync event into both a
 * state change and a matching broadcast. The eager static instance registers a watcher on the
 * application context when the class loads, so that context must already be available then. Event
 * methods such as startItemSync or markSynced set the state first and then broadcast. When a
 * status request arrives, the watcher replays a broadcast chosen from the last stored state.
 */
package com.velvitra.stash.cloud.widgets;

import android.content.Context;

import com.velvitra.stash.StashApplication;
import com.velvitra.stash.cloud.CloudSynchronizationService;
import com.velvitra.stash.cloud.CloudSynchronizationServiceBroadcast;
import com.velvitra.stash.data.StashItemInfo;
import com.velvitra.stash.premium.data.PremiumManager;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class CloudBackupStatusController {
    public static final Companion Companion = new Companion(null);

    private static final CloudBackupStatusController instance = new CloudBackupStatusController();

    private CloudStatusSyncWatcher syncWatcher;

    /**
     * Starts as DISABLED, so a status request that comes before any sync event reports the
     * disabled state.
     */
    private CloudBackupStatus status = CloudBackupStatus.DISABLED;

    // Re-broadcasts the current status whenever a status request is received.
    public final class CloudStatusSyncWatcher extends CloudSynchronizationServiceBroadcast {
        @Override
        public void onRequestStatus() {
            applyStatusNotification();
        }
    }

    public CloudBackupStatusController() {
        Context context = StashApplication.getAppContext();

        syncWatcher = new CloudStatusSyncWatcher();
        syncWatcher.register(context);
    }

    private final void setStatus(CloudBackupStatus status) {
        this.status = status;
    }

    private final void applyStatusNotification() {
        Context appContext = StashApplication.getAppContext();
        // Replays carry no remaining count, so NO_CONNECTION and SYNCED send 0. LIMIT asks the
        // sync service for the current limit error rather than reusing the one given to
        // markLimitReached.
        switch (status) {
            case SYNCING:
                CloudSynchronizationServiceBroadcast.sendIsSyncing(appContext);
                break;
            case DISABLED:
                CloudSynchronizationServiceBroadcast.sendDisabled(appContext);
                break;
            case NO_CONNECTION:
                CloudSynchronizationServiceBroadcast.sendNoConnection(appContext, 0);
                break;
            case SYNCED:
                CloudSynchronizationServiceBroadcast.sendFinish(appContext, 0);
                break;
            case LIMIT:
                CloudSynchronizationServiceBroadcast.sendLimitReached(appContext, CloudSynchronizationService.getCloudLimitError(appContext));
                break;
        }
    }

    public static final CloudBackupStatusController getInstance() {
        return instance;
    }

    public final void startItemSync(StashItemInfo item) {
        Intrinsics.checkNotNullParameter(item, "item");
        // Switching to SYNCING before broadcasting means any status request handled after this
        // call replays sendIsSyncing.
        setStatus(CloudBackupStatus.SYNCING);
        CloudSynchronizationServiceBroadcast.sendFileStart(StashApplication.getAppContext(), item);
    }

    public final void queueItemSync(StashItemInfo item, int remainingCount) {
        Intrinsics.checkNotNullParameter(item, "item");
        // Leaves the stored status unchanged, so it stays SYNCING; the remaining count travels
        // only in this broadcast.
        CloudSynchronizationServiceBroadcast.sendFileFinish(StashApplication.getAppContext(), item, remainingCount);
    }

    public final void startItemUpload(StashItemInfo item) {
        Intrinsics.checkNotNullParameter(item, "item");
        // Same state change and broadcast as startItemSync, so the stored status does not tell
        // uploads apart from syncs.
        setStatus(CloudBackupStatus.SYNCING);
        CloudSynchronizationServiceBroadcast.sendFileStart(StashApplication.getAppContext(), item);
    }

    public final void queueItemUpload(StashItemInfo item, int remainingCount) {
        Intrinsics.checkNotNullParameter(item, "item");
        CloudSynchronizationServiceBroadcast.sendFileFinish(StashApplication.getAppContext(), item, remainingCount);
    }

    public final void markSynced(int remainingCount) {
        setStatus(CloudBackupStatus.SYNCED);
        // Later replays of SYNCED report 0, not this remainingCount.
        CloudSynchronizationServiceBroadcast.sendFinish(StashApplication.getAppContext(), remainingCount);
    }

    public final void markNoConnection(int remainingCount) {
        setStatus(CloudBackupStatus.NO_CONNECTION);
        CloudSynchronizationServiceBroadcast.sendNoConnection(StashApplication.getAppContext(), remainingCount);
    }

    public final void disable() {
        setStatus(CloudBackupStatus.DISABLED);
        CloudSynchronizationServiceBroadcast.sendDisabled(StashApplication.getAppContext());
    }

    public final void markLimitReached(PremiumManager.CLOUD_LIMIT_ERROR error) {
        Intrinsics.checkNotNullParameter(error, "error");
        setStatus(CloudBackupStatus.LIMIT);
        CloudSynchronizationServiceBroadcast.sendLimitReached(StashApplication.getAppContext(), error);
    }

    public final void reset() {
        // Stores DISABLED as disable does, but broadcasts a sign-in request instead; a later
        // status request replays sendDisabled, not the sign-in request.
        setStatus(CloudBackupStatus.DISABLED);
        CloudSynchronizationServiceBroadcast.sendSignInRequired(StashApplication.getAppContext());
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }
}
