// Stand-in for Google Play services Drive (com.google.android.gms:play-services-drive), which no registry serves: the Drive API entry
// points.

package com.google.android.gms.drive;

import com.google.android.gms.common.api.Api;

public final class Drive {
    public static final Api<Api.ApiOptions.NoOptions> API = new Api<>("Drive.API");
    public static final DriveApi DriveApi = new DriveApiImpl();

    private Drive() {
    }
}
