// Stand-in for Google Play services Drive (com.google.android.gms:play-services-drive), which no registry serves: the metadata of a Drive item.

package com.google.android.gms.drive;

public class Metadata {
    private final DriveId driveId;
    private final String title;

    public Metadata(DriveId driveId, String title) {
        this.driveId = driveId;
        this.title = title;
    }

    public DriveId getDriveId() {
        return driveId;
    }

    public String getTitle() {
        return title;
    }
}
