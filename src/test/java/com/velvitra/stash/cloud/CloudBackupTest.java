/*
 * Exercises cloud backup end to end under Robolectric. It covers connecting the app's own cloud
 * from the More tab, the sync service uploading, deleting and downloading items, the backup
 * settings screen, the viewer's delete options, recovery after a reinstall and a third-party
 * sign-in. setUp starts the stub server and hands the singletons the tests use to
 * CloudShareTestSupport, and tearDown calls the same helper afterwards. The temporary folder is
 * set as the storage directory, so tests check what reached the cloud as files under
 * private_cloud/<server uid>/. Asynchronous work is waited on with the idleUntil, await and
 * waitFor helpers.
 */
package com.velvitra.stash.cloud;

import static com.velvitra.stash.cloud.CloudShareTestSupport.await;
import static com.velvitra.stash.cloud.CloudShareTestSupport.idleUntil;
import static com.velvitra.stash.cloud.CloudShareTestSupport.register;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ListView;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.dropbox.core.android.AuthActivity;
import com.velvitra.stash.StashApplication;
import com.velvitra.stash.authentication.AuthenticationController;
import com.velvitra.stash.cloud.utils.ProviderType;
import com.velvitra.stash.cloud.widgets.CloudBackupStatus;
import com.velvitra.stash.data.StashItemInfo;
import com.velvitra.stash.encrypt.FileEncryptor;
import com.velvitra.stash.fileprovider.CloudFileProvider;
import com.velvitra.stash.fileprovider.StashFileController;
import com.velvitra.stash.gallery.GalleryActivity;
import com.velvitra.stash.gallery.GalleryTestSupport;
import com.velvitra.stash.gallery.dialogs.filter.Filters;
import com.velvitra.stash.gallery.gallerycarousel.GalleryViewerActivity;
import com.velvitra.stash.gallery.core.GalleryAdapter;
import com.velvitra.stash.gallery.widget.cloudIcon.GalleryCloudIconSyncWatcher;
import com.velvitra.stash.more.features.MoreFeature;
import com.velvitra.stash.premium.data.PremiumManager;
import com.velvitra.stubserver.StashServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import unnamed.AccountInfo;
import unnamed.CloudBackupApi;
import unnamed.CloudManager;
import unnamed.LaunchPlan;
import unnamed.LoginApi;
import unnamed.R;

@RunWith(RobolectricTestRunner.class)
public class CloudBackupTest {
    /**
     * Fresh for each test. Its root becomes the storage directory in setUp, and tests build
     * private_cloud/<uid>/part-1 paths under it to see what reached the cloud.
     */
    @Rule
    public TemporaryFolder bucket = new TemporaryFolder();

    private Context context;

