package com.velvitra.stash.folders;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;

import com.velvitra.stash.R;
import com.velvitra.stash.data.StashItemInfo;
import com.velvitra.stash.fab.FabAction;
import com.velvitra.stash.fileprovider.StashFileController;
import com.velvitra.stash.gallery.GalleryActivity;
import com.velvitra.stash.gallery.GalleryTestSupport;
import com.velvitra.stash.gallery.core.GalleryAdapter;
import com.velvitra.stash.gallery.folder.FolderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import unnamed.StashFolder;

/** The folder screen, opened from the folder list, takes files from the device and from the vault. */
@RunWith(RobolectricTestRunner.class)
public class FolderScreenTest {

    @Test
    public void folderOpensFromTheListAndTakesFilesFromTheDeviceAndTheVault() throws Exception {
        GalleryTestSupport.unlockedVault();
        StashFileController controller = StashFileController.getInstance(RuntimeEnvironment.getApplication());
        StashFolder folder = controller.createFolder("Trips");
        Intent home = new Intent().putExtra(GalleryActivity.EXTRA_GALLERY_FRAGMENT, GalleryAdapter.DATA.FOLDERS);
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, home).setup().get();
        StashItemInfo loose = GalleryTestSupport.importPicked(gallery, GalleryTestSupport.devicePhoto("cat.jpg"));

        RecyclerView list = gallery.findViewById(R.id.folderDisplayView).findViewById(R.id.recyclerView);
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        list.getChildAt(0).performClick();
        Intent open = shadowOf(gallery).getNextStartedActivity();
        assertEquals(folder.getId().longValue(), open.getLongExtra("folderId", -1));
        FolderActivity screen = Robolectric.buildActivity(FolderActivity.class, open).setup().get();

        // from the device: the add menu's picker hands a photo back
        screen.findViewById(R.id.fab_expand_menu_button).performClick();
        screen.findViewById(FabAction.IMPORT_FROM_DEVICE.getId()).performClick();
        Intent picker = shadowOf(screen).getNextStartedActivity();
        File photo = GalleryTestSupport.devicePhoto("dog.jpg");
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        GalleryTestSupport.waitFor(() -> controller.getAllItems().size() == 2);
        GalleryTestSupport.waitFor(() -> controller.getFolder(folder.getId()).getItems().size() == 1);

        // from the vault: the in-app picker returns the chosen item's key
        screen.findViewById(R.id.fab_expand_menu_button).performClick();
        screen.findViewById(FabAction.IMPORT_FROM_VAULT_GALLERY.getId()).performClick();
        Intent vaultPicker = shadowOf(screen).getNextStartedActivity();
        shadowOf(screen).receiveResult(vaultPicker, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra("selected_files", new ArrayList<>(Collections.singletonList(loose.getUniqueKey()))));
        ShadowLooper.idleMainLooper();
        assertEquals(folder.getId().longValue(), controller.getItemByKey(loose.getUniqueKey()).getFolderId());
        assertEquals(2, controller.getFolder(folder.getId()).getItems().size());
    }
}
