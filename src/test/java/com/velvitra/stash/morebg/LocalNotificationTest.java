/*
 * Runs the app-closed reminder through the notification job service by hand and checks what it
 * posts and what its tap launches; a second test parses one notification config. JobIntentService
 * and the preferences helper keep static caches that outlive an application instance, so the
 * caches are cleared by reflection first. The service's work is then invoked directly, and
 * Robolectric's notification manager and started-activity record are read back.
 */
package com.velvitra.stash.morebg;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.JobIntentService;

import com.velvitra.notificationfactory.NotificationMetadata;
import com.velvitra.notificationfactory.StartJobIntentServiceReceiver;
import com.velvitra.stash.StashApplication;
import com.velvitra.stash.appsettings.ChooseUnlockMethodActivity;
import com.velvitra.stash.authentication.AuthenticationController;
import com.velvitra.stash.notification.NotificationFactoryImpl;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import unnamed.LaunchPlan;
import unnamed.NotificationTriggers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** App closed: the reminder for a vault without an unlock method is posted; its tap opens the unlock_methods deep link. */
@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest {

    /** Robolectric's JobScheduler keeps no enqueued work, so the test hands the work to the service itself. */
    private static void handleWork(Intent work) throws Exception {
        // onHandleWork is protected on JobIntentService. Looking it up on the base class and
        // invoking it on the service instance still runs NotificationFactoryImpl's override.
        Method onHandleWork = JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
        onHandleWork.setAccessible(true);
        // A fresh service is built and created for each piece of work.
        onHandleWork.invoke(Robolectric.buildService(NotificationFactoryImpl.class).create().get(), work);
        // Idling runs the main-thread posts made by the work before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** JobIntentService caches each service's enqueuer (and the JobScheduler of the app it first saw) statically. */
    static void forgetCachedWorkEnqueuers() throws Exception {
        // The field is static, which is why the next line reads it with get(null).
        Field enqueuers = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        enqueuers.setAccessible(true);
        ((Map<?, ?>) enqueuers.get(null)).clear();
    }

    /** SharedPreferencesHelper keeps the preferences of the first app it saw (an earlier test's). */
    static void freshPreferences() throws Exception {
        Field instance = Class.forName("unnamed.SharedPreferencesHelper").getDeclaredField("instance");
        instance.setAccessible(true);
        // Nulling the static instance makes its next use build a helper against the current
        // application.
        instance.set(null, null);
    }

    @Test
    public void appClosedPostsTheReminderAndItsTapOpensTheDeepLink() throws Exception {
        freshPreferences();
        StashApplication app = StashApplication.getInstance();
        AuthenticationController.getInstance().clearFirstAccess(app);
        // Both caches are cleared before the trigger, so the enqueue reaches this test's
        // JobScheduler, which the next assertion reads.
        forgetCachedWorkEnqueuers();

        NotificationTriggers.notifyAppClosed(app);
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // The job pending under id 1023 must target the notification service.
        assertEquals(NotificationFactoryImpl.class.getName(), scheduler.getPendingJob(1023).getService().getClassName());
        String pkg = app.getPackageName();
        // The extras are keyed by the package name plus a suffix. This hands the service the
        // app_closed trigger with id -1, as the scheduled job would.
        handleWork(new Intent(app, NotificationFactoryImpl.class).setAction("trigger")
                .putExtra(pkg + ".trigger", "app_closed").putExtra(pkg + ".id", -1));

        NotificationManager manager = (NotificationManager) app.getSystemService(NotificationManager.class);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("Lock your vault", posted.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("reminders", posted.get(0).getChannelId());

        // the tap: the content intent's broadcast to StartJobIntentServiceReceiver carries the click work
        Intent broadcast = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(StartJobIntentServiceReceiver.class.getName(), broadcast.getComponent().getClassName());
        // The saved broadcast carries the service intent as an extra, and running it directly
        // performs the click work without the receiver.
        handleWork(broadcast.getParcelableExtra("com.velvitra.notificationfactory.SERVICE_INTENT"));

        // LaunchPlan expands the started activity into an intent stack, and its last entry is the
        // screen the user lands on.
        Intent[] plan = LaunchPlan.fromIntent(shadowOf(app).getNextStartedActivity()).toIntents(app);
        assertEquals(ChooseUnlockMethodActivity.class.getName(), plan[plan.length - 1].getComponent().getClassName());
        // Handling the tap also removes the posted notification.
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void everyCooldownOfANotificationsListIsRead() throws Exception {
        JSONObject config = new JSONObject("{\"slug\":\"s\",\"type\":\"normal\",\"channel_id\":\"reminders\","
                + "\"deeplink\":\"unlock_methods\",\"cooldown\":[72,168],\"contents\":{}}");
        // Both cooldown values are read, in order, not only the first.
        assertEquals(Arrays.asList(72, 168), new NotificationMetadata.MetadataFactory("app_closed", config).build().getCooldownList());
    }
}
