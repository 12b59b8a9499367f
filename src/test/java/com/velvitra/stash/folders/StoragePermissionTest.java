package com.velvitra.stash.folders;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import com.velvitra.stash.R;
import com.velvitra.stash.StashApplication;
import com.velvitra.stash.gallery.GalleryActivity;
import com.velvitra.stash.gallery.GalleryTestSupport;
import com.velvitra.stash.gallery.widget.FabOverlayView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class StoragePermissionTest {

    @Test
    public void galleryAsksForStorageBeforeAddingAndGoesOnOnceGranted() {
        GalleryTestSupport.unlockedVault();
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // unlockedVault granted storage. Deny it again so the menu click has to ask first.
        shadowOf(StashApplication.getInstance()).denyPermissions(storage);
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        FabOverlayView fab = gallery.findViewById(R.id.fabOverlayView);

        fab.getMenuButton().performClick();
        ShadowLooper.idleMainLooper();
        // Without storage the menu stays closed, and a permission request is made instead.
        assertFalse(fab.getActionsMenu().isExpanded());
        assertArrayEquals(storage, shadowOf(gallery).getLastRequestedPermission().requestedPermissions);

        // Granting in the shadow does not call the activity back, so the result is delivered by
        // hand with the request code the activity used.
        shadowOf(StashApplication.getInstance()).grantPermissions(storage);
        gallery.onRequestPermissionsResult(shadowOf(gallery).getLastRequestedPermission().requestCode, storage,
                new int[]{PackageManager.PERMISSION_GRANTED});
        fab.getMenuButton().performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(fab.getActionsMenu().isExpanded());
    }
}