    @Before
    public void setUp() throws Exception {
        // Set before the server starts, so stored objects go into this test's own folder.
        System.setProperty("firebase.storage.dir", bucket.getRoot().getPath());
        StashServer.start(StashServer.DEFAULT_PORT);
        context = StashApplication.getAppContext();
        // Disables the unlock requirement for the activities the tests build.
        StashApplication.getInstance().setUnlockRequired(false);
        shadowOf(StashApplication.getInstance()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Hands the support helper a login identity and the class names of the singletons these
        // tests touch; tearDown calls the same helper afterwards.
        register("firebase-hash-1", "robin@example.com", "unnamed.SharedPreferencesHelper", "unnamed.CloudManager",
                "unnamed.CloudAccountHelper", "unnamed.CloudDatabase", "unnamed.GalleryPreferences",
                "com.velvitra.stash.fileprovider.StashFileController");
    }

    @After
    public void tearDown() throws Exception {
        CloudShareTestSupport.tearDown();
    }

    @Test
    public void turningOnTheAppsOwnCloudRegistersTheBackupOnTheServer() {
        // More tab -> privacy manager -> cloud backup, through the app's launch plan.
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class,
                new Intent().putExtra(GalleryActivity.EXTRA_GALLERY_FRAGMENT,
                        GalleryAdapter.DATA.MORE_SETTINGS)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The row is found by the enum ordinal of CLOUD_BACKUP, so reordering MoreFeature changes
        // which row is clicked.
        RecyclerView features = gallery.findViewById(R.id.morePrivacyManager).findViewById(R.id.recyclerView);
        features.getChildAt(MoreFeature.CLOUD_BACKUP.ordinal()).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The click records a started activity whose intent carries a launch plan. The plan's last
        // intent opens the cloud screen, which is built by hand because Robolectric only records
        // started activities.
        Intent[] plan = LaunchPlan.fromIntent(shadowOf(gallery).getNextStartedActivity()).toIntents(gallery);
        StashCloudActivity activity = Robolectric.buildActivity(StashCloudActivity.class, plan[plan.length - 1]).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerCloudProviders);
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        // A RecyclerView has no children until it is measured and laid out, so without these steps
        // getChildAt(0) would be null. Clicking row 0 leads to the VELVITRA provider asserted
        // below.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.getChildAt(0).performClick();

        // Connected and registered: the screen turns to the backup settings.
        idleUntil(() -> activity.findViewById(R.id.switchEnableBackup) != null);
        // The click went through onProviderSelected and ended with a VELVITRA provider held first
        // in CloudManager.
        CloudFileProvider provider = CloudManager.getInstance(context).getFirstProvider();
        assertEquals(ProviderType.VELVITRA, provider.getProviderType());

        AtomicReference<Object> accounts = new AtomicReference<>();
        // Asks the stub server for every registered backup. The callback stores either the list or
        // the string failure, so await returns as soon as either arrives, and the cast below
        // throws if the call failed.
        CloudBackupApi.getAllBackupAccounts(new LoginApi.BackupAccountsCallback() {
            @Override public void onSuccess(List<AccountInfo> list) { accounts.set(list); }
            @Override public void onFailure() { accounts.set("failure"); }
        }, false);
        List<?> registered = (List<?>) await(accounts);
        // Exactly one registration, carrying the own cloud's provider id, shows that connecting
        // registered the account once.
        assertEquals(1, registered.size());
        assertEquals(ProviderType.VELVITRA.getId(), ((AccountInfo) registered.get(0)).getProviderId());
    }

    @Test
    public void syncServiceUploadsAnAddedItemToTheOwnCloud() throws Exception {
        // The watcher fills the status list. Waiting for SYNCED and then finding the file under
        // private_cloud/<uid>/part-1 shows the part reached the cloud folder.
        List<CloudBackupStatus> statuses = startSyncOfOneItem(ConnectivityManager.TYPE_WIFI);
        idleUntil(() -> statuses.contains(CloudBackupStatus.SYNCED));
        String uid = AuthenticationController.getInstance().getServerUid(context);
        assertTrue(new File(bucket.getRoot(), "private_cloud/" + uid + "/part-1").isFile());
        // Checked after SYNCED, so the upload must also have been reported as SYNCING along the
        // way.
        assertTrue(statuses.toString(), statuses.contains(CloudBackupStatus.SYNCING));
    }

    @Test
    public void syncServiceDeletesAnItemRemovedFromTheVaultFromTheOwnCloud() throws Exception {
        List<CloudBackupStatus> statuses = startSyncOfOneItem(ConnectivityManager.TYPE_WIFI);
        idleUntil(() -> statuses.contains(CloudBackupStatus.SYNCED));
        File part = new File(bucket.getRoot(), "private_cloud/" + AuthenticationController.getInstance().getServerUid(context) + "/part-1");
        assertTrue(part.isFile());

        // Queues a removal for the same item-1 key that was uploaded.
        CloudSynchronizationServiceBroadcast.enqueueRemovedItem(context, documentItem());
        Intent started;
        // Earlier started services without extras are skipped; the removal's intent is the first
        // one that carries extras.
        do { // the first run's own starts come first
            started = shadowOf(StashApplication.getInstance()).getNextStartedService();
        } while (started.getExtras() == null);
        // Start id 2 follows the first run's start id 1.
        Robolectric.buildService(CloudSynchronizationService.class, started).create().startCommand(0, 2);
        CloudFileProvider provider = CloudManager.getInstance(context).getFirstProvider();
        // Both the bucket file and the provider's file count must go, so the wait covers the cloud
        // delete and the map update.
        idleUntil(() -> !part.exists() && provider.getFilesCount() == 0);
        assertFalse(part.exists());
        assertEquals(0, provider.getFilesCount());
    }

