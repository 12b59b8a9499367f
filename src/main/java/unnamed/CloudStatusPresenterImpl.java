/*
 * Relays cloud backup status from a sync watcher to an attached view. Attaching a view makes the
 * presenter the watcher's listener and registers the watcher; onDone drops the view, clears the
 * listener and unregisters. After each attach, the first status is shown without animation and
 * later ones are animated.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

import com.velvitra.stash.cloud.widgets.CloudBackupStatus;
import com.velvitra.stash.gallery.widget.cloudIcon.GalleryCloudIconSyncWatcher;

public final class CloudStatusPresenterImpl implements GalleryCloudIconSyncWatcher.StatusListener, CloudStatusContract.CloudStatusPresenter {

    private final GalleryCloudIconSyncWatcher syncWatcher;
    private CloudStatusContract.CloudStatusView view;
    /**
     * True from attach until the first status arrives; e.g. attach, then status A gives
     * setStatus(A, false), then status B gives setStatus(B, true).
     */
    private boolean awaitingStatus;

    public CloudStatusPresenterImpl(GalleryCloudIconSyncWatcher syncWatcher) {
        Intrinsics.checkParameterIsNotNull(syncWatcher, "syncWatcher");
        this.syncWatcher = syncWatcher;
    }

    @Override
    public void attachView(Object view) {
        attachView((CloudStatusContract.CloudStatusView) view);
    }

    public void attachView(CloudStatusContract.CloudStatusView view) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        this.view = view;
        // Reset on every attach, so a re-attached view also gets its first status without
        // animation.
        awaitingStatus = true;
        syncWatcher.setListener((GalleryCloudIconSyncWatcher.StatusListener)this);
        syncWatcher.register();
    }

    @Override
    public void onDone() {
        view = (CloudStatusContract.CloudStatusView)null;
        syncWatcher.setListener((GalleryCloudIconSyncWatcher.StatusListener)null);
        syncWatcher.unregister();
    }

    public void retry() {
        // Reads the field once and does nothing when no view is attached.
        CloudStatusContract.CloudStatusView currentView = view;
        if (currentView != null) {
            currentView.retry();
        }
    }

    @Override
    public void onStatusChanged(CloudBackupStatus status) {
        Intrinsics.checkParameterIsNotNull(status, "status");
        CloudStatusContract.CloudStatusView currentView = view;
        if (currentView != null) {
            currentView.setStatus(status, !awaitingStatus);
        }

        // Cleared even when no view was attached, so any later status is animated.
        this.awaitingStatus = false;
    }
}
