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
import com.velvitra.stash.authentication.AuthenticationController;
import com.velvitra.stash.server.actions.ServerRequestShare;
import com.velvitra.stash.share.activity.JoinSharedFolderActivity;
import com.velvitra.stash.share.activity.SharedFolderActivity;
import com.velvitra.stubserver.StashServer;
import com.velvitra.stash.share.broadcast.SharedFolderBroadcast;
import com.velvitra.stash.share.data.SharedFolderChange;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.security.KeyPairGenerator;
import java.util.concurrent.atomic.AtomicReference;

import unnamed.AppEnv;
import unnamed.FileAddCallbacks;
import unnamed.LoginApi;
import unnamed.SharedFolderManager;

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
    public void createdFolderInviteOpensTheShareChooserWithLinkAndCode() throws Exception {
        int folderId = createFolder("Trip");
        SharedFolderActivity activity = openFolder(folderId);
        activity.findViewById(R.id.inviteButton).performClick();
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        java.util.regex.Matcher link = java.util.regex.Pattern.compile("https://vault\\.share\\?code=(\\w+)").matcher(text);
        assertTrue(text, link.find());
        assertTrue(text, text.replace(link.group(), "").contains(link.group(1)));
    }

    @Test
    public void joinByCodeOpensTheFolderAndAUsedCodeIsRefused() throws Exception {
        int folderId = createFolder("Trip");
        String code = invite(folderId);
        register("firebase-hash-2", "sam@example.com"); // the invited user, on this device

        JoinSharedFolderActivity join = Robolectric.buildActivity(JoinSharedFolderActivity.class).setup().get();
        ((EditText) join.findViewById(R.id.join_shared_folder_code)).setText(code);
        join.findViewById(R.id.join_shared_folder_button).performClick();
        idleUntil(join::isFinishing);
        Intent opened = shadowOf(join).getNextStartedActivity();
        assertEquals(SharedFolderActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(folderId, opened.getIntExtra("folderId", -1));

        JoinSharedFolderActivity again = Robolectric.buildActivity(JoinSharedFolderActivity.class,
                new Intent(context(), JoinSharedFolderActivity.class).putExtra("code", code)).setup().get();
        again.findViewById(R.id.join_shared_folder_button).performClick();
        TextView error = again.findViewById(R.id.join_shared_folder_error);
        idleUntil(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(again.getString(R.string.shared_folder_invite_used), error.getText().toString());
        assertTrue(again.findViewById(R.id.join_shared_folder_button).isEnabled());
    }

    @Test
    public void aMemberPicksANicknameThatMembersSee() throws Exception {
        int folderId = createFolder("Trip");
        String code = invite(folderId);
        register("firebase-hash-2", "sam@example.com");
        AtomicReference<Object> joined = new AtomicReference<>();
        SharedFolderManager.getInstance(context()).useInvite(code, new ServerRequestShare.UseInviteCallback() {
            @Override public void onSuccess(int id) {
                SharedFolderManager.getInstance(context()).refreshFolders(new unnamed.PermissionListener() {
                    @Override public void onSuccess() { joined.set(id); }
                    @Override public void onFailure() { joined.set("refresh failed"); }
                });
            }
            @Override public void onError(ServerRequestShare.INVITE_ERROR_CODE error) { joined.set(error); }
        });
        assertEquals(folderId, await(joined));

        SharedFolderActivity activity = openFolder(folderId);
        android.support.v4.app.Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag("alert_dialog");
        assertTrue(String.valueOf(dialog), dialog instanceof com.velvitra.stash.share.fragment.PickNicknameAlertFragment);
        ((EditText) dialog.getView().findViewById(R.id.editName)).setText("Sam");
        dialog.getView().findViewById(R.id.btnChoose).performClick();
        unnamed.UserProfileManager profiles = new unnamed.UserProfileManager(context());
        idleUntil(profiles::hasNickname);

        AtomicReference<Object> member = new AtomicReference<>();
        profiles.findFriend(profiles.getAccountName(), new unnamed.UserProfileManager.FindFriendListener() {
            @Override public void onFound(com.velvitra.stash.profile.database.UserProfile profile) { member.set(profile.getNickname()); }
            @Override public void onNotFound() { member.set("not found"); }
        });
        assertEquals("Sam", await(member));
    }

    @Test
    public void leavingAFolderLeavesItOnTheServer() throws Exception {
        int folderId = createFolder("Trip");
        SharedFolderActivity activity = openFolder(folderId);
        activity.findViewById(R.id.leaveAlbum).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.support.v4.app.DialogFragment confirm = (android.support.v4.app.DialogFragment)
                activity.getSupportFragmentManager().findFragmentByTag("alert_dialog");
        confirm.getView().findViewById(R.id.btnPositive).performClick();
        idleUntil(activity::isFinishing);

        assertTrue(activity.isFinishing());
        AtomicReference<Object> folders = new AtomicReference<>();
        ServerRequestShare.getFoldersList(0, new ServerRequestShare.GetFoldersCallback() {
            @Override public void onSuccess(java.util.List<com.velvitra.stash.share.data.SharedFolderMetadata> list) { folders.set(list); }
            @Override public void onError() { folders.set("error"); }
        });
        assertEquals(0, ((java.util.List<?>) await(folders)).size());
    }

    /** A shared folder of a registered user (server stand-in), made as the gallery's name dialog makes it. */
    private static int createFolder(String name) throws Exception {
        StashServer.start(StashServer.DEFAULT_PORT);
        StashApplication.getInstance().setUnlockRequired(false);
        register("firebase-hash-1", "robin@example.com");

        AtomicReference<Object> folderId = new AtomicReference<>();
        SharedFolderManager.getInstance(context()).indexFile(name, new FileAddCallbacks.IndexCallback() {
            @Override public void onSuccess(int id) { folderId.set(id); }
            @Override public void onError() { folderId.set("error"); }
        });
        return (Integer) await(folderId);
    }

    private static void register(String firebaseHash, String email) throws Exception {
        for (String singleton : new String[]{"unnamed.SharedPreferencesHelper", "unnamed.SharedFolderManager"}) {
            java.lang.reflect.Field field = Class.forName(singleton).getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        AuthenticationController.getInstance().saveKeyPair(context(), generator.generateKeyPair());
        AuthenticationController.getInstance().saveHash(context(), firebaseHash);
        AtomicReference<Object> registered = new AtomicReference<>();
        LoginApi.loginRegister(email, firebaseHash, AppEnv.getOrCreateUuid(), "", "password",
                new LoginApi.LoginCallback() {
                    @Override public void onSuccess(String response) { registered.set("ok"); }
                    @Override public void onError(Throwable t) { registered.set(t); }
                });
        assertEquals("ok", await(registered));
    }

    private static String invite(int folderId) {
        AtomicReference<Object> invite = new AtomicReference<>();
        SharedFolderManager.getInstance(context()).createInvite(folderId, new ServerRequestShare.CreateInviteCallback() {
            @Override public void onSuccess(String code, String link) { invite.set(code); }
            @Override public void onError() { invite.set(new AssertionError("no invite")); }
        });
        return (String) await(invite);
    }

    private static SharedFolderActivity openFolder(int folderId) {
        Intent intent = new Intent(context(), SharedFolderActivity.class).putExtra("folderId", folderId);
        return Robolectric.buildActivity(SharedFolderActivity.class, intent).setup().get();
    }

    private static Context context() {
        return StashApplication.getAppContext();
    }

    private static void idleUntil(java.util.function.BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static Object await(AtomicReference<Object> result) {
        idleUntil(() -> result.get() != null);
        return result.get();
    }
}
