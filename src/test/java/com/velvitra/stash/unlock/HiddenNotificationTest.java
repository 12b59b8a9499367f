package com.velvitra.stash.unlock;

import android.app.Notification;
import android.os.Process;
import android.service.notification.StatusBarNotification;

import com.velvitra.stash.StashApplication;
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

@RunWith(RobolectricTestRunner.class)
public class HiddenNotificationTest {

    @Test
    public void notificationOfAProtectedAppIsRecordedAndOthersAreLeftAlone() {
        StashApplication app = StashApplication.getInstance();
        // the app's BI reports, which the store's setup tracking writes to
        BiReporter.init(app, EndPoint.values(), new ProfileProvider(app) {
            public List<String> getOptionalKeys() { return Collections.emptyList(); }
            public List<String> getRequiredKeys() { return Collections.emptyList(); }
            public void refresh() { }
        }, SessionConfig.COMPANION.createDefault());
        HideNotificationStore store = HideNotificationStore.getInstance(app);
        store.addProtectedApp(new GenericApp("com.chat.app", true));
        HideNotificationListenerService service = Robolectric.setupService(HideNotificationListenerService.class);

        service.onNotificationPosted(posted("com.chat.app", "Ana", "See you at 8"));
        service.onNotificationPosted(posted("com.other.app", "News", "Headline"));

        List<NotificationData> hidden = store.getHiddenNotifications("com.chat.app");
        assertEquals(1, hidden.size());
        assertEquals("Ana", hidden.get(0).getTitle());
        assertEquals("See you at 8", hidden.get(0).getText());
        assertTrue(store.getHiddenNotifications("com.other.app").isEmpty());
    }

    @SuppressWarnings("deprecation")
    private static StatusBarNotification posted(String packageName, String title, String text) {
        Notification notification = new Notification.Builder(StashApplication.getInstance(), "chat")
                .setContentTitle(title).setContentText(text).build();
        return new StatusBarNotification(packageName, packageName, 1, null, 0, 0, 0, notification,
                Process.myUserHandle(), System.currentTimeMillis());
    }
}
