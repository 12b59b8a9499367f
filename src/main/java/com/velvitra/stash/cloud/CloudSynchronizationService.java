package com.velvitra.stash.cloud;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.velvitra.stash.cloud.widgets.CloudBackupStatusController;
import com.velvitra.stash.data.StashItemInfo;
import com.velvitra.stash.fileprovider.CloudFileProvider;
import com.velvitra.stash.fileprovider.FileProvider;
import com.velvitra.stash.fileprovider.StashFileController;
import com.velvitra.stash.premium.data.PremiumManager;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import unnamed.CloudManager;
import unnamed.SharedPreferencesHelper;

/**
 * Brings the cloud in step with the vault, one item at a time: deletes, uploads and downloads from
 * StashFileController.getPendingSyncActions() plus the item an intent names, then uploads the map.
 * Progress goes out through CloudBackupStatusController. Backup off or no cloud provider disables
 * the sync; no connection (no Wi-Fi under the Wi-Fi only setting) stops it; the plan's cloud limit
 * stops the uploads.
 */
public class CloudSynchronizationService extends Service {
    private static final String KEY_LIMIT_ERROR = "cloud_sync_limit_error";

    /**
     * Callbacks post here before touching queue, so the run state is used only on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Deque<Action> queue = new ArrayDeque<>();
    /**
     * Keyed by unique key, so a later intent for the same item replaces the earlier one. These are
     * held until the next run starts.
     */
    private final Map<String, Action> requested = new LinkedHashMap<>();
    private boolean running;
    /**
     * An intent during a run only sets restart. One more run follows when this one ends, so two
     * runs never share the queue.
     */
    private boolean restart;
    private CloudFileProvider provider;
    private PremiumManager.CLOUD_LIMIT_ERROR limitError;

    private static final class Action {
        final StashFileController.SyncFunction function;
        final StashItemInfo item;

        Action(StashFileController.SyncFunction function, StashItemInfo item) {
            this.function = function;
            this.item = item;
        }
    }

    /**
     * The limit error the last sync run met, NONE when it met none.
     */
    public static PremiumManager.CLOUD_LIMIT_ERROR getCloudLimitError(Context context) {
        // Stored as an id. An unknown id reads as NONE.
        int id = SharedPreferencesHelper.getInstance(context).getInt(KEY_LIMIT_ERROR, PremiumManager.CLOUD_LIMIT_ERROR.NONE.getId());
        PremiumManager.CLOUD_LIMIT_ERROR error = PremiumManager.CLOUD_LIMIT_ERROR.fromId(id);
        return error != null ? error : PremiumManager.CLOUD_LIMIT_ERROR.NONE;
    }

    private static void setCloudLimitError(Context context, PremiumManager.CLOUD_LIMIT_ERROR error) {
        SharedPreferencesHelper.getInstance(context).putInt(KEY_LIMIT_ERROR, error.getId());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.hasExtra(CloudSynchronizationServiceBroadcast.EXTRA_ITEM)) {
            StashItemInfo item = intent.getParcelableExtra(CloudSynchronizationServiceBroadcast.EXTRA_ITEM);
            if (item != null) {
                if (intent.getBooleanExtra(CloudSynchronizationServiceBroadcast.EXTRA_ITEM_REMOVED, false)) {
                    // A removal replaces any upload requested earlier for the same item.
                    requested.put(item.getUniqueKey(), new Action(StashFileController.SyncFunction.DELETE, item));
                } else if (intent.getBooleanExtra(CloudSynchronizationServiceBroadcast.EXTRA_ITEM_ADDED, false)) {
                    StashFileController.SyncFunction function = (StashFileController.SyncFunction)
                            intent.getSerializableExtra(CloudSynchronizationServiceBroadcast.EXTRA_SYNC_FUNCTION);
                    // An added item with no function given is uploaded.
                    requested.put(item.getUniqueKey(), new Action(function != null ? function : StashFileController.SyncFunction.UPLOAD, item));
                }
            }
        }

