// Stand-in for Firebase JobDispatcher (com.firebase.jobdispatcher.JobService): the service the
// driver starts with a job's tag; it calls onStartJob and stops itself when the job is finished.
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.NonNull;

public abstract class JobService extends Service {
    static final String EXTRA_TAG = "com.firebase.jobdispatcher.TAG";

    public abstract boolean onStartJob(@NonNull JobParameters job);

    public abstract boolean onStopJob(@NonNull JobParameters job);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Job job = intent == null ? null : GooglePlayDriver.takeRunning(intent.getStringExtra(EXTRA_TAG));
        if (job == null || !onStartJob(job)) {
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    public final void jobFinished(@NonNull JobParameters job, boolean needsReschedule) {
        if (needsReschedule) {
            // Re-queued with no backoff here, unlike the library's retry strategy.
            GooglePlayDriver.reschedule((Job) job);
        }
        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
