package com.velvitra.stash.cloud;

import android.content.Intent;
import android.support.annotation.NonNull;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;

/**
 * The job scheduled while the app is in the background: once its network constraint holds, it
 * starts the synchronization service and is done.
 */
public class CloudSynchronizationJobService extends JobService {
    public static final String JOB_TAG = "cloud_synchronization_job";

    @Override
    public boolean onStartJob(@NonNull JobParameters job) {
        startService(new Intent(this, CloudSynchronizationService.class));
        // false: the work is handed to the service, so the job is done as soon as this returns.
        return false;
    }

    @Override
    public boolean onStopJob(@NonNull JobParameters job) {
        // false: no reschedule is asked for when the job is stopped early.
        return false;
    }
}
