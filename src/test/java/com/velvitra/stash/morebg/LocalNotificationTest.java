package com.velvitra.stash.morebg;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.JobIntentService;

import com.velvitra.stash.StashApplication;
import com.velvitra.stash.appsettings.ChooseUnlockMethodActivity;
import com.velvitra.stash.authentication.AuthenticationController;
import com.velvitra.stash.notification.NotificationFactoryImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import unnamed.LaunchPlan;
import unnamed.NotificationTriggers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** App closed: the reminder for a vault without an unlock method is posted; its tap opens the unlock_methods deep link. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocalNotificationTest.WorkRecordingJobScheduler.class)
public class LocalNotificationTest {

    /** Robolectric's JobScheduler drops enqueued work; this one keeps it so the test can hand it to the service. */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class WorkRecordingJobScheduler extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        static final List<Intent> work = new ArrayList<>();

        @Implementation
        public int enqueue(JobInfo job, JobWorkItem item) {
            work.add(item.getIntent());
            return super.enqueue(job, item);
        }
    }

    private static void runEnqueuedWork() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        Method onHandleWork = JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
        onHandleWork.setAccessible(true);
        NotificationFactoryImpl service = Robolectric.buildService(NotificationFactoryImpl.class).create().get();
        for (Intent intent : new ArrayList<>(WorkRecordingJobScheduler.work)) {
            WorkRecordingJobScheduler.work.remove(intent);
            onHandleWork.invoke(service, intent);
        }
    }

    @Test
    public void appClosedPostsTheReminderAndItsTapOpensTheDeepLink() throws Exception {
        StashApplication app = StashApplication.getInstance();
        AuthenticationController.getInstance().clearFirstAccess(app);

        NotificationTriggers.notifyAppClosed(app);
        runEnqueuedWork();

        NotificationManager manager = (NotificationManager) app.getSystemService(NotificationManager.class);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("Lock your vault", posted.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("reminders", posted.get(0).getChannelId());

        posted.get(0).contentIntent.send();
        runEnqueuedWork();

        Intent launch = shadowOf(app).getNextStartedActivity();
        Intent[] plan = LaunchPlan.fromIntent(launch).toIntents(app);
        assertEquals(ChooseUnlockMethodActivity.class.getName(), plan[plan.length - 1].getComponent().getClassName());
        assertEquals(0, shadowOf(manager).size());
    }
}