    @Test
    public void wifiOnlySyncWaitsForWifi() throws Exception {
        // Set before the sync, so the MOBILE network given to the helper should keep the upload
        // from running.
        CloudManager.getInstance(context).setWifiOnly(true);
        List<CloudBackupStatus> statuses = startSyncOfOneItem(ConnectivityManager.TYPE_MOBILE);
        idleUntil(() -> statuses.contains(CloudBackupStatus.NO_CONNECTION));
        assertTrue(statuses.toString(), statuses.contains(CloudBackupStatus.NO_CONNECTION));
        String uid = AuthenticationController.getInstance().getServerUid(context);
        // No part under the uid folder means nothing was uploaded while the sync waited.
        assertFalse(new File(bucket.getRoot(), "private_cloud/" + uid + "/part-1").exists());
    }

    /** A document item of one part in the vault, queued for upload with the own cloud connected. */
    private List<CloudBackupStatus> startSyncOfOneItem(int networkType) throws Exception {
        CloudManager manager = CloudManager.getInstance(context);
        // Empty user, token, map and key values are enough to connect the own cloud in these
        // tests.
        manager.addProvider(ProviderType.VELVITRA, "", "", "", "", "");
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network type is the caller's choice: WIFI lets the upload run, while MOBILE with
        // wifi-only on should hold it back.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                networkType, 0, true, NetworkInfo.State.CONNECTED));

        StashItemInfo item = documentItem();
        // The part is written where the provider looks for the local copy. It is named as in
        // documentItem's parts, and its 5 bytes match setSize(5).
        File dir = manager.getFirstProvider().getLocalStashPath(item);
        dir.mkdirs();
        Files.write(new File(dir, "part-1").toPath(), "bytes".getBytes());

        List<CloudBackupStatus> statuses = new ArrayList<>();
        // Collects every status broadcast in order, so callers can check that both SYNCING and
        // SYNCED were seen.
        GalleryCloudIconSyncWatcher watcher = new GalleryCloudIconSyncWatcher(context);
        watcher.setListener(statuses::add);
        watcher.register();

        Robolectric.buildActivity(android.app.Activity.class).setup(); // in the foreground: the service is started directly
        CloudSynchronizationServiceBroadcast.enqueueAddedItem(context, StashFileController.SyncFunction.UPLOAD, item);
        // Robolectric only records the started service, so the service is built and started by
        // hand with start id 1.
        Intent started = shadowOf(StashApplication.getInstance()).getNextStartedService();
        Robolectric.buildService(CloudSynchronizationService.class, started).create().startCommand(0, 1);
        return statuses;
    }

