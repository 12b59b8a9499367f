/*
 * Handles a shared-folder change push: reads the folder id and change type, broadcasts the change,
 * and for an INSERTION also posts a notification that opens the app at that shared folder.
 */
package com.velvitra.stash.firebase.messages;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.velvitra.stash.R;
import com.velvitra.stash.analytics.trackers.SecureShareTracking;
import com.velvitra.stash.share.broadcast.SharedFolderBroadcast;
import com.velvitra.stash.share.data.SharedFolderChange;

import java.util.Random;

import org.json.JSONObject;

import unnamed.LaunchHelper;

public class FolderChangedFirebaseMessage extends FirebaseMessage {

    public FolderChangedFirebaseMessage(Context context) {
        super(context);
    }

    @Override
    public void handle(JSONObject jsonObject) throws Exception {
        // getInt throws JSONException for a missing or non-numeric key, which propagates to the
        // caller before any broadcast is sent.
        int folderId = jsonObject.getInt("folderId");
        SharedFolderChange change = SharedFolderChange.fromId(jsonObject.getInt("type"));
        SharedFolderBroadcast.sendFolderChanged(getContext(), folderId, change);
        if (change == SharedFolderChange.INSERTION) {
            sendNotification(folderId, change);
        }
    }

    private void sendNotification(int folderId, SharedFolderChange change) {
        // No notification is posted, and nothing is tracked, when the package has no launch
        // intent.
        Intent launchIntent = getContext().getPackageManager().getLaunchIntentForPackage(getContext().getPackageName());
        if (launchIntent != null) {
            launchIntent.setData(Uri.parse(LaunchHelper.getSecureShareFolderUri()));
            launchIntent.putExtra("open_shared_folder", folderId);
            // NEW_TASK is needed to start an activity from a non-activity context, and CLEAR_TASK
            // replaces any task already running.
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            // The folder id as request code gives each folder its own PendingIntent, and
            // FLAG_UPDATE_CURRENT keeps its extras those of the latest intent.
            PendingIntent activity = PendingIntent.getActivity(getContext(), folderId, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(getContext(), "vault_channel")
                    .setSmallIcon(R.drawable.ic_stat_notify_notification)
                    .setContentTitle(getContext().getResources().getString(R.string.share_vault_notification_title))
                    .setContentText(getContext().getResources().getString(R.string.share_vault_notification_message))
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setContentIntent(activity)
                    .setAutoCancel(true);

            builder.build();
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(getContext());
            // A random notification id makes each insertion post a separate notification instead
            // of replacing an earlier one.
            notificationManager.notify(new Random().nextInt(), builder.build());

            SecureShareTracking.trackNotificationReceived();
        }
    }
}
