/*
 * Runs update sessions from a periodic background job and keeps the scheduled job's id and
 * interval in static fields. onRunJob blocks the job's thread until the session finishes or 15
 * minutes pass. The Companion builds, cancels and re-creates the periodic request, and the public
 * static methods forward to it.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;

import java.util.concurrent.TimeUnit;

/** Schedules the periodic update job and runs an update session when it fires. */
public final class UpdateJob extends Job {
    public static final Companion COMPANION = new Companion();
    private static final long MIN_INTERVAL_MS;

    @Override
    public Job.Result onRunJob(Job.Params params) {
        UpdateSession session = (new UpdateFactory()).createSession(this.getContext());
        session.start();
        // The timeout reuses the 15-minute constant, and if it elapses the session's default
        // result of 2 is read. Only 0 counts as success, so partial (1) and failed (2) runs both
        // return FAILURE.
        int result = session.waitForResult(MIN_INTERVAL_MS);
        return result == 0 ? Job.Result.SUCCESS : Job.Result.FAILURE;
    }

    public static final void ensureScheduled(Context context) {
        COMPANION.ensureScheduled(context);
    }

    public static final void scheduleWithInterval(long intervalMs) {
        COMPANION.scheduleJob(intervalMs);
    }

    public static final int getJobId() {
        return jobId;
    }

    public static final void setJobId(int id) {
        jobId = id;
    }

    public static final long getIntervalMs() {
        return intervalMs;
    }

    public static final void setIntervalMs(long interval) {
        intervalMs = interval;
    }

    static {
        MIN_INTERVAL_MS = TimeUnit.MINUTES.toMillis(15L);
    }

    /**
     * -1 means no job id is known; cancelJob and ensureScheduled both test for it.
     */
    private static int jobId = -1;
    /** Interval between runs, in ms */
    private static long intervalMs = TimeUnit.HOURS.toMillis(24L);

    public static final class Companion {

        public final void scheduleJob(long intervalMs) {
            // Requests below 15 minutes are raised to it, so 60000 ms becomes 900000 ms. The job
            // needs a network connection, and setUpdateCurrent replaces a pending request with the
            // same tag.
            UpdateJob.setIntervalMs(Math.max(intervalMs, TimeUnit.MINUTES.toMillis(15L)));
            UpdateJob.setJobId(JobUpdater.findMatchingJobId((new JobRequest.Builder("UpdateJob")).setPeriodic(UpdateJob.getIntervalMs()).setRequiredNetworkType(JobRequest.NetworkType.CONNECTED).setRequirementsEnforced(true).setUpdateCurrent(true).build()));
            Log.d("UpdateJob", "Job scheduled. JobId=" + UpdateJob.getJobId());
        }

        public final void cancelJob() {
            if(UpdateJob.getJobId() != -1) {
                JobManager.instance().cancel(UpdateJob.getJobId());
                Log.d("UpdateJob", "Job canceled. JobId=" + UpdateJob.getJobId());
                UpdateJob.setJobId(-1);
            }

        }

        public final void ensureScheduled(Context context) {
            // With a known job id, the job is cancelled and scheduled again with the same
            // interval. With none, nothing is scheduled here and one session is started at once
            // instead.
            if(UpdateJob.getJobId() >= 0) {
                long interval = UpdateJob.getIntervalMs();
                this.cancelJob();
                this.scheduleJob(interval);
            } else {
                (new UpdateFactory()).createSession(context).start();
            }

        }

        private Companion() {
            super();
        }
    }
}
