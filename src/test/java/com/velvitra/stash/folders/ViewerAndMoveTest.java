package com.velvitra.stash.folders;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.velvitra.stash.R;
import com.velvitra.stash.StashApplication;
import com.velvitra.stash.data.StashItemInfo;
import com.velvitra.stash.encrypt.FileEncryptor;
import com.velvitra.stash.fileprovider.StashFileController;
import com.velvitra.stash.gallery.GalleryActivity;
import com.velvitra.stash.gallery.GalleryTestSupport;
import com.velvitra.stash.gallery.PlayerActivity;
import com.velvitra.stash.gallery.dialogs.filter.Filters;
import com.velvitra.stash.gallery.gallerycarousel.GalleryViewerActivity;
import com.velvitra.stash.gallery.viewer.TouchImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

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

        // Opens the viewer on a one-key set, starting at that key. The first sort order is enough,
        // since a single item has nothing to order.
        GalleryViewerActivity.Companion.launch(gallery, Collections.singleton(item.getUniqueKey()), item.getUniqueKey(), Filters.SortBy.values()[0]);
        Intent started = shadowOf(gallery).getNextStartedActivity();
        GalleryViewerActivity viewer = Robolectric.buildActivity(GalleryViewerActivity.class, started).setup().get();
        ViewPager pager = viewer.findViewById(R.id.viewPager);
        // A single idle is not enough: the page must exist and its image must have loaded, which
        // happens asynchronously.
        GalleryTestSupport.waitFor(() -> pager.getChildCount() == 1 && ((TouchImageView) pager.getChildAt(0)).getDrawable() != null);
        assertEquals(1, pager.getAdapter().getCount());

        shadowOf(viewer).clickMenuItem(R.id.action_move);
        ShadowLooper.idleMainLooper();
        MoveFilesDialog dialog = (MoveFilesDialog) viewer.getSupportFragmentManager().findFragmentByTag("move_item_alert");
        RecyclerView targets = dialog.getView().findViewById(R.id.recyclerView);
        // The list must be measured and laid out before getChildAt returns rows.
        targets.measure(1080, 1920);
        targets.layout(0, 0, 1080, 1920);
        // Gallery screen options (new folder, new shared folder) come first, then the folders.
        targets.getChildAt(2).performClick();
        ShadowLooper.idleMainLooper();
        // Tapping a folder moves the item at once, with no confirmation step.
        assertEquals(folder.getId().longValue(), controller.getItemByKey(item.getUniqueKey()).getFolderId());
        // The dialog closes itself after the move.
        assertFalse(dialog.isAdded());
    }

    /**
     * action_delete_local puts the shown photo back on the device. action_delete_recycle_bin then
     * deletes the remaining one together with its encrypted file.
     */
    @Test
    public void viewerRestoresOnePhotoToTheDeviceAndDeletesTheOther() throws Exception {
        GalleryTestSupport.unlockedVault();
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        StashFileController controller = StashFileController.getInstance(gallery);
        File beach = GalleryTestSupport.devicePhoto("beach.jpg");
        File dog = GalleryTestSupport.devicePhoto("dog.jpg");
        StashItemInfo first = GalleryTestSupport.importPicked(gallery, beach);
        StashItemInfo second = GalleryTestSupport.importPicked(gallery, dog);
        // The originals are removed, so exists() afterwards shows which photo the restore wrote
        // back.
        beach.delete();
        dog.delete();

        GalleryViewerActivity.Companion.launch(gallery, new HashSet<>(Arrays.asList(first.getUniqueKey(), second.getUniqueKey())),
                first.getUniqueKey(), Filters.SortBy.values()[0]);
        GalleryViewerActivity viewer = Robolectric.buildActivity(GalleryViewerActivity.class,
                shadowOf(gallery).getNextStartedActivity()).setup().get();
        ViewPager pager = viewer.findViewById(R.id.viewPager);
        GalleryTestSupport.waitFor(() -> pager.getAdapter().getCount() == 2);

        shadowOf(viewer).clickMenuItem(R.id.action_delete_local);
        confirm(viewer);
        GalleryTestSupport.waitFor(() -> pager.getAdapter().getCount() == 1);
        // the shown photo is back on the device, the other one stays in the vault
        boolean beachKept = controller.getAllItems().get(0).getUniqueKey().equals(first.getUniqueKey());
        assertEquals(1, controller.getAllItems().size());
        assertEquals(beachKept, dog.exists());
        assertEquals(!beachKept, beach.exists());

        StashItemInfo kept = controller.getAllItems().get(0);
        // Path of the remaining item's first encrypted part, taken before the delete so its
        // removal from disk can be checked.
        File part = new File(FileEncryptor.getInstanceForUser().getStorageHelper().getDirectory(kept),
                kept.getParts().getJSONObject(0).getString("name"));
        shadowOf(viewer).clickMenuItem(R.id.action_delete_recycle_bin);
        confirm(viewer);
        GalleryTestSupport.waitFor(() -> controller.getAllItems().isEmpty());
        // Deleting from the viewer leaves no encrypted part behind.
        assertFalse(part.exists());
    }

    /**
     * The bytes are not a playable video, so no thumbnail can be made. The play button still
     * decrypts a copy and hands it to PlayerActivity.
     */
    @Test
    public void videoPageWithoutThumbnailPlaysADecryptedCopy() throws Exception {
        GalleryTestSupport.unlockedVault();
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        File video = new File(StashApplication.getPublicDir(), "clip.mp4");
        byte[] bytes = "not really a movie".getBytes("UTF-8");
        Files.write(video.toPath(), bytes);
        StashItemInfo item = GalleryTestSupport.importPicked(gallery, video);

        GalleryViewerActivity.Companion.launch(gallery, Collections.singleton(item.getUniqueKey()), item.getUniqueKey(), Filters.SortBy.values()[0]);
        GalleryViewerActivity viewer = Robolectric.buildActivity(GalleryViewerActivity.class,
                shadowOf(gallery).getNextStartedActivity()).setup().get();
        ViewPager pager = viewer.findViewById(R.id.viewPager);
        GalleryTestSupport.waitFor(() -> pager.getChildCount() == 1);
        View page = pager.getChildAt(0);
        page.findViewById(R.id.imagePlay).performClick();
        // The loading spinner hides once the decrypted copy is ready. The player intent is read
        // only after that.
        GalleryTestSupport.waitFor(() -> page.findViewById(R.id.progressLoading).getVisibility() == View.GONE);
        Intent played = shadowOf(viewer).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), played.getComponent().getClassName());
        // the FileProvider's "cache" root is the app's cache folder
        File copy = new File(viewer.getCacheDir(), played.getData().getPath().replaceFirst("^/cache/", ""));
        // The cache copy holds the original plaintext bytes.
        assertArrayEquals(bytes, Files.readAllBytes(copy.toPath()));
    }

    /**
     * Shows the alert, presses its positive button, then lets the click's posted work run.
     */
    private static void confirm(GalleryViewerActivity viewer) {
        ShadowLooper.idleMainLooper();
        DialogFragment alert = (DialogFragment) viewer.getSupportFragmentManager().findFragmentByTag("fragment_alert");
        ((AlertDialog) alert.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }
}
