/*
 * Robolectric tests that drive the folder screen through its real views, checking that each tap on
 * the screen reaches the data the file controller holds. Each test starts from an unlocked vault
 * and shares the application-wide StashFileController, which it uses both to set up folders and to
 * check results. Imports and deletes finish later than the tap that starts them, so each result is
 * awaited with GalleryTestSupport.waitFor before it is asserted. The confirm helper presses the
 * positive button of the shared confirmation dialog and lets the main looper run before and after
 * the press.
 */
package com.velvitra.stash.folders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.DialogInterface;
import android.net.Uri;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;

import com.velvitra.stash.R;
import com.velvitra.stash.data.StashItemInfo;
import com.velvitra.stash.fab.FabAction;
import com.velvitra.stash.fileprovider.StashFileController;
import com.velvitra.stash.gallery.GalleryActivity;
import com.velvitra.stash.gallery.GalleryTestSupport;
import com.velvitra.stash.gallery.core.GalleryAdapter;
import com.velvitra.stash.gallery.folder.FolderActivity;
import com.velvitra.stash.gallery.picker.PickerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import unnamed.FolderOptionsFragment;
import unnamed.MoveFilesDialog;
import unnamed.StashFolder;

/** The folder screen, opened from the folder list, takes files from the device and from the vault. */
@RunWith(RobolectricTestRunner.class)
public class FolderScreenTest {

    /**
     * Starts with one empty folder and one item that sits in the vault but in no folder. The test
     * then opens the folder from the gallery's list and adds one file from the device and one from
     * the vault, so the folder should end with two items.
     */
    @Test
    public void folderOpensFromTheListAndTakesFilesFromTheDeviceAndTheVault() throws Exception {
        GalleryTestSupport.unlockedVault();
        StashFileController controller = StashFileController.getInstance(RuntimeEnvironment.getApplication());
        StashFolder folder = controller.createFolder("Trips");
        // The intent puts FOLDERS in EXTRA_GALLERY_FRAGMENT, so the gallery opens on its folder
        // list and the "Trips" row is there to tap.
        Intent home = new Intent().putExtra(GalleryActivity.EXTRA_GALLERY_FRAGMENT, GalleryAdapter.DATA.FOLDERS);
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, home).setup().get();
        // cat.jpg is imported before any folder screen is open, so it belongs to no folder; the
        // vault step later moves this item into the folder.
        StashItemInfo loose = GalleryTestSupport.importPicked(gallery, GalleryTestSupport.devicePhoto("cat.jpg"));

        RecyclerView list = gallery.findViewById(R.id.folderDisplayView).findViewById(R.id.recyclerView);
        // The list is measured and laid out at phone size so that its rows exist as child views;
        // without this, getChildAt(0) would find no row to click.
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        // Only one folder exists, so the first row is "Trips".
        list.getChildAt(0).performClick();
        Intent open = shadowOf(gallery).getNextStartedActivity();
        // The fallback of -1 makes a missing "folderId" extra fail the check.
        assertEquals(folder.getId().longValue(), open.getLongExtra("folderId", -1));
        FolderActivity screen = Robolectric.buildActivity(FolderActivity.class, open).setup().get();
        shadowOf(screen).clickMenuItem(R.id.action_save); // the toolbar's Details: rename, share, delete
        // Running the main looper commits the dialog's fragment transaction, so the
        // "details_alert" lookup can find it.
        ShadowLooper.idleMainLooper();
        DialogFragment details = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("details_alert");
        assertTrue(details instanceof FolderOptionsFragment);
        // The details dialog is closed so that it does not cover the add menu used next.
        details.dismiss();

        // from the device: the add menu's picker hands a photo back
        screen.findViewById(R.id.fab_expand_menu_button).performClick();
        // The import actions are reached only through the expanded add menu; each action's view id
        // comes from its FabAction value.
        screen.findViewById(FabAction.IMPORT_FROM_DEVICE.getId()).performClick();
        Intent picker = shadowOf(screen).getNextStartedActivity();
        File photo = GalleryTestSupport.devicePhoto("dog.jpg");
        // The picker's result is returned for the exact intent the folder screen started, with
        // dog.jpg's file URI as its data.
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // Two items in the vault but one in the folder shows that the device import was filed into
        // the open folder, while cat.jpg stayed outside it.
        GalleryTestSupport.waitFor(() -> controller.getAllItems().size() == 2);
        GalleryTestSupport.waitFor(() -> controller.getFolder(folder.getId()).getItems().size() == 1);