    @Test
    public void syncServiceDownloadsABackedUpDocumentAndKeepsItsCloudCopy() throws Exception {
        CloudManager manager = CloudManager.getInstance(context);
        manager.addProvider(ProviderType.VELVITRA, "", "", "", "", "");
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        CloudFileProvider provider = manager.getFirstProvider();
        StashItemInfo item = documentItem();
        // Sync configuration 2 together with the map entry below marks the item as backed up.
        item.setSyncConfiguration(2);
        provider.getMapRepository().put(item, true); // backed up from another install
        // The cloud copy is written straight into the bucket, so a local part can only come from
        // the download.
        File part = new File(bucket.getRoot(), "private_cloud/" + AuthenticationController.getInstance().getServerUid(context) + "/part-1");
        part.getParentFile().mkdirs();
        Files.write(part.toPath(), "bytes".getBytes());
        List<CloudBackupStatus> statuses = new ArrayList<>();
        GalleryCloudIconSyncWatcher watcher = new GalleryCloudIconSyncWatcher(context);
        watcher.setListener(statuses::add);
        watcher.register();

        Robolectric.buildActivity(android.app.Activity.class).setup();
        CloudSynchronizationServiceBroadcast.enqueueAddedItem(context, StashFileController.SyncFunction.DOWNLOAD, item);
        Robolectric.buildService(CloudSynchronizationService.class,
                shadowOf(StashApplication.getInstance()).getNextStartedService()).create().startCommand(0, 1);
        idleUntil(() -> statuses.contains(CloudBackupStatus.SYNCED));
        // After SYNCED the controller no longer asks for a download, the local part exists, and
        // the cloud copy is still in the bucket.
        assertFalse(StashFileController.getInstance(context).needsDownload(item));
        assertTrue(new File(provider.getLocalStashPath(item), "part-1").isFile());
        assertTrue(part.isFile());
    }

    @Test
    public void aCloudOnlyFileMissingFromTheCloudFailsToDownload() throws Exception {
        CloudManager manager = CloudManager.getInstance(context);
        manager.addProvider(ProviderType.VELVITRA, "", "", "", "", "");
        StashItemInfo item = documentItem();
        item.setSyncConfiguration(1); // in the cloud only, its part never uploaded
        item.setProviderData(manager.getFirstProvider().getProviderInfo().getAccountKey());
        AtomicReference<Object> result = new AtomicReference<>();
        // Nothing is in the bucket for item-1, so the download is expected to end in onError; the
        // reference holds whatever the callback gave.
        StashFileController.getInstance(context).downloadItem(item, new StashFileController.ItemCallback() {
            @Override public void onSuccess(StashItemInfo downloaded) { result.set(downloaded); }
            @Override public void onError(Exception e) { result.set(e); }
        });
        // The message shows the result when it is not an exception.
        assertTrue(String.valueOf(await(result)), await(result) instanceof Exception);
    }

    @Test
    public void backupSettingsSwitchTurnsBackupOff() {
        CloudManager manager = CloudManager.getInstance(context);
        manager.addProvider(ProviderType.VELVITRA, "", "", "", "", "");
        // With a VELVITRA provider already added, showCurrentScreen picks the backup settings
        // fragment.
        StashCloudActivity activity = Robolectric.buildActivity(StashCloudActivity.class).setup().get();
        idleUntil(() -> activity.findViewById(R.id.switchEnableBackup) != null);
        CompoundButton backup = activity.findViewById(R.id.switchEnableBackup);
        // Right after addProvider the switch starts checked, so one click should turn backup off.
        assertTrue(backup.isChecked());
        backup.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(manager.isBackupEnabled());
    }

