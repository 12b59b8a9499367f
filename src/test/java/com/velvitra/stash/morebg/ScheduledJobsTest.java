package com.velvitra.stash.morebg;

import android.app.Service;
import android.app.job.JobScheduler;
import android.content.Context;
import android.os.Looper;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobProxy;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.JobCat;
import com.evernote.android.job.v21.PlatformJobService;
import com.velvitra.stash.StashApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Set;
import java.util.concurrent.TimeUnit;

import unnamed.UpdateJob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * App start schedules the periodic jobs; each test reads the requests JobManager holds for one
 * tag.
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduledJobsTest {

    @Test
    public void appStartSchedulesTheUpdateJobAtTheConfiguredInterval() throws Exception {
        // UpdateJob's id stays negative until app start has scheduled it; this polls up to 100
        // times, 20 ms apart (about 2 s), running the main looper each time.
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

    @Test
    public void maintenanceJobEveryTwoHoursReportsTheAppClosedToTheNotifications() throws Exception {
        Set<JobRequest> requests = JobManager.instance().getAllJobRequestsForTag("MaintenanceJob");
        assertEquals(1, requests.size());
        JobRequest request = requests.iterator().next();
        assertEquals(TimeUnit.HOURS.toMillis(2), request.getIntervalMs());
        assertTrue(request.requiresCharging());

        // Reset before the run, so the work the maintenance job queues is seen as new by the
        // scheduler checks below.
        LocalNotificationTest.forgetCachedWorkEnqueuers();
        JobScheduler scheduler = (JobScheduler) StashApplication.getInstance().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // The job must be absent before the run, so the later check proves the maintenance job
        // queued it.
        assertNull(scheduler.getPendingJob(1023));
        Service service = Robolectric.setupService(PlatformJobService.class);
        // Runs the request directly through the platform job service, without waiting two hours or
        // for charging.
        assertEquals(Job.Result.SUCCESS, new JobProxy.Common(service, new JobCat("test"), request.getJobId())
                .executeJobRequest(request, null));
        // ScreenStateChecker -> NotificationTriggers.notifyAppClosed: the notification service's work is queued
        assertNotNull(scheduler.getPendingJob(1023));
    }
}
