// Stand-in for Google Play services Drive (com.google.android.gms:play-services-drive), which no registry serves: Drive's servers are not part of this build, so every request completes with a
// NETWORK_ERROR status, as the SDK does when it cannot reach them.

package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public class DriveFolder {
    private final DriveId driveId;

    DriveFolder(DriveId driveId) {
        this.driveId = driveId;
    }

    public DriveId getDriveId() {
        return driveId;
    }

    public PendingResult<DriveFolderResult> createFolder(GoogleApiClient client, MetadataChangeSet changeSet) {
        DriveApiImpl.checkConnected(client);
        return new PendingResult<DriveFolderResult>(new DriveFolderResult() {
            @Override public Status getStatus() { return DriveApiImpl.unreachable(); }
            @Override public DriveFolder getDriveFolder() { return null; }
        });
    }

    /**
     * The change set and contents are ignored here, while Drive would store them as the new file's
     * metadata and data.
     */
    public PendingResult<DriveFileResult> createFile(GoogleApiClient client, MetadataChangeSet changeSet, DriveContents contents) {
        DriveApiImpl.checkConnected(client);
        return new PendingResult<DriveFileResult>(new DriveFileResult() {
            @Override public Status getStatus() { return DriveApiImpl.unreachable(); }
            @Override public DriveFile getDriveFile() { return null; }
        });
    }

    public interface DriveFolderResult extends Result {
        DriveFolder getDriveFolder();
    }

    public interface DriveFileResult extends Result {
        DriveFile getDriveFile();
    }
}
