/*
 * Returns the id of an already scheduled job that has the same tag and identical timing, backoff
 * and requirement settings; only when none matches does it schedule the new request and return
 * that new id.
 */
package unnamed;

import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;

public class JobUpdater {
    public static int findMatchingJobId(JobRequest newRequest) {
        // Only requests flagged update-current are accepted; any other request throws
        // IllegalArgumentException.
        if (newRequest.isUpdateCurrent()) {
            for (JobRequest job : JobManager.instance().getAllJobRequestsForTag(newRequest.getTag())) {
                if (newRequest.getBackoffMs() == job.getBackoffMs() && newRequest.getBackoffPolicy() == job.getBackoffPolicy() && newRequest.getIntervalMs() == job.getIntervalMs() && newRequest.getFlexMs() == job.getFlexMs() && newRequest.getStartMs() == job.getStartMs() && newRequest.getEndMs() == job.getEndMs() && newRequest.isExact() == job.isExact() && newRequest.isPeriodic() == job.isPeriodic() && newRequest.requirementsEnforced() == job.requirementsEnforced() && newRequest.requiredNetworkType() == job.requiredNetworkType() && newRequest.requiresCharging() == job.requiresCharging() && newRequest.requiresDeviceIdle() == job.requiresDeviceIdle()) {
                    return job.getJobId();
                }
            }
            return newRequest.schedule();
        }
        throw new IllegalArgumentException("Only update current jobs can be updated");
    }
}
