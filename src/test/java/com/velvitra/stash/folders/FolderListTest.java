package com.velvitra.stash.folders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.velvitra.stash.R;
import com.velvitra.stash.fileprovider.StashFileController;
import com.velvitra.stash.gallery.GalleryActivity;
import com.velvitra.stash.gallery.core.GalleryAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import com.velvitra.stash.gallery.GalleryTestSupport;

import unnamed.StashFolder;

@RunWith(RobolectricTestRunner.class)
public class FolderListTest {

    @Test
    public void folderIsListedRenamedAndDeletedFromItsOptions() {
        // The vault is unlocked before the activity is built, so no lock screen covers the folder
        // list.
        GalleryTestSupport.unlockedVault();
        StashFileController controller = StashFileController.getInstance(RuntimeEnvironment.getApplication());
        // The folder is created before the activity, so the first load lists it.
        StashFolder folder = controller.createFolder("Trips");

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GalleryActivity.class)
                .putExtra(GalleryActivity.EXTRA_GALLERY_FRAGMENT, GalleryAdapter.DATA.FOLDERS);
        GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        View list = activity.findViewById(R.id.folderDisplayView);
        RecyclerView recycler = list.findViewById(R.id.recyclerView);
        recycler.measure(1080, 1920);
        // Measure and layout are needed, or the recycler has no child views to read or click.
        recycler.layout(0, 0, 1080, 1920);
        // A fresh vault is expected to hold only this one folder.
        assertEquals(1, recycler.getAdapter().getItemCount());
        assertEquals("Trips", ((TextView) recycler.getChildAt(0).findViewById(R.id.folderName)).getText().toString());

        recycler.getChildAt(0).findViewById(R.id.folderDetailsButton).performClick();
        ShadowLooper.idleMainLooper();
        DialogFragment sheet = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("details_alert");
        sheet.getView().findViewById(R.id.nameDetails).performClick();
        ShadowLooper.idleMainLooper();
        // The rename dialog lives in the sheet's fragment manager, not in the activity's.
        DialogFragment nameDialog = (DialogFragment) sheet.getFragmentManager().findFragmentByTag("renameTag");
        ((EditText) nameDialog.getView().findViewById(R.id.editName)).setText("Holidays");
        nameDialog.getView().findViewById(R.id.ok).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Holidays", controller.getFolder(folder.getId()).getName());
        // The open sheet shows the new name as well as the stored folder.
        assertEquals("Holidays", ((TextView) sheet.getView().findViewById(R.id.folderName)).getText().toString());

        sheet.getView().findViewById(R.id.deleteAlbum).performClick();
        ShadowLooper.idleMainLooper();
        // The confirmation also lives in the sheet's fragment manager.
        DialogFragment confirm = (DialogFragment) sheet.getFragmentManager().findFragmentByTag("deleteTag");
        ((android.support.v7.app.AlertDialog) confirm.getDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(controller.getFolder(folder.getId()));
        assertEquals(0, recycler.getAdapter().getItemCount());
        // Once the last folder is gone, the empty-state image shows.
        assertEquals(View.VISIBLE, list.findViewById(R.id.emptyFolderImg).getVisibility());
    }
}
