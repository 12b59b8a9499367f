/*
 * Polls the GET_ACCOUNTS permission on a background thread while the user is on the settings page;
 * once the permission is granted, it opens the target screen in a new task and stops itself.
 * onStartCommand creates the thread and handler, queues the first check and records the target.
 * PermissionChecker2 then reschedules itself every 300 ms until the grant arrives or the shared
 * attempt counter reaches 100.
 */
package com.velvitra.stash.cloud;

import android.Manifest;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;

public class GetAccountsPermissionListenerService extends Service
{

    /**
     * Static and only ever incremented, so checks from every start of the service in this process
     * count toward the same limit of 100.
     */
    private static int attemptCount;

    private PermissionChecker2 permissionChecker = new PermissionChecker2();

    private Class<?> targetActivity;

    private Handler handler;

    private HandlerThread handlerThread;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        handlerThread = new HandlerThread(GetAccountsPermissionListenerService.class.getSimpleName());
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
        handler.post(permissionChecker);
        // A null intent falls back to 0, which selects StashCloudActivity.
        targetActivity =
                targetActivityFor(intent != null ? intent.getIntExtra("activity_to_go", 0) : 0);

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Stopped by the permission screen, which opens the target itself: no queued check may
        // open it a second time.
        handler.removeCallbacks(permissionChecker);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    public boolean hasAccountsPermission()
    {
        return ActivityCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS)
                        == PackageManager.PERMISSION_GRANTED;
    }

    class PermissionChecker2 implements Runnable
    {

        @Override
        public void run()
        {
            boolean hasPermission = hasAccountsPermission();
            synchronized (GetAccountsPermissionListenerService.this)
            {
                // Drops any other queued copy before deciding, so at most one check stays pending.
                handler.removeCallbacks(permissionChecker);
                attemptCount++;
                if(hasPermission)
                {
                    Intent intent = new Intent(GetAccountsPermissionListenerService.this, targetActivity);
                    // Starting an activity from a service context requires FLAG_ACTIVITY_NEW_TASK.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);

                    stopSelf();
                }
                else if(attemptCount < 100)
                {
                    // Counting from zero, checks 1 to 99 each queue another, so the 100th is the
                    // last: 99 × 300 ms, or about 30 s of waiting.
                    handler.postDelayed(permissionChecker, 300);
                }
            }
        }
    }

    private static Class<?> targetActivityFor(int activityToGo)
    {
        switch (activityToGo)
        {
            case 1:
                return RecoveryCloudAccountActivity.class;
            case 0:
            default:
                return StashCloudActivity.class;
        }
    }
}
