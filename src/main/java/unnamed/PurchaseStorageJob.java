/*
 * Schedules a daily android-job task that flushes the persistent purchase queue, resending each
 * report still waiting.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobRequest;

import java.util.concurrent.TimeUnit;

public final class PurchaseStorageJob extends Job {

    public static final class Scheduler {

        public final int schedule() {
            // setUpdateCurrent(true) replaces any pending job with the same tag, so calling
            // schedule repeatedly keeps a single daily job.
            int jobId = (new JobRequest.Builder("PurchaseStorageJob")).setPeriodic(TimeUnit.DAYS.toMillis(1L)).setUpdateCurrent(true).build().schedule();
            Log.d("PurchaseStorageJob", "Job scheduled. JobId=" + jobId);
            return jobId;
        }

        private Scheduler() {
            super();
        }
    }


    @Override
    public Job.Result onRunJob(Job.Params params) {
        Context context = this.getContext();
        PurchaseQueue queue = new PurchaseQueue(context);
        queue.flush();
        // Reports success once the requests are queued; their outcomes arrive later through the
        // Volley listeners.
        return Job.Result.SUCCESS;
    }

    public static final int scheduleJob() {
        return companion.schedule();
    }


    public static final PurchaseStorageJob.Scheduler companion = new PurchaseStorageJob.Scheduler();
}
