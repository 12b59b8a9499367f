package com.velvitra.stash.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;

import com.velvitra.stash.R;
import com.velvitra.stash.StashApplication;
import com.velvitra.stash.encrypt.FileEncryptor;
import com.velvitra.stash.fileprovider.StashFileController;
import com.velvitra.stash.fab.FabAction;
import com.velvitra.stash.gallery.core.GalleryAdapter;
import com.velvitra.stash.onboarding.OnboardingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class GalleryHomeTest {

    /**
     * Every test starts from an unlocked vault with storage and camera granted. Tests that need a
     * denial revoke the grant themselves.
     */
    @Before
    public void setUp() {
        GalleryTestSupport.unlockedVault();
    }

    @Test
    public void homeShowsTheTabsAndOpensTheOneTheCallerAsksFor() {
        Intent intent = new Intent().putExtra(GalleryActivity.EXTRA_GALLERY_FRAGMENT, GalleryAdapter.DATA.FOLDERS);
        GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();

        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        // There is one tab per DATA value, and a tab's position equals its value's ordinal.
        assertEquals(GalleryAdapter.DATA.values().length, tabs.getTabCount());
        assertEquals(GalleryAdapter.DATA.FOLDERS.ordinal(), tabs.getSelectedTabPosition());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame)
                instanceof unnamed.LocalFolderFragment);

        tabs.getTabAt(GalleryAdapter.DATA.ALL_FILES.ordinal()).select();
        // Lets the fragment replacement commit before content_frame is read.
        ShadowLooper.idleMainLooper();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame)
                instanceof unnamed.NewGalleryFragment);
    }

    @Test
    public void takenPhotoGoesIntoTheVault() throws Exception {
        ActivityController<GalleryActivity> controller = Robolectric.buildActivity(GalleryActivity.class).setup();
        // Calls the listener method directly, so the add menu itself is not involved.
        controller.get().onActionSelected(FabAction.TAKE_PHOTO);

        Intent camera = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertNotNull(output);
        // The capture output is a content URI of the app's own provider.
        assertEquals("com.velvitra.stash.provider", output.getAuthority());

        // the camera app writes the photo to the output it was given and answers OK
        File shot = GalleryTestSupport.devicePhoto("shot.jpg");
        try (OutputStream out = controller.get().getContentResolver().openOutputStream(output)) {
            out.write(Files.readAllBytes(shot.toPath()));
        }
        // 11001 is the request code under which the gallery takes the capture result. The data is
        // null, as with a camera app that wrote to EXTRA_OUTPUT.
        controller.get().onActivityResult(11001, Activity.RESULT_OK, null);
        StashFileController vault = StashFileController.getInstance(controller.get());
        GalleryTestSupport.waitFor(() -> vault.getAllItems().size() == 1);
        assertEquals(FileEncryptor.FILE_TYPE.PHOTO, vault.getAllItems().get(0).getFileType());
    }

    @Test
    public void fileSharedIntoTheAppIsImportedOnceStorageIsAllowed() throws Exception {
        File doc = new File(StashApplication.getPublicDir(), "shared.txt");
        Files.write(doc.toPath(), "shared".getBytes());
        // Revokes the grant made in setUp, so the share has to wait for the permission.
        shadowOf(StashApplication.getInstance()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(doc));
        GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class, share).setup().get();
        StashFileController vault = StashFileController.getInstance(activity);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        ShadowLooper.idleMainLooper();
        // Nothing is imported while storage is denied, even after the looper runs.
        assertTrue(vault.getAllItems().isEmpty());

        shadowOf(StashApplication.getInstance()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // 10001 is the code the storage request used here. The result is delivered by hand because
        // the shadow does not deliver it.
        activity.onRequestPermissionsResult(10001, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        GalleryTestSupport.waitFor(() -> vault.getAllItems().size() == 1);
        // The imported item keeps the original file name.
        assertEquals("shared.txt", vault.getAllItems().get(0).getOriginalFileName());
    }

    @Test
    public void fileSharedBeforeAnyAccountOpensTheOnboarding() {
        // First access is still pending, so no account exists yet.
        unnamed.SharedPreferencesHelper.getInstance(StashApplication.getInstance()).putBoolean("login_first_access", true);
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_STREAM, Uri.parse("file:///sdcard/a.txt"));
        // Only create() runs, because the redirect to onboarding already happens there.
        GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class, share).create().get();

        assertTrue(activity.isFinishing());
        assertEquals(OnboardingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
