/*
 * Handles the result of the cloud sync that runs after a gallery delete. A failure that requires
 * signing in again is rebroadcast through the application context; any other error and each synced
 * item are ignored.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import com.velvitra.stash.StashApplication;
import com.velvitra.stash.cloud.CloudSynchronizationServiceBroadcast;
import com.velvitra.stash.cloud.managers.googledrive.GoogleDriveAPI;
import com.velvitra.stash.fileprovider.CloudFileProvider;

public final class DeleteSyncCallback implements CloudFileProvider.SyncCallback {
    /**
     * Package-private, so only code in this package can create it, such as the delete flow in
     * GalleryPresenter.
     */
    DeleteSyncCallback() {}

    @Override
    public void onError(Exception ex) {
        Intrinsics.checkParameterIsNotNull(ex, "ex");
        // The cloud account has to be signed in again before syncing can continue
        if (ex instanceof GoogleDriveAPI.SignInRequiredException) {
            CloudSynchronizationServiceBroadcast.sendSignInRequired(StashApplication.getAppContext());
        }
    }

    @Override
    public void onItemSynced(String itemId) {
        // Only the null check runs here, because a synced item needs no follow-up after a delete.
        Intrinsics.checkParameterIsNotNull(itemId, "itemId");
    }
}