    @Test
    public void backupSettingsDeleteTheBackupUnderTheFreeLimitThenLogOut() throws Exception {
        CloudManager manager = CloudManager.getInstance(context);
        manager.addProvider(ProviderType.VELVITRA, "", "", "", "", "");
        // Backup is off, and one item is in the map with its part in the bucket, so there is a
        // backup to delete.
        manager.setBackupEnabled(false);
        CloudFileProvider provider = manager.getFirstProvider();
        provider.getMapRepository().put(documentItem(), true);
        File part = new File(bucket.getRoot(), "private_cloud/" + AuthenticationController.getInstance().getServerUid(context) + "/part-1");
        part.getParentFile().mkdirs();
        Files.write(part.toPath(), "bytes".getBytes());
        StashCloudActivity activity = Robolectric.buildActivity(StashCloudActivity.class).setup().get();
        View delete = activity.findViewById(R.id.buttonDeleteBackup);
        idleUntil(() -> delete.getVisibility() == View.VISIBLE);
        // The counter reads the files-limit string with 1 item out of the premium file limit,
        // which matches the single map entry.
        assertEquals(activity.getString(R.string.upgrade_dialog_files_limit, 1, new PremiumManager(context).getFileCountLimit()),
                ((TextView) activity.findViewById(R.id.textSettingsFilesTotal)).getText().toString());

        delete.performClick();
        // The dialog found by this tag has its message checked before the delete is confirmed.
        confirm(activity, "deleteBackupAlert", R.string.reset_cloud_server_message);
        idleUntil(() -> !part.exists() && provider.getFilesCount() == 0);
        assertFalse(part.exists());
        // This menu item opens the logout dialog, whose message is checked against
        // delete_selected_items_message.
        shadowOf(activity).clickMenuItem(R.id.velvitra_menu_delete);
        confirm(activity, "logoutAlert", R.string.delete_selected_items_message);
        // Logout reports back to the activity, which rebuilds the screen; with no provider left,
        // the providers list appears again.
        idleUntil(() -> activity.findViewById(R.id.recyclerCloudProviders) != null);
        assertNotNull(activity.findViewById(R.id.recyclerCloudProviders)); // logged out: the providers again
        assertEquals(null, manager.getFirstProvider());
    }

    /** Checks the dialog's message (what it tells will happen), then confirms it. */
    private static void confirm(StashCloudActivity activity, String tag, int message) {
        // Idles first so the dialog fragment is attached and findFragmentByTag can find it.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        assertEquals(activity.getString(message), ((TextView) dialog.getDialog().findViewById(android.R.id.message)).getText().toString());
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles again so the work posted by the positive button runs before the caller starts
        // waiting.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void viewerDeletesABackedUpPhotoFromTheDeviceAndTheCloud() throws Exception {
        CloudManager.getInstance(context).addProvider(ProviderType.VELVITRA, "", "", "", "", "");
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("jpg", "image/jpeg");
        // Waits until the controller has a cloud provider, so the import can mark the photo for
        // the cloud.
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        GalleryTestSupport.waitFor(() -> StashFileController.getInstance(context).getCloudProvider() != null);
        StashItemInfo photo = GalleryTestSupport.importPicked(gallery, GalleryTestSupport.devicePhoto("beach.jpg"));
        GalleryTestSupport.waitFor(() -> photo.getSyncConfiguration() == 2); // the import's callback marks it for the cloud
        CloudManager.getInstance(context).getFirstProvider().getMapRepository().put(photo, true); // backed up
        assertEquals(2, photo.getSyncConfiguration());

        // Launched with only this photo's key and the first sort order; the started intent is then
        // built into the viewer by hand.
        GalleryViewerActivity.Companion.launch(gallery, Collections.singleton(photo.getUniqueKey()), photo.getUniqueKey(), Filters.SortBy.values()[0]);
        GalleryViewerActivity viewer = Robolectric.buildActivity(GalleryViewerActivity.class,
                shadowOf(gallery).getNextStartedActivity()).setup().get();
        GalleryTestSupport.waitFor(() -> ((ViewPager) viewer.findViewById(R.id.viewPager)).getAdapter().getCount() == 1);
        shadowOf(viewer).clickMenuItem(R.id.action_delete_recycle_bin);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ((DialogFragment) viewer.getSupportFragmentManager().findFragmentByTag("fragment_alert")).getDialog();
        // The dialog's options are a ListView inside its window. It is found by walking the views
        // and laid out so getChildAt returns rows.
        ListView options = findList(dialog.getWindow().getDecorView());
        options.measure(1080, 1920);
        options.layout(0, 0, 1080, 1920);
        for (int i = 0; i < 2; i++) options.performItemClick(options.getChildAt(i), i, i); // this device, the cloud
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // With both rows chosen, the item is gone from the controller entirely.
        GalleryTestSupport.waitFor(() -> StashFileController.getInstance(context).getAllItems().isEmpty());
        assertTrue(StashFileController.getInstance(context).getAllItems().isEmpty());
    }

