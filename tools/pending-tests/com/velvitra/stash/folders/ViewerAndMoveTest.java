package com.velvitra.stash.folders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.velvitra.stash.R;
import com.velvitra.stash.StashApplication;
import com.velvitra.stash.authentication.AuthenticationController;
import com.velvitra.stash.data.StashItemInfo;
import com.velvitra.stash.fileprovider.StashFileController;
import com.velvitra.stash.gallery.GalleryActivity;
import com.velvitra.stash.gallery.dialogs.filter.Filters;
import com.velvitra.stash.gallery.gallerycarousel.GalleryViewerActivity;
import com.velvitra.stash.gallery.viewer.TouchImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import unnamed.MoveFilesDialog;
import unnamed.StashFolder;

/** Pending: needs the file engine, GalleryActivity, GalleryViewerActivity and MoveFilesDialog built. */
@RunWith(RobolectricTestRunner.class)
public class ViewerAndMoveTest {

    @Test
    public void viewerShowsTheImportedPhotoAndMovesItIntoAFolder() throws Exception {
        StashApplication app = StashApplication.getInstance();
        app.setUnlockRequired(false);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AuthenticationController.getInstance().saveHash(app, "0123456789abcdef0123456789abcdef");
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        StashFileController controller = StashFileController.getInstance(gallery);
        File photo = new File(StashApplication.getPublicDir(), "beach.jpg");
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        gallery.onActivityResult(11000, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        waitFor(() -> !controller.getAllItems().isEmpty());
        StashItemInfo item = controller.getAllItems().get(0);
        StashFolder folder = controller.createFolder("Trips");

        GalleryViewerActivity.Companion.launch(gallery, Collections.singleton(item.getUniqueKey()), item.getUniqueKey(), Filters.SortBy.values()[0]);
        Intent started = shadowOf(gallery).getNextStartedActivity();
        GalleryViewerActivity viewer = Robolectric.buildActivity(GalleryViewerActivity.class, started).setup().get();
        ViewPager pager = viewer.findViewById(R.id.viewPager);
        waitFor(() -> pager.getChildCount() == 1 && ((TouchImageView) pager.getChildAt(0)).getDrawable() != null);
        assertEquals(1, pager.getAdapter().getCount());

        shadowOf(viewer).clickMenuItem(R.id.action_move);
        ShadowLooper.idleMainLooper();
        MoveFilesDialog dialog = (MoveFilesDialog) viewer.getSupportFragmentManager().findFragmentByTag("move_item_alert");
        RecyclerView targets = dialog.getView().findViewById(R.id.recyclerView);
        targets.measure(1080, 1920);
        targets.layout(0, 0, 1080, 1920);
        // Gallery screen options (new folder, new shared folder) come first, then the folders.
        targets.getChildAt(2).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(folder.getId().longValue(), controller.getAllItems().get(0).getFolderId());
        assertTrue(!dialog.isAdded());
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }
}
