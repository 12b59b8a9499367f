/*
 * Covers shared folders against a local StashServer: push messages, invite links, creating with
 * upload, joining, nicknames, leaving, renaming and viewing. Helpers build state in order.
 * createFolder starts the server and registers an owner, invite asks the manager for a code, and
 * joinAsSecondMember registers another user who redeems that code. Callback results land in
 * AtomicReferences that are read with await, and UI waits use idleUntil. CloudShareTestSupport
 * cleans up after each test.
 */
package com.velvitra.stash.share;

import static com.velvitra.stash.cloud.CloudShareTestSupport.await;
import static com.velvitra.stash.cloud.CloudShareTestSupport.idleUntil;
import static com.velvitra.stash.cloud.CloudShareTestSupport.register;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.velvitra.stash.StashApplication;
import com.velvitra.stash.authentication.AuthenticationController;
import com.velvitra.stash.cloud.CloudShareTestSupport;
import com.velvitra.stash.data.StashItemInfo;
import com.velvitra.stash.fileprovider.FileProvider;
import com.velvitra.stash.firebase.MessagingService;
import com.velvitra.stash.gallery.GalleryActivity;
import com.velvitra.stash.gallery.GalleryTestSupport;
import com.velvitra.stash.gallery.core.GalleryAdapter;
import com.velvitra.stash.profile.database.UserProfile;
import com.velvitra.stash.server.actions.ServerRequestShare;
import com.velvitra.stash.share.SharedViewerActivity;
import com.velvitra.stash.share.activity.JoinSharedFolderActivity;
import com.velvitra.stash.share.activity.SharedFolderActivity;
import com.velvitra.stash.share.broadcast.SharedFolderBroadcast;
import com.velvitra.stash.share.data.SharedFolderChange;
import com.velvitra.stash.share.data.SharedFolderMetadata;
import com.velvitra.stash.share.fragment.PickNicknameAlertFragment;
import com.velvitra.stubserver.StashServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import unnamed.FileAddCallbacks;
import unnamed.LaunchPlan;
import unnamed.PermissionListener;
import unnamed.R;
import unnamed.SharedFileItem;
import unnamed.SharedFolder;
import unnamed.SharedFolderManager;
import unnamed.UserProfileManager;

@RunWith(RobolectricTestRunner.class)
public class SharedFolderTest {
    /**
     * These class names are handed to register at each sign-in. The public-id test passes only the
     * first one on its second sign-in.
     */
    private static final String[] SINGLETONS = {"unnamed.SharedPreferencesHelper", "unnamed.SharedFolderManager"};

    @Rule
    public TemporaryFolder bucket = new TemporaryFolder();

    @After
    public void tearDown() throws Exception {
        CloudShareTestSupport.tearDown();
    }

