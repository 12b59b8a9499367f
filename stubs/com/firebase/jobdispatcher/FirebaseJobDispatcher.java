// Stand-in for Firebase JobDispatcher (com.firebase.jobdispatcher.FirebaseJobDispatcher): schedules
// and cancels jobs through its Driver.
package com.firebase.jobdispatcher;

import android.support.annotation.NonNull;

public final class FirebaseJobDispatcher {
    private final Driver driver;

    public FirebaseJobDispatcher(Driver driver) {
        this.driver = driver;
    }

    @NonNull
    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    public int schedule(@NonNull Job job) {
        if (!driver.isAvailable()) return 2;
        return driver.schedule(job);
    }

    public void mustSchedule(Job job) {
        // Throws IllegalStateException here; the library throws its ScheduleFailedException.
        if (schedule(job) != 0) {
            throw new IllegalStateException("Failed to schedule job " + job.getTag());
        }
    }

    public int cancel(@NonNull String tag) {
        if (!driver.isAvailable()) return 2;
        return driver.cancel(tag);
    }
}