    @Test
    public void viewerDeletesABackedUpPhotoFromTheCloudOnlyAndKeepsItOnTheDevice() throws Exception {
        CloudManager.getInstance(context).addProvider(ProviderType.VELVITRA, "", "", "", "", "");
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("jpg", "image/jpeg");
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        GalleryTestSupport.waitFor(() -> StashFileController.getInstance(context).getCloudProvider() != null);
        StashItemInfo photo = GalleryTestSupport.importPicked(gallery, GalleryTestSupport.devicePhoto("beach.jpg"));
        GalleryTestSupport.waitFor(() -> photo.getSyncConfiguration() == 2);
        CloudManager.getInstance(context).getFirstProvider().getMapRepository().put(photo, true);

        GalleryViewerActivity.Companion.launch(gallery, Collections.singleton(photo.getUniqueKey()), photo.getUniqueKey(), Filters.SortBy.values()[0]);
        GalleryViewerActivity viewer = Robolectric.buildActivity(GalleryViewerActivity.class,
                shadowOf(gallery).getNextStartedActivity()).setup().get();
        GalleryTestSupport.waitFor(() -> ((ViewPager) viewer.findViewById(R.id.viewPager)).getAdapter().getCount() == 1);
        shadowOf(viewer).clickMenuItem(R.id.action_delete_recycle_bin);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ((DialogFragment) viewer.getSupportFragmentManager().findFragmentByTag("fragment_alert")).getDialog();
        ListView options = findList(dialog.getWindow().getDecorView());
        options.measure(1080, 1920);
        options.layout(0, 0, 1080, 1920);
        options.performItemClick(options.getChildAt(1), 1, 1); // the cloud
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits for the configuration to leave 2, then checks that the item stays in the
        // controller with configuration 0.
        GalleryTestSupport.waitFor(() -> photo.getSyncConfiguration() != 2);
        assertEquals(1, StashFileController.getInstance(context).getAllItems().size());
        assertEquals(0, photo.getSyncConfiguration());
    }

