package com.velvitra.stash.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.velvitra.stash.StashApplication;
import com.velvitra.stash.firebase.MessagingService;
import com.velvitra.stash.share.activity.JoinSharedFolderActivity;
import com.velvitra.stash.share.broadcast.SharedFolderBroadcast;
import com.velvitra.stash.share.data.SharedFolderChange;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import unnamed.DynamicLinkLauncher;
import unnamed.LaunchPlan;
import unnamed.R;

@RunWith(RobolectricTestRunner.class)
public class SharedFolderTest {

    @Test
    public void folderChangedMessageRefreshesAndNotifiesAnInsertion() {
        Context context = StashApplication.getAppContext();
        AtomicReference<String> change = new AtomicReference<>();
        new SharedFolderBroadcast() {
            @Override
            protected void onFolderChanged(int folderId, SharedFolderChange type) {
                change.set(folderId + ":" + type);
            }
        }.register(context);

        MessagingService service = Robolectric.setupService(MessagingService.class);
        service.onMessageReceived(new RemoteMessage.Builder("host")
                .addData("type", "0")
                .addData("content", "{\"folderId\":7,\"type\":" + SharedFolderChange.INSERTION.getId() + "}")
                .build());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("7:INSERTION", change.get());
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).size());
    }

    @Test
    public void inviteLinkOpensTheJoinScreenWithItsCode() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://vault.share?code=abc123"));
        Activity activity = Robolectric.buildActivity(Activity.class, link).setup().get();
        AtomicReference<LaunchPlan> plan = new AtomicReference<>();
        DynamicLinkLauncher.start(activity, new DynamicLinkLauncher.LinkListener() {
            @Override public void onLinkResolved(LaunchPlan launchPlan) { plan.set(launchPlan); }
            @Override public void onNoLink() { }
        });
        shadowOf(Looper.getMainLooper()).idle();

        Intent[] intents = plan.get().toIntents(activity);
        Intent join = intents[intents.length - 1];
        assertEquals(JoinSharedFolderActivity.class.getName(), join.getComponent().getClassName());
        assertEquals("abc123", join.getStringExtra("code"));
    }

    @Test
    public void refusedInviteShowsWhy() {
        StashApplication.getInstance().setUnlockRequired(false);
        Intent intent = new Intent(StashApplication.getAppContext(), JoinSharedFolderActivity.class).putExtra("code", "not-a-code");
        JoinSharedFolderActivity activity = Robolectric.buildActivity(JoinSharedFolderActivity.class, intent).setup().get();
        activity.onInviteError(com.velvitra.stash.server.actions.ServerRequestShare.INVITE_ERROR_CODE.EXPIRED);
        TextView error = activity.findViewById(R.id.join_shared_folder_error);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(activity.getString(R.string.shared_folder_invite_expired), error.getText().toString());
        assertTrue(activity.findViewById(R.id.join_shared_folder_button).isEnabled());
        assertEquals("not-a-code", ((EditText) activity.findViewById(R.id.join_shared_folder_code)).getText().toString());
    }
}
