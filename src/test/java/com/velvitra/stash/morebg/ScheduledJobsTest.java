package com.velvitra.stash.morebg;

import android.os.Looper;

import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Set;
import java.util.concurrent.TimeUnit;

import unnamed.UpdateJob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScheduledJobsTest {

    @Test
    public void appStartSchedulesTheUpdateJobAtTheConfiguredInterval() throws Exception {
        for (int i = 0; i < 100 && UpdateJob.getJobId() < 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Set<JobRequest> requests = JobManager.instance().getAllJobRequestsForTag("UpdateJob");
        assertEquals(1, requests.size());
        JobRequest request = requests.iterator().next();
        assertEquals(UpdateJob.getJobId(), request.getJobId());
        assertTrue(request.isPeriodic());
        // config.cfg: UpdateManager.successCooldown
        assertEquals(TimeUnit.DAYS.toMillis(1), request.getIntervalMs());
        assertEquals(JobRequest.NetworkType.CONNECTED, request.requiredNetworkType());
    }
}
