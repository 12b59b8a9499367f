// Stand-in for Google Play services Drive (com.google.android.gms:play-services-drive), which no registry serves: Drive's servers are not part of this build, so every request completes with a
// NETWORK_ERROR status, as the SDK does when it cannot reach them.

package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.query.Query;

final class DriveApiImpl implements DriveApi {
    static final int NETWORK_ERROR = 7;

    static Status unreachable() {
        return new Status(NETWORK_ERROR, "Google Drive is not reachable");
    }

    static void checkConnected(GoogleApiClient client) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
    }

    @Override
    public PendingResult<MetadataBufferResult> query(GoogleApiClient client, Query query) {
        checkConnected(client);
        return new PendingResult<MetadataBufferResult>(new MetadataBufferResult() {
            @Override public Status getStatus() { return unreachable(); }
            @Override public MetadataBuffer getMetadataBuffer() { return new MetadataBuffer(); }
        });
    }

    @Override
    public PendingResult<DriveIdResult> fetchDriveId(GoogleApiClient client, String resourceId) {
        checkConnected(client);
        return new PendingResult<DriveIdResult>(new DriveIdResult() {
            @Override public Status getStatus() { return unreachable(); }
            @Override public DriveId getDriveId() { return null; }
        });
    }

    @Override
    public DriveFolder getRootFolder(GoogleApiClient client) {
        return new DriveId("root").asDriveFolder();
    }

    @Override
    public PendingResult<Status> requestSync(GoogleApiClient client) {
        checkConnected(client);
        return new PendingResult<>(unreachable());
    }

    @Override
    public PendingResult<DriveContentsResult> newDriveContents(GoogleApiClient client) {
        checkConnected(client);
        return new PendingResult<DriveContentsResult>(new DriveContentsResult() {
            @Override public Status getStatus() { return unreachable(); }
            @Override public DriveContents getDriveContents() { return null; }
        });
    }
}