        if (running) {
            restart = true;
        } else {
            startSync();
        }
        return START_NOT_STICKY;
    }

    private void startSync() {
        running = true;
        restart = false;
        queue.clear();
        limitError = PremiumManager.CLOUD_LIMIT_ERROR.NONE;

        CloudManager cloudManager = CloudManager.getInstance(this);
        StashFileController controller = StashFileController.getInstance(this);
        provider = controller.getCloudProvider();
        // Sync is off. Requests are dropped rather than kept for a later run.
        if (provider == null || !cloudManager.isBackupEnabled()) {
            requested.clear();
            CloudBackupStatusController.getInstance().disable();
            finish();
            return;
        }

        // Deletes go first so freed space counts before uploads.
        Map<StashFileController.SyncFunction, Map<String, StashItemInfo>> pending = controller.getPendingSyncActions();
        // One action per item. A later put for the same key wins: DOWNLOAD over UPLOAD over
        // DELETE, and intent requests over all pending ones. The map keeps the first position of
        // that key.
        Map<String, Action> actions = new LinkedHashMap<>();
        for (StashFileController.SyncFunction function : new StashFileController.SyncFunction[]{
                StashFileController.SyncFunction.DELETE, StashFileController.SyncFunction.UPLOAD, StashFileController.SyncFunction.DOWNLOAD}) {
            Map<String, StashItemInfo> items = pending.get(function);
            if (items == null) continue;
            for (StashItemInfo item : items.values()) {
                actions.put(item.getUniqueKey(), new Action(function, item));
            }
        }
        actions.putAll(requested);
        requested.clear();
        for (Action action : actions.values()) {
            // addFirst reverses the deletes among themselves. Deletes A, B and upload C queue as
            // B, A, C.
            if (action.function == StashFileController.SyncFunction.DELETE) queue.addFirst(action);
            else queue.addLast(action);
        }

        // Nothing to do. The stored limit error is reset to NONE, and the map is not uploaded.
        if (queue.isEmpty()) {
            setCloudLimitError(this, limitError);
            CloudBackupStatusController.getInstance().markSynced(0);
            finish();
            return;
        }

        ArrayList<String> keys = new ArrayList<>();
        for (Action action : queue) keys.add(action.item.getUniqueKey());
        CloudSynchronizationServiceBroadcast.sendFilesRemaining(this, keys);
        next();
    }

    private boolean hasConnection() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) return false;
        // Under Wi-Fi only, a mobile connection counts as none.
        return !CloudManager.getInstance(this).isWifiOnly() || info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private void next() {
        if (queue.isEmpty()) {
            // The map goes up once per run, after every action, not after each item.
            StashFileController.getInstance(this).uploadMap(null);
            setCloudLimitError(this, limitError);
            if (limitError != PremiumManager.CLOUD_LIMIT_ERROR.NONE) {
                CloudBackupStatusController.getInstance().markLimitReached(limitError);
            } else {
                CloudBackupStatusController.getInstance().markSynced(0);
            }
            finish();
            return;
        }

        // Checked before every item, so a lost connection ends the run midway. The remaining count
        // is reported, and those items are dropped from this run.
        if (!hasConnection()) {
            CloudBackupStatusController.getInstance().markNoConnection(queue.size());
            queue.clear();
            finish();
            return;
        }

        Action action = queue.poll();
        switch (action.function) {
            case UPLOAD:
                upload(action.item);
                break;
            case DOWNLOAD:
                download(action.item);
                break;
            case DELETE:
                delete(action.item);
                break;
        }
    }

    /**
     * Runs next on the main thread after the current call returns. Callbacks from other threads
     * touch queue only there, and limit skips do not nest calls.
     */
    private void postNext() {
        handler.post(this::next);
    }

    private void upload(final StashItemInfo item) {
        PremiumManager.CLOUD_LIMIT_ERROR error = new PremiumManager(this).checkCloudLimitFor(item);
        if (error != PremiumManager.CLOUD_LIMIT_ERROR.NONE) {
            // The plan's limit is reached: no further item is uploaded in this run.
            limitError = error;
            // The item that hit the limit was already polled and is not retried. Deletes and
            // downloads keep their order.
            List<Action> rest = new ArrayList<>(queue);
            queue.clear();
            for (Action action : rest) {
                if (action.function != StashFileController.SyncFunction.UPLOAD) queue.add(action);
            }
            postNext();
            return;
        }

        CloudBackupStatusController.getInstance().startItemUpload(item);
        provider.uploadFile(new CloudFileProvider.BatchUploadCallback() {
            @Override
            public void onProgress(int currentItem, int totalItems, float percentage) {
            }

            @Override
            public void onComplete(List<StashItemInfo> uploaded, Map<StashItemInfo, CloudFileProvider.UploadError> errors) {
                handler.post(() -> {
                    // Only items the provider reports as uploaded enter the map. A failed item is
                    // passed over for this run.
                    if (uploaded.contains(item)) {
                        try {
                            provider.getMapRepository().put(item, true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // queue.size() counts the items still left after this one.
                    CloudBackupStatusController.getInstance().queueItemUpload(item, queue.size());
                    next();
                });
            }

            @Override
            public void onError(Exception exception) {
                // A failed upload is passed over, and the run goes on.
                exception.printStackTrace();
                postNext();
            }
        }, item);
    }

    private void download(final StashItemInfo item) {
        CloudBackupStatusController.getInstance().startItemSync(item);
        provider.downloadFile(new CloudFileProvider.BatchDownloadCallback() {
            @Override
            public void onProgress(int currentItem, int totalItems, float percentage) {
            }

            @Override
            public void onComplete(List<StashItemInfo> downloaded, Map<StashItemInfo, CloudFileProvider.DownloadError> errors) {
                handler.post(() -> {
                    if (downloaded.contains(item)) {
                        // Only an item the provider reports as downloaded is moved into the vault.
                        StashFileController.getInstance(CloudSynchronizationService.this).moveItemsIntoStash(item);
                    }
                    CloudBackupStatusController.getInstance().queueItemSync(item, queue.size());
                    next();
                });
            }
        }, provider.getLocalStashPath(item), false, item);
    }

    private void delete(final StashItemInfo item) {
        CloudBackupStatusController.getInstance().startItemSync(item);
        provider.deleteItem(new FileProvider.DeleteRestoreCallback() {
            @Override
            public void onProgress(int itemsProcessed, int totalItems, float percentage) {
            }

            @Override
            public void onComplete(List<StashItemInfo> deleted, Map<StashItemInfo, FileProvider.DeleteRestoreError> errors) {
                handler.post(() -> {
                    if (deleted.contains(item)) {
                        // The item leaves the map only when the provider confirms the delete.
                        provider.getMapRepository().remove(item, true);
                    }
                    CloudBackupStatusController.getInstance().queueItemSync(item, queue.size());
                    next();
                });
            }
        }, item);
    }

    private void finish() {
        running = false;
        // startSync clears restart and picks up the requests that arrived during this run.
        if (restart) {
            startSync();
        } else {
            stopSelf();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