    @Test
    public void folderChangedMessageRefreshesAndNotifiesAnInsertion() {
        Context context = StashApplication.getAppContext();
        AtomicReference<String> change = new AtomicReference<>();
        new SharedFolderBroadcast() {
            @Override
            protected void onFolderChanged(int folderId, SharedFolderChange type) {
                // The receiver records what it was told as "folderId:type".
                change.set(folderId + ":" + type);
            }
        }.register(context);

        MessagingService service = Robolectric.setupService(MessagingService.class);
        // The message has type "0" and JSON content naming folder 7 and the insertion change id.
        service.onMessageReceived(new RemoteMessage.Builder("host")
                .addData("type", "0")
                .addData("content", "{\"folderId\":7,\"type\":" + SharedFolderChange.INSERTION.getId() + "}")
                .build());
        // Idling delivers the broadcast and the notification posted on the main looper.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("7:INSERTION", change.get());
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).size());
    }

    @Test
    public void inviteLinkOpensTheJoinScreenWithItsCode() throws Exception {
        Context context = StashApplication.getAppContext();
        AuthenticationController.getInstance().clearFirstAccess(context);
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://vault.share?code=abc123"));
        // the activity the manifest gives the link to (the launch activity, through DynamicLinkLauncher)
        String taker = context.getPackageManager().resolveActivity(link, 0).activityInfo.name;
        // Builds whichever activity the manifest resolves the link to, with the link as its
        // intent.
        Activity activity = Robolectric.buildActivity(Class.forName(taker).asSubclass(Activity.class), link).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // The plan's last intent must be the join screen, carrying the code from the link's query.
        Intent[] intents = LaunchPlan.fromIntent(shadowOf(activity).getNextStartedActivity()).toIntents(activity);
        Intent join = intents[intents.length - 1];
        assertEquals(JoinSharedFolderActivity.class.getName(), join.getComponent().getClassName());
        assertEquals("abc123", join.getStringExtra("code"));
    }

    @Test
    public void inviteLinkWithATrailingAmpersandStillLaunchesTheApp() throws Exception {
        Context context = StashApplication.getAppContext();
        AuthenticationController.getInstance().clearFirstAccess(context);
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://vault.share?code=abc123&"));
        String taker = context.getPackageManager().resolveActivity(link, 0).activityInfo.name;
        Activity activity = Robolectric.buildActivity(Class.forName(taker).asSubclass(Activity.class), link).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        Intent next = shadowOf(activity).getNextStartedActivity();
        // A trailing ampersand must not stop the launch: the first started activity is still the
        // splash screen.
        assertEquals(com.velvitra.stash.SplashActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aFolderMadeWithAPhotoUploadsItEncryptedAndItsInviteOpensTheShareChooser() throws Exception {
        File photo = GalleryTestSupport.devicePhoto("beach.jpg");
        int folderId = folderWithPhoto(photo);
        SharedFolder folder = SharedFolderManager.getInstance(context()).getFolder(folderId);
        SharedFileItem shared = folder.listAllFiles().get(0);
        // The uploaded part sits under the temp folder at shared_folders/<folder name>/<part
        // name>, with the part name taken from the shared item's first part.
        File part = new File(bucket.getRoot(), "shared_folders/" + folder.getFolderName() + "/" + shared.getParts().getJSONObject(0).getString("name"));
        assertTrue(part.isFile());
        assertFalse(Arrays.equals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(part.toPath())));

        SharedFolderActivity activity = openFolder(folderId);
        activity.findViewById(R.id.inviteButton).performClick();
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);

        // The started activity is a chooser, and its EXTRA_INTENT is the send intent holding the
        // message.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        java.util.regex.Matcher link = java.util.regex.Pattern.compile("https://vault\\.share\\?code=(\\w+)").matcher(text);
        assertTrue(text, link.find());
        // Removing the link from the text must still leave the code, so the code also appears on
        // its own. For a code abc, the text must contain the link ending in code=abc and abc
        // somewhere else.
        assertTrue(text, text.replace(link.group(), "").contains(link.group(1)));
    }

    @Test
    public void joinByCodeOpensTheFolderAndAUsedCodeIsRefused() throws Exception {
        int folderId = createFolder("Trip");
        String code = invite(folderId);
        // Registering again switches the device to the invited user before joining.
        register("firebase-hash-2", "sam@example.com", SINGLETONS); // the invited user, on this device

        JoinSharedFolderActivity join = Robolectric.buildActivity(JoinSharedFolderActivity.class).setup().get();
        ((EditText) join.findViewById(R.id.join_shared_folder_code)).setText(code);
        join.findViewById(R.id.join_shared_folder_button).performClick();
        idleUntil(join::isFinishing);
        Intent opened = shadowOf(join).getNextStartedActivity();
        assertEquals(SharedFolderActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(folderId, opened.getIntExtra("folderId", -1));

        // The second join takes the same code from the intent extra instead of typed text.
        JoinSharedFolderActivity again = Robolectric.buildActivity(JoinSharedFolderActivity.class,
                new Intent(context(), JoinSharedFolderActivity.class).putExtra("code", code)).setup().get();
        again.findViewById(R.id.join_shared_folder_button).performClick();
        TextView error = again.findViewById(R.id.join_shared_folder_error);
        idleUntil(() -> error.getVisibility() == View.VISIBLE);
        // A used code is refused with the invite-used message, and the button is enabled again so
        // the user can retry.
        assertEquals(again.getString(R.string.shared_folder_invite_used), error.getText().toString());
        assertTrue(again.findViewById(R.id.join_shared_folder_button).isEnabled());
    }

    @Test
    public void aMemberPicksANicknameThatMembersSee() throws Exception {
        int folderId = joinAsSecondMember();
        SharedFolderActivity activity = openFolder(folderId);
        Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag("alert_dialog");
        // On first open, a member without a nickname gets the picker under alert_dialog. If
        // something else is found, String.valueOf puts it in the failure message.
        assertTrue(String.valueOf(dialog), dialog instanceof PickNicknameAlertFragment);
        ((EditText) dialog.getView().findViewById(R.id.editName)).setText("Sam");
        dialog.getView().findViewById(R.id.btnChoose).performClick();
        UserProfileManager profiles = new UserProfileManager(context());
        idleUntil(profiles::hasNickname);

        AtomicReference<Object> member = new AtomicReference<>();
        // Looking up the user's own account confirms the server stored the nickname.
        profiles.findFriend(profiles.getAccountName(), new UserProfileManager.FindFriendListener() {
            @Override public void onFound(UserProfile profile) { member.set(profile.getNickname()); }
            @Override public void onNotFound() { member.set("not found"); }
        });
        assertEquals("Sam", await(member));
    }

    @Test
    public void aMemberLeavesTheFolderOnTheServer() throws Exception {
        int folderId = joinAsSecondMember();
        AtomicReference<Object> named = new AtomicReference<>(); // a nickname picked already: no dialog
        new UserProfileManager(context()).updateNickname("Sam", new UserProfileManager.NicknameListener() {
            @Override public void onSuccess() { named.set("ok"); }
            @Override public void onError() { named.set("error"); }
        });
        // Since the nickname is set before the folder opens, the alert_dialog tag found below
        // belongs to the leave confirmation.
        assertEquals("ok", await(named));
        SharedFolderActivity activity = openFolder(folderId);
        View leave = activity.findViewById(R.id.leaveAlbum);
        // The leave control's container must be visible to a member.
        assertEquals(View.VISIBLE, ((View) leave.getParent()).getVisibility());
        leave.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment confirm = (DialogFragment)
                activity.getSupportFragmentManager().findFragmentByTag("alert_dialog");
        confirm.getView().findViewById(R.id.btnPositive).performClick();
        idleUntil(activity::isFinishing);

        assertTrue(activity.isFinishing());
        // After leaving, the member's server folder list is empty.
        assertEquals(0, serverFolders().size());
    }

    @Test
    public void theOwnerRenamesTheFolderFromItsScreen() throws Exception {
        SharedFolderActivity activity = openFolder(createFolder("Trip"));
        // The selection menu item opens the details dialog, and its name entry opens the rename
        // dialog.
        shadowOf(activity).clickMenuItem(R.id.menu_shared_folder_selection);
        shadowOf(Looper.getMainLooper()).idle();
        dialog(activity, "details_alert").findViewById(R.id.nameDetails).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) dialog(activity, "renameTag").findViewById(R.id.editName)).setText("Beach");
        dialog(activity, "renameTag").findViewById(R.id.ok).performClick();
        TextView title = activity.findViewById(R.id.albumName);
        // The title changes once the rename completes, and the server then reports the new name.
        idleUntil(() -> title.getText().toString().equals("Beach"));
        assertEquals("Beach", serverFolders().get(0).getName());
    }

    @Test
    public void theSharedTabOpensAFolderWhoseFileShowsInTheViewer() throws Exception {
        int folderId = folderWithPhoto(GalleryTestSupport.devicePhoto("beach.jpg"));
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, new Intent()
                .putExtra(GalleryActivity.EXTRA_GALLERY_FRAGMENT, GalleryAdapter.DATA.SHARED)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        clickFirst(gallery.findViewById(R.id.folderDisplayView).findViewById(R.id.recyclerView));
        Intent opened = shadowOf(gallery).getNextStartedActivity();
        assertEquals(folderId, opened.getIntExtra("folderId", -1));

        SharedFolderActivity folder = Robolectric.buildActivity(SharedFolderActivity.class, opened).setup().get();
        clickFirst(folder.findViewById(R.id.recyclerView));
        // The viewer is built from the intent the folder screen started for its first file.
        SharedViewerActivity viewer = Robolectric.buildActivity(SharedViewerActivity.class,
                shadowOf(folder).getNextStartedActivity()).setup().get();
        ImageView preview = viewer.findViewById(R.id.shared_viewer_image);
        // The preview loads asynchronously and must end up as a bitmap.
        idleUntil(() -> preview.getDrawable() != null);
        assertTrue(preview.getDrawable() instanceof BitmapDrawable);
    }

    /**
     * Idles, measures with spec 0 (UNSPECIFIED mode, size 0), lays the list out at 1080x1920 so
     * its rows exist as children, and clicks the first row. It then idles again so the click's
     * work runs. On an empty list getChildAt(0) returns null and the click throws.
     */
    private static void clickFirst(RecyclerView list) {
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View dialog(SharedFolderActivity activity, String tag) {
        // A tag with no fragment makes getView throw a NullPointerException.
        return activity.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    private static List<SharedFolderMetadata> serverFolders() {
        AtomicReference<Object> folders = new AtomicReference<>();
        // Asks the server for the signed-in user's folders. A failure stores the string "error",
        // which the cast below cannot turn into a list.
        ServerRequestShare.getFoldersList(0, new ServerRequestShare.GetFoldersCallback() {
            @Override public void onSuccess(List<SharedFolderMetadata> list) { folders.set(list); }
            @Override public void onError() { folders.set("error"); }
        });
        return (List<SharedFolderMetadata>) await(folders);
    }

    /** A folder of a registered user holding a photo imported to the gallery, uploaded to the storage stand-in. */
    private int folderWithPhoto(File photo) throws Exception {
        // The storage directory is set before anything uploads, and the upload test reads the part
        // from that directory.
        System.setProperty("firebase.storage.dir", bucket.getRoot().getPath());
        GalleryTestSupport.unlockedVault();
        int folderId = createFolder("Trip");
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        StashItemInfo item = GalleryTestSupport.importPicked(gallery, photo);
        // The folder is fetched before addItems and polled afterwards; the empty callbacks leave
        // completion to that poll.
        SharedFolder folder = SharedFolderManager.getInstance(context()).getFolder(folderId);
        SharedFolderManager.getInstance(context()).addItems(folderId, Collections.singletonList(item), new FileAddCallbacks.AddCallback() {
            @Override public void onSuccess(List<StashItemInfo> added, Map<StashItemInfo, FileProvider.AddError> errors) { }
            @Override public void onError() { }
        });
        // The upload counts as done once the first file reports status 2.
        idleUntil(() -> !folder.listAllFiles().isEmpty() && folder.listAllFiles().get(0).getStatus() == 2);
        return folderId;
    }

    /** A shared folder of a registered user (server stand-in), made as the gallery's name dialog makes it. */
    @Test
    public void aPublicIdThatCouldNotBeFetchedIsFetchedAgainOnTheNextUse() throws Exception {
        StashServer.start(StashServer.DEFAULT_PORT);
        register("firebase-hash-1", "robin@example.com", SINGLETONS);
        AuthenticationController.getInstance().saveServerPublicId(context(), "");
        StashServer.stop(); // the fetch fails: no server
        SharedFolderManager.getInstance(context());
        // With the fetch failed, the manager drops its instance, so a null peek shows nothing
        // half-built stays cached.
        idleUntil(() -> SharedFolderManager.peekInstance() == null);

        StashServer.start(StashServer.DEFAULT_PORT);
        // Only the preferences class is named here, so a new manager comes from getInstance only
        // because the failed one dropped itself.
        register("firebase-hash-1", "robin@example.com", "unnamed.SharedPreferencesHelper");
        SharedFolderManager manager = SharedFolderManager.getInstance(context());
        // The new instance fetches the id again and becomes ready.
        idleUntil(manager::isReady);
        assertTrue(manager.isReady());
    }

    private static int createFolder(String name) throws Exception {
        StashServer.start(StashServer.DEFAULT_PORT);
        // Turns the unlock requirement off before the user is registered and the folder is made.
        StashApplication.getInstance().setUnlockRequired(false);
        register("firebase-hash-1", "robin@example.com", SINGLETONS);

        idleUntil(SharedFolderManager.getInstance(context())::isReady); // the first folder list is in
        AtomicReference<Object> folderId = new AtomicReference<>();
        // Creates the named folder on the server and reports its id. The cast on return fails if
        // "error" was stored instead.
        SharedFolderManager.getInstance(context()).indexFile(name, new FileAddCallbacks.IndexCallback() {
            @Override public void onSuccess(int id) { folderId.set(id); }
            @Override public void onError() { folderId.set("error"); }
        });
        return (Integer) await(folderId);
    }

    /** Robin's folder, joined by Sam's invite code on this device. */
    private static int joinAsSecondMember() throws Exception {
        // The folder is created by the first user. The second registration then makes the manager
        // act for the invited user.
        int folderId = createFolder("Trip");
        String code = invite(folderId);
        register("firebase-hash-2", "sam@example.com", SINGLETONS);
        AtomicReference<Object> joined = new AtomicReference<>();
        // The folders are refreshed before success is reported, so the joined folder is in the
        // manager's list when the caller opens it.
        SharedFolderManager.getInstance(context()).useInvite(code, new ServerRequestShare.UseInviteCallback() {
            @Override public void onSuccess(int id) {
                SharedFolderManager.getInstance(context()).refreshFolders(new PermissionListener() {
                    @Override public void onSuccess() { joined.set(id); }
                    @Override public void onFailure() { joined.set("refresh failed"); }
                });
            }
            @Override public void onError(ServerRequestShare.INVITE_ERROR_CODE error) { joined.set(error); }
        });
        // An invite error or a failed refresh stores a non-id value, which fails this comparison
        // and shows up in its message.
        assertEquals(folderId, await(joined));
        return folderId;
    }

    private static String invite(int folderId) {
        AtomicReference<Object> invite = new AtomicReference<>();
        SharedFolderManager.getInstance(context()).createInvite(folderId, new ServerRequestShare.CreateInviteCallback() {
            @Override public void onSuccess(String code, String link) { invite.set(code); }
            // On failure an AssertionError object is stored in place of a code.
            @Override public void onError() { invite.set(new AssertionError("no invite")); }
        });
        return (String) await(invite);
    }

    private static SharedFolderActivity openFolder(int folderId) {
        // The folderId extra selects which folder the screen shows.
        Intent intent = new Intent(context(), SharedFolderActivity.class).putExtra("folderId", folderId);
        return Robolectric.buildActivity(SharedFolderActivity.class, intent).setup().get();
    }

    private static Context context() {
        return StashApplication.getAppContext();
    }
}
