package com.velvitra.stash.folders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.velvitra.stash.R;
import com.velvitra.stash.data.StashItemInfo;
import com.velvitra.stash.fileprovider.StashFileController;
import com.velvitra.stash.gallery.GalleryActivity;
import com.velvitra.stash.gallery.GalleryTestSupport;
import com.velvitra.stash.gallery.dialogs.filter.Filters;
import com.velvitra.stash.gallery.gallerycarousel.GalleryViewerActivity;
import com.velvitra.stash.gallery.viewer.TouchImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;

import unnamed.MoveFilesDialog;
import unnamed.StashFolder;

@RunWith(RobolectricTestRunner.class)
public class ViewerAndMoveTest {

    @Test
    public void viewerShowsTheImportedPhotoAndMovesItIntoAFolder() throws Exception {
        GalleryTestSupport.unlockedVault();
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        StashFileController controller = StashFileController.getInstance(gallery);
        StashItemInfo item = GalleryTestSupport.importPicked(gallery, GalleryTestSupport.devicePhoto("beach.jpg"));
        StashFolder folder = controller.createFolder("Trips");

        GalleryViewerActivity.Companion.launch(gallery, Collections.singleton(item.getUniqueKey()), item.getUniqueKey(), Filters.SortBy.values()[0]);
        Intent started = shadowOf(gallery).getNextStartedActivity();
        GalleryViewerActivity viewer = Robolectric.buildActivity(GalleryViewerActivity.class, started).setup().get();
        ViewPager pager = viewer.findViewById(R.id.viewPager);
        GalleryTestSupport.waitFor(() -> pager.getChildCount() == 1 && ((TouchImageView) pager.getChildAt(0)).getDrawable() != null);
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
        assertEquals(folder.getId().longValue(), controller.getItemByKey(item.getUniqueKey()).getFolderId());
        assertFalse(dialog.isAdded());
    }
}
