package com.velvitra.stash.unlock;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.velvitra.stash.R;
import com.velvitra.stash.StashApplication;
import com.velvitra.stash.gallery.GalleryTestSupport;
import com.velvitra.stash.hidenotifications.activity.HideNotificationActivity;
import com.velvitra.stash.data.model.GenericApp;
import com.velvitra.stash.hidenotifications.service.HideNotificationListenerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

import com.velvitra.stash.analytics.bi.EndPoint;

import unnamed.BiReporter;
import unnamed.HideNotificationStore;
import unnamed.ProfileProvider;
import unnamed.SessionConfig;
import unnamed.NotificationData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Covers recording notifications of protected apps and protecting an app from the apps tab.
 */
@RunWith(RobolectricTestRunner.class)
public class HiddenNotificationTest {

    @Test
    public void notificationOfAProtectedAppIsRecordedAndListedAndOthersAreLeftAlone() throws Exception {
        // The BI reporter must be up before the store is used.
        StashApplication app = startBiReports();
        HideNotificationStore store = HideNotificationStore.getInstance(app);
        // Only com.chat.app is protected.
        store.addProtectedApp(new GenericApp("com.chat.app", true));
        HideNotificationListenerService service = Robolectric.setupService(HideNotificationListenerService.class);

        // One notification from the protected app and one from another, so the filtering can be
        // seen.
        service.onNotificationPosted(posted("com.chat.app", "Ana", "See you at 8"));
        service.onNotificationPosted(posted("com.other.app", "News", "Headline"));

        // Hidden notifications are kept per package, with title and text taken from the
        // notification.
        List<NotificationData> hidden = store.getHiddenNotifications("com.chat.app");
        assertEquals(1, hidden.size());
        assertEquals("Ana", hidden.get(0).getTitle());
        assertEquals("See you at 8", hidden.get(0).getText());
        assertTrue(store.getHiddenNotifications("com.other.app").isEmpty());

        // the Notifications tab lists the app with its count of hidden notifications
        HideNotificationActivity activity = Robolectric.buildActivity(HideNotificationActivity.class).setup().get();
        ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(1);
        // Page 1 of the view pager is the Notifications tab.
        RecyclerView rows = activity.findViewById(R.id.hidenotification_notifications_recycler);
        // The rows are filled off the main thread, so this waits for the single group.
        GalleryTestSupport.waitFor(() -> rows.getAdapter().getItemCount() == 1);
        // Plain sizes have zero mode bits and so act as UNSPECIFIED measure specs; the layout then
        // gives bounds so rows exist.
        rows.measure(1080, 1920);
        rows.layout(0, 0, 1080, 1920);
        // The group title is formatted with the count as the string "1".
        assertEquals(activity.getString(R.string.hide_notification_group_title, "1"),
                ((TextView) rows.getChildAt(0).findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void appsTabListsTheLaunchableAppsAndATapProtectsOne() throws Exception {
        StashApplication app = startBiReports();
        ComponentName chat = new ComponentName("com.chat.app", "com.chat.app.Main");
        // Registers an activity with a MAIN/LAUNCHER filter so the apps tab has one launchable app
        // to list.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(chat);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(chat, launcher);
        // Notification access is granted by naming the listener service, in its flattened form, in
        // enabled_notification_listeners.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, HideNotificationListenerService.class).flattenToString());

        HideNotificationActivity activity = Robolectric.buildActivity(HideNotificationActivity.class).setup().get();
        ListView apps = activity.findViewById(R.id.hide_notification_fragment_list);
        // The adapter is null until the list loads.
        GalleryTestSupport.waitFor(() -> apps.getAdapter() != null && apps.getAdapter().getCount() == 1);
        apps.measure(1080, 1920);
        apps.layout(0, 0, 1080, 1920);
        View row = apps.getChildAt(0);
        // The row's label reads the package name.
        assertEquals("com.chat.app", ((TextView) row.findViewById(R.id.label)).getText().toString());

        // A tap adds the package to the protected set at once.
        apps.performItemClick(row, 0, 0);
        assertEquals(Collections.singleton("com.chat.app"), HideNotificationStore.getInstance(app).getProtectedPackages());
        // Idled and laid out again so the row is rebuilt with its toggle checked.
        shadowOf(Looper.getMainLooper()).idle();
        apps.measure(1080, 1920);
        apps.layout(0, 0, 1080, 1920);
        assertTrue(((CompoundButton) apps.getChildAt(0).findViewById(R.id.toggle)).isChecked());
    }

    /** The app's BI reports, which the store's setup tracking writes to. */
    private static StashApplication startBiReports() {
        StashApplication app = StashApplication.getInstance();
        // Sends to every endpoint, with a profile that has no keys and a refresh that does
        // nothing.
        BiReporter.init(app, EndPoint.values(), new ProfileProvider(app) {
            public List<String> getOptionalKeys() { return Collections.emptyList(); }
            public List<String> getRequiredKeys() { return Collections.emptyList(); }
            public void refresh() { }
        }, SessionConfig.COMPANION.createDefault());
        return app;
    }

    /**
     * The StatusBarNotification constructor used here is deprecated.
     */
    @SuppressWarnings("deprecation")
    private static StatusBarNotification posted(String packageName, String title, String text) {
        // Built with channel id "chat".
        Notification notification = new Notification.Builder(StashApplication.getInstance(), "chat")
                .setContentTitle(title).setContentText(text).build();
        // Id 1, no tag, uid, pid and score 0, posted now for the current user.
        return new StatusBarNotification(packageName, packageName, 1, null, 0, 0, 0, notification,
                Process.myUserHandle(), System.currentTimeMillis());
    }
}
