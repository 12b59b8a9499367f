package com.velvitra.stash.gallery;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.velvitra.stash.home.StoragePermissionActivity;
import com.velvitra.stash.util.PermissionHelper;

/**
 * Started by StoragePermissionActivity while the user is in the system settings: polls for the
 * write storage permission every 300 ms, up to 100 attempts, and once it is granted brings the
 * permission screen (with the extras it was started with) back over the settings screen.
 */
public class StoragePermissionListenerService extends Service {

    private int attemptCount;

    private Bundle extras;

    private Handler handler;

    private final Runnable permissionChecker = new Runnable() {
        @Override
        public void run() {
            // Dropping any pending copy first keeps a single check chain when onStartCommand posts
            // again while a check is still waiting.
            handler.removeCallbacks(this);
            attemptCount++;
            if (PermissionHelper.hasPermission(PermissionHelper.PERMISSION.WRITE_STORAGE)) {
                Intent intent = new Intent(StoragePermissionListenerService.this, StoragePermissionActivity.class);
                if (extras != null) {
                    intent.putExtras(extras);
                }
                // Clearing the settings screen above it returns the activity's result, which
                // finishes the flow.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                stopSelf();
            } else if (attemptCount < 100) {
                handler.postDelayed(this, 300);
            } else {
                // The permission never came, so the service stops without reopening the screen.
                stopSelf();
            }
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        extras = intent != null ? intent.getExtras() : null;
        // Each start resets the count, so it gets the full 30 seconds.
        attemptCount = 0;
        // The handler thread is created once and reused by later starts.
        if (handler == null) {
            HandlerThread handlerThread = new HandlerThread(StoragePermissionListenerService.class.getSimpleName());
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper());
        }
        handler.post(permissionChecker);
        return super.onStartCommand(intent, flags, startId);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
