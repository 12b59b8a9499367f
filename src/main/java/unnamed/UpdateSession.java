/*
 * Runs one update pass: read the update and file base URLs, ask UpdateChecker which files need
 * updating, download them in parallel, run ObsoleteFileCleaner and broadcast the outcome. A static
 * weak reference guarded by LOCK allows one running session per process. A later start joins the
 * running one, and waitForResult blocks on the same LOCK until finish notifies. finish is the
 * single place that records the result, stops the queue and frees the running slot.
 */
package unnamed;

import android.content.Context;
import android.os.Looper;

import com.android.volley.RequestQueue;
import com.velvitra.updatemanager.UpdateBroadcastSender;
import com.velvitra.updatemanager.UpdateVersion;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Checks for updates, downloads the changed files and reports the result. */
public class UpdateSession {

    private static final Object LOCK = new Object();

    // weak reference to the session that is currently running, so a second start joins it
    private static WeakReference<UpdateSession> currentSession = new WeakReference<UpdateSession>(null);

    private Context context;
    private RequestQueue requestQueue;
    private UpdateBroadcastSender broadcaster;

    /**
     * Downloads not yet reported. Each callback decrements it, and the one that brings it to zero
     * triggers applyUpdate.
     */
    private int pendingCount;
    private Set<FileUpdate> activeDownloads;

    private boolean hadFailure = false;
    private boolean cancelled = false;
    private UpdateVersion updateVersion;

    private String updateUrl;
    private String fileBaseUrl;

    private int successCount;
    private int totalCount;

    /**
     * Starts as 2, the fail code, so a wait that times out before finish reads as failure.
     */
    private int resultCode = 2;
    private volatile boolean running = false;

    /**
     * Refers to this session unless start found another one running. In that case waitForResult
     * reads the other session's running flag and result.
     */
    private UpdateSession activeSession = this;
    private UpdateFactory factory;

    public UpdateSession(Context context, RequestQueue requestQueue, UpdateBroadcastSender broadcaster, UpdateFactory factory) {
        this.context = context.getApplicationContext();
        this.requestQueue = requestQueue;
        this.broadcaster = broadcaster;
        this.factory = factory;
    }

    private void loadConfig() {
        AppConfig2 appConfig = AppConfig2.getDefault(context);

        updateUrl = appConfig.getString("UpdateManager", "updateUrl");
        fileBaseUrl = appConfig.getString("UpdateManager", "fileBaseUrl");

        if (updateUrl == null || fileBaseUrl == null) {
            throw new RuntimeException("Missing update configuration");
        }

        // A missing trailing slash is added so file names can be appended directly, so "files"
        // becomes "files/".
        if (!fileBaseUrl.endsWith("/")) {
            fileBaseUrl += "/";
        }
    }

    /** Starts the update unless another session is already running */
    public void start() {
        synchronized (LOCK) {
            UpdateSession session = currentSession.get();
            // A reference already cleared by garbage collection counts as no running session.
            if (session != null) {
                UpdateHelper.logDebug("Update already running...");
                activeSession = session;
                return;
            }

            currentSession = new WeakReference<UpdateSession>(this);
        }

        UpdateHelper.logDebug("Starting update...");

        running = true;

        activeDownloads = new HashSet<FileUpdate>();

        loadConfig();

        requestQueue.start();
        fetchUpdateInfo();
    }

    /** Waits up to maxMillis for the running update to finish; must not be called on the main thread */
    public int waitForResult(long maxMillis) {
        // Blocking the main thread would also hold up the callbacks that end the session, so the
        // wait could not be woken by them.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalThreadStateException("waitForResult cannot be called on main thread");
        }

        try {
            synchronized (LOCK) {
                // A session that has already finished returns its result at once. A timeout or any
                // other wakeup returns whatever resultCode holds at that moment.
                if (activeSession.running) {
                    LOCK.wait(maxMillis);
                }
            }
        } catch (InterruptedException e) {
            UpdateHelper.logDebug("Update task interrupted");
            return 2;
        }

        return activeSession.resultCode;
    }

    private void fetchUpdateInfo() {
        factory.createChecker(context).checkForUpdate(requestQueue, updateUrl, new UpdateChecker.Callback() {
            @Override
            public void onSuccess(List<FileUpdate> updates, UpdateVersion updateVersion) {
                UpdateSession.this.updateVersion = updateVersion;
                // An empty list still runs cleanup and ends as SUCCESS with 0 of 0 files.
                if (updates.isEmpty()) {
                    applyUpdate();
                } else if (!cancelled) {
                    downloadFiles(updates);
                }
            }

            @Override
            public void onFailure() {
                finish(UpdateBroadcastSender.UpdateResult.FAIL, 0, 0);
            }
        });
    }

    private void downloadFiles(List<FileUpdate> updates) {
        pendingCount = updates.size();
        successCount = 0;
        totalCount = updates.size();

        // Each file reports once. A success also broadcasts that file's own action before it is
        // counted.
        for (FileUpdate update : updates) {
            activeDownloads.add(update);
            update.download(requestQueue, fileBaseUrl, new FileUpdate.UpdateCallback() {
                @Override
                public void onSuccess(String fileName) {
                    successCount++;
                    broadcaster.sendAction(fileName);
                    onFileFinished();
                }

                @Override
                public void onFailure() {
                    hadFailure = true;
                    onFileFinished();
                }
            });
        }
    }

    private void onFileFinished() {
        // With 3 updates the counter goes 3, 2, 1, 0, and the third callback to arrive, in
        // whatever order, starts cleanup.
        if (--pendingCount <= 0) {
            applyUpdate();
        }
    }

    private void applyUpdate() {
        factory.createUpdater(context).start(new ObsoleteFileCleaner.CleanupCallback() {
            @Override
            public void onCleanupFinished() {
                // Any failed file makes the result PARTIAL. For example, 2 of 3 succeeded is
                // reported as PARTIAL with counts 2 and 3.
                UpdateBroadcastSender.UpdateResult result = hadFailure
                        ? UpdateBroadcastSender.UpdateResult.PARTIAL
                        : UpdateBroadcastSender.UpdateResult.SUCCESS;
                finish(result, successCount, totalCount);
            }
        });
    }

    private void finish(UpdateBroadcastSender.UpdateResult result, int filesUpdated, int fileCount) {
        // A cancelled session returns before the result, broadcast and slot release below.
        if (cancelled) {
            return;
        }

        resultCode = result.code;
        requestQueue.stop();
        broadcaster.sendUpdateComplete(result, filesUpdated, fileCount, updateVersion);

        switch (result.code) {
            case 0:
                UpdateHelper.logDebug("Update complete success");
                break;
            case 1:
                UpdateHelper.logDebug("Update complete partial");
                break;
            case 2:
                UpdateHelper.logDebug("Update complete fail");
                break;
        }

        // notify threads waiting for the result
        synchronized (LOCK) {
            // Clearing the slot under LOCK lets the next start begin a new session. notifyAll
            // wakes every thread in waitForResult, including those that joined from other session
            // objects.
            currentSession.clear();
            running = false;
            LOCK.notifyAll();
        }
    }
}
