package com.velvitra.stash.hidenotifications.service;

import android.app.Notification;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import java.io.ByteArrayOutputStream;

import unnamed.AppInfoHelper;
import unnamed.HideNotificationStore;
import unnamed.NotificationData;

/**
 * Hides the notifications of protected apps: each one posted is recorded in the
 * {@link HideNotificationStore} (where the hidden-notifications screens read it) and removed from
 * the status bar.
 */
public class HideNotificationListenerService extends NotificationListenerService {

    @Override
    public void onNotificationPosted(StatusBarNotification notification) {
        String packageName = notification.getPackageName();
        HideNotificationStore store = HideNotificationStore.getInstance(getApplicationContext());
        // Notifications of other apps stay in the status bar.
        if (!store.isProtectedApp(packageName)) {
            return;
        }

        Bundle extras = notification.getNotification().extras;
        NotificationData data = new NotificationData();
        data.setPackageName(packageName);
        data.setAppName(AppInfoHelper.getAppLabel(this, packageName));
        data.setTitle(text(extras, Notification.EXTRA_TITLE));
        data.setText(text(extras, Notification.EXTRA_TEXT));
        data.setSummary(text(extras, Notification.EXTRA_SUMMARY_TEXT));
        // the key identifies the notification in the store
        data.setTicker(notification.getKey());
        Bitmap largeIcon = extras.getParcelable(Notification.EXTRA_LARGE_ICON);
        if (largeIcon != null) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // PNG is lossless, so the quality of 100 has no effect.
            largeIcon.compress(Bitmap.CompressFormat.PNG, 100, bytes);
            data.setIconBytes(bytes.toByteArray());
        }

        // Removed from the status bar only once the store accepted it; a failed save leaves the
        // notification visible.
        if (store.saveNotification(data)) {
            cancelNotification(notification.getKey());
        }
    }

    private static String text(Bundle extras, String key) {
        CharSequence value = extras.getCharSequence(key);
        // Styled text loses its spans here; a missing value stays null.
        return value == null ? null : value.toString();
    }
}
