// Stand-in for Google Play services Drive (com.google.android.gms:play-services-drive), which no registry serves: Drive's servers are not part of this build, so every request completes with a
// NETWORK_ERROR status, as the SDK does when it cannot reach them.

package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class DriveFile {
    public static final int MODE_READ_ONLY = 268435456;
    public static final int MODE_READ_WRITE = 805306368;
    public static final int MODE_WRITE_ONLY = 536870912;

    private final DriveId driveId;

    DriveFile(DriveId driveId) {
        this.driveId = driveId;
    }

    public DriveId getDriveId() {
        return driveId;
    }

    public PendingResult<Status> delete(GoogleApiClient client) {
        DriveApiImpl.checkConnected(client);
        return new PendingResult<>(DriveApiImpl.unreachable());
    }

    /**
     * Mode and listener are ignored here, while Drive opens the file in that mode and reports
     * download progress to the listener.
     */
    public PendingResult<DriveApi.DriveContentsResult> open(GoogleApiClient client, int mode, DownloadProgressListener listener) {
        DriveApiImpl.checkConnected(client);
        return new PendingResult<DriveApi.DriveContentsResult>(new DriveApi.DriveContentsResult() {
            @Override public Status getStatus() { return DriveApiImpl.unreachable(); }
            @Override public DriveContents getDriveContents() { return null; }
        });
    }

    public interface DownloadProgressListener {
        void onProgress(long bytesDownloaded, long bytesExpected);
    }
}