    /**
     * Depth-first search for the first ListView at or under view. Returns null when the tree has
     * none, for example when view is a plain View leaf.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (!(view instanceof ViewGroup)) return null;
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = findList(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void recoveryAfterAReinstallBringsTheOwnCloudBackupBack() throws Exception {
        String uid = AuthenticationController.getInstance().getServerUid(context);
        CloudManager manager = CloudManager.getInstance(context);
        // Added under the server uid, so the registration and the map upload belong to this
        // account.
        manager.addProvider(ProviderType.VELVITRA, uid, uid, "", "", "");
        AtomicReference<Object> done = new AtomicReference<>();
        // Registered with the stub server so recovery can find this account's backup.
        CloudBackupApi.registerCloudBackup(ProviderType.VELVITRA, uid, "", "", "", new LoginApi.LoginCallback() {
            @Override public void onSuccess(String response) { done.set("ok"); }
            @Override public void onError(Throwable t) { done.set(t); }
        });
        assertEquals("ok", await(done));
        CloudFileProvider backedUp = manager.getFirstProvider();
        backedUp.getMapRepository().put(documentItem(), true);
        AtomicReference<Object> uploaded = new AtomicReference<>();
        // The uploaded map holds item-1, so recovery has one file to bring back.
        backedUp.uploadMap(context, new CloudFileProvider.UploadCallback() {
            @Override public void onSuccess(String id) { uploaded.set("ok"); }
            @Override public void onError(Exception e) { uploaded.set(e); }
        });
        assertEquals("ok", await(uploaded));
        manager.removeProvider(backedUp); // the reinstall: no cloud connected, no map here
        // With the local map file deleted, the count of 1 at the end can only come from the
        // downloaded map.
        backedUp.getMapRepository().getMapFile().delete();

        RecoveryCloudAccountActivity activity = Robolectric.buildActivity(RecoveryCloudAccountActivity.class).setup().get();
        TextView email = activity.findViewById(R.id.cloud_recovery_account_email);
        idleUntil(() -> email.getText().length() > 0);
        // The recovery row shows the uid as the account's email text.
        assertEquals(uid, email.getText().toString());
        email.performClick();
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(GalleryActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Recovery connected the provider again and restored its map with the one file.
        assertEquals(1, manager.getFirstProvider().getFilesCount());
    }

    @Test
    public void recoveryFallsBackToThisAccountsOlderBackupAndOpensTheGallery() throws Exception {
        String uid = AuthenticationController.getInstance().getServerUid(context);
        CloudManager manager = CloudManager.getInstance(context);
        manager.addProvider(ProviderType.VELVITRA, uid, uid, "", "", "");
        CloudFileProvider backedUp = manager.getFirstProvider();
        backedUp.getMapRepository().put(documentItem(), true);
        AtomicReference<Object> uploaded = new AtomicReference<>();
        backedUp.uploadMap(context, new CloudFileProvider.UploadCallback() {
            @Override public void onSuccess(String id) { uploaded.set("ok"); }
            @Override public void onError(Exception e) { uploaded.set(e); }
        });
        assertEquals("ok", await(uploaded));
        for (String account : new String[]{uid, "other@example.com"}) { // another account's backup is the newest
            AtomicReference<Object> done = new AtomicReference<>();
            CloudBackupApi.registerCloudBackup(ProviderType.VELVITRA, account, "", "", "", new LoginApi.LoginCallback() {
                @Override public void onSuccess(String response) { done.set("ok"); }
                @Override public void onError(Throwable t) { done.set(t); }
            });
            assertEquals("ok", await(done));
            // The short sleep keeps the two registrations' times apart, so the other account's
            // registration is the newer one.
            Thread.sleep(5);
        }
        manager.removeProvider(backedUp);
        backedUp.getMapRepository().getMapFile().delete();

        RecoveryCloudAccountActivity activity = Robolectric.buildActivity(RecoveryCloudAccountActivity.class).setup().get();
        TextView email = activity.findViewById(R.id.cloud_recovery_account_email);
        idleUntil(() -> email.getText().length() > 0);
        email.performClick();
        // The newest backup belongs to another account, so the activity asks for confirmation
        // before using this account's older one, and the test accepts.
        idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("fragment_alert") != null);
        DialogFragment confirm = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("fragment_alert");
        ((AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertNotNull(shadowOf(activity).peekNextStartedActivity());
        assertEquals(GalleryActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, manager.getFirstProvider().getFilesCount());
    }

    @Test
    public void dropboxFromTheProviderGridOpensItsSignIn() {
        StashCloudActivity activity = Robolectric.buildActivity(StashCloudActivity.class).setup().get();
        // Calls the listener directly on the setup screen. connectAccount starts the sign-in
        // activity, which Robolectric records instead of running.
        activity.onProviderSelected(ProviderType.DROP_BOX);
        Intent signIn = shadowOf(activity).getNextStartedActivity();
        assertNotNull(signIn);
        // The sign-in intent's data carries the app key from resources as client_id.
        assertTrue(signIn.getDataString(), signIn.getDataString().contains("client_id=" + activity.getString(R.string.dropbox_app_key)));
        // No sign-in result exists yet because the flow has only started.
        assertEquals(null, AuthActivity.result);
    }

    /**
     * Builds one DOCUMENT item with key item-1 and a single part named part-1 of 5 bytes. Every
     * call returns a new object with the same key, so removals and map entries match the item that
     * was uploaded.
     */
    private static StashItemInfo documentItem() throws Exception {
        StashItemInfo item = new StashItemInfo(FileEncryptor.FILE_TYPE.DOCUMENT, ProviderType.LOCAL);
        item.setUniqueKey("item-1");
        item.setOriginalFileName("notes.txt");
        item.setPath("notes.txt");
        item.setSize(5);
        item.setParts(new JSONArray().put(new JSONObject().put("name", "part-1")));
        return item;
    }
}
