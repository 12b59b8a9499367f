// Stand-in for Google Play services Drive (com.google.android.gms:play-services-drive), which no registry serves: the Drive API.

package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.drive.query.Query;

public interface DriveApi {
    PendingResult<MetadataBufferResult> query(GoogleApiClient client, Query query);

    PendingResult<DriveIdResult> fetchDriveId(GoogleApiClient client, String resourceId);

    DriveFolder getRootFolder(GoogleApiClient client);

    PendingResult<com.google.android.gms.common.api.Status> requestSync(GoogleApiClient client);

    PendingResult<DriveContentsResult> newDriveContents(GoogleApiClient client);

    interface MetadataBufferResult extends Result {
        MetadataBuffer getMetadataBuffer();
    }

    interface DriveIdResult extends Result {
        DriveId getDriveId();
    }

    interface DriveContentsResult extends Result {
        DriveContents getDriveContents();
    }
}