        // from the vault: the in-app picker lists the vault, the tapped item's key comes back
        screen.findViewById(R.id.fab_expand_menu_button).performClick();
        screen.findViewById(FabAction.IMPORT_FROM_VAULT_GALLERY.getId()).performClick();
        Intent vaultPicker = shadowOf(screen).getNextStartedActivity();
        // The vault picker is built from the intent the folder screen started, so it runs with the
        // same extras.
        PickerActivity vaultScreen = Robolectric.buildActivity(PickerActivity.class, vaultPicker).setup().get();
        RecyclerView files = vaultScreen.findViewById(R.id.galleryFilesViewer).findViewById(R.id.recyclerView);
        // Both vault items are listed, cat.jpg and the dog.jpg just imported, and each is tapped
        // to select it.
        GalleryTestSupport.waitFor(() -> GalleryTestSupport.fileRows(files).size() == 2);
        GalleryTestSupport.fileRows(files).forEach(View::performClick);
        vaultScreen.findViewById(R.id.imageSend).performClick();
        // The picker returns the unique keys of the selected items under "selected_files".
        assertTrue(shadowOf(vaultScreen).getResultIntent().getStringArrayListExtra("selected_files").contains(loose.getUniqueKey()));
        // The picker's result intent is passed back unchanged to the folder screen, as the system
        // would.
        shadowOf(screen).receiveResult(vaultPicker, Activity.RESULT_OK, shadowOf(vaultScreen).getResultIntent());
        ShadowLooper.idleMainLooper();
        assertEquals(folder.getId().longValue(), controller.getItemByKey(loose.getUniqueKey()).getFolderId());
        // dog.jpg was already in the folder and was selected again, yet the count is 2 rather than
        // 3: cat.jpg was added and dog.jpg was not counted twice.
        assertEquals(2, controller.getFolder(folder.getId()).getItems().size());
        assertFalse(screen.isFinishing());   // the folder screen stays open with the added file
    }

    /**
     * Creates a folder holding two photos whose device originals are then deleted. It checks that
     * a long-press selects a row, that Move opens the move dialog, that Delete removes one item,
     * and that Restore sends the other one back to the device.
     */
    @Test
    public void selectionBarMovesDeletesAndRestoresAsItsItemsRead() throws Exception {
        GalleryTestSupport.unlockedVault();
        StashFileController controller = StashFileController.getInstance(RuntimeEnvironment.getApplication());
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        File beach = GalleryTestSupport.devicePhoto("beach.jpg");
        File dog = GalleryTestSupport.devicePhoto("dog.jpg");
        StashFolder folder = controller.createFolderWithItems("Trips", Arrays.asList(
                GalleryTestSupport.importPicked(gallery, beach), GalleryTestSupport.importPicked(gallery, dog)));
        // The originals are removed so that, at the end, exists() shows which item was restored.
        beach.delete();
        dog.delete();
        FolderActivity screen = Robolectric.buildActivity(FolderActivity.class,
                new Intent().putExtra("folderId", folder.getId().longValue())).setup().get();
        RecyclerView files = screen.findViewById(R.id.galleryFilesViewer).findViewById(R.id.recyclerView);
        BottomNavigationView bar = screen.findViewById(R.id.bottomNavigationSelection);
        GalleryTestSupport.waitFor(() -> GalleryTestSupport.fileRows(files).size() == 2);

        // A long-press starts selection mode and checks that row's checkbox.
        GalleryTestSupport.fileRows(files).get(0).performLongClick();
        assertTrue(((CheckBox) GalleryTestSupport.fileRows(files).get(0).findViewById(R.id.itemCheckBox)).isChecked()); // shown as picked
        // tapBarItem picks the bar entry whose title is the given string resource.
        GalleryTestSupport.tapBarItem(bar, R.string.gallery_action_move);
        assertTrue(screen.getSupportFragmentManager().findFragmentByTag("move_files_alert") instanceof MoveFilesDialog);
        ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("move_files_alert")).dismiss();
        // The delete entry is found by the delete alert's accept-button text, which serves as its
        // title.
        GalleryTestSupport.tapBarItem(bar, R.string.gallery_delete_alert_accept_button_text);
        confirm(screen);
        GalleryTestSupport.waitFor(() -> controller.getAllItems().size() == 1);

        // The list must also shrink to one row before that row is selected again; otherwise the
        // long-press could land on the deleted item's row.
        GalleryTestSupport.waitFor(() -> GalleryTestSupport.fileRows(files).size() == 1);
        GalleryTestSupport.fileRows(files).get(0).performLongClick();
        GalleryTestSupport.tapBarItem(bar, R.string.viewer_restore);
        confirm(screen);
        GalleryTestSupport.waitFor(() -> controller.getAllItems().isEmpty());
        // The != test holds only when exactly one of the two files exists.
        assertTrue(beach.exists() != dog.exists()); // one deleted for good, the other back on the device
    }

    /**
     * A folder is saved, then the vault is reset as a new process would find it. Opening
     * FolderActivity with nothing but the id must still load the folder, keep the screen open and
     * show the folder's name.
     */
    @Test
    public void folderOpensStraightFromItsIdBeforeTheVaultIsLoaded() throws Exception {
        GalleryTestSupport.unlockedVault();
        StashFolder folder = StashFileController.getInstance(RuntimeEnvironment.getApplication()).createFolder("Trips");
        GalleryTestSupport.freshVault(); // a new process: no file controller yet
        FolderActivity screen = Robolectric.buildActivity(FolderActivity.class,
                new Intent().putExtra("folderId", folder.getId().longValue())).setup().get();
        ShadowLooper.idleMainLooper();
        assertFalse(screen.isFinishing());
        // The header name can only come from the folder that was loaded by its id.
        assertEquals("Trips", ((android.widget.TextView) screen.findViewById(R.id.headerFolderName)).getText().toString());
    }

    /**
     * Confirms the dialog tagged "fragment_alert". The first idle lets the dialog fragment be
     * added so the lookup finds it; the second runs the work the button posts to the main looper.
     */
    private static void confirm(FolderActivity screen) {
        ShadowLooper.idleMainLooper();
        DialogFragment alert = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("fragment_alert");
        ((AlertDialog) alert.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }
}
