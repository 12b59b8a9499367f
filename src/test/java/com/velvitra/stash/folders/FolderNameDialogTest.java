/*
 * Drives the folder-name dialog in a bare AppCompatActivity under Robolectric. Blank input must be
 * refused with visible error feedback while the dialog stays open. A real name must reach the
 * listener and close the dialog, and a dialog the system recreates must not come back. The
 * listener writes into a one-slot array, so a null slot means no name was passed on.
 */
package com.velvitra.stash.folders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.velvitra.stash.R;
import com.velvitra.stash.gallery.fragments.NameFolderAlertFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class FolderNameDialogTest {

    @Test
    public void emptyNameIsRefusedAndAGivenNameIsPassedOn() {
        AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        // A one-element array lets the lambda store a result even though a captured local must
        // stay effectively final.
        final String[] entered = new String[1];
        NameFolderAlertFragment dialog = NameFolderAlertFragment.newInstance(
                NameFolderAlertFragment.AlertType.REGULAR_FOLDER, name -> entered[0] = name);
        dialog.show(activity.getSupportFragmentManager(), "name");
        // Showing commits the fragment transaction asynchronously, and idling runs it so that
        // getView below is non-null.
        ShadowLooper.idleMainLooper();

        View root = dialog.getView();
        root.findViewById(R.id.ok).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(entered[0]);
        assertTrue(dialog.isAdded());
        assertEquals(View.VISIBLE, root.findViewById(R.id.errorFeedback).getVisibility());

        ((EditText) root.findViewById(R.id.editName)).setText("   ");
        root.findViewById(R.id.ok).performClick();
        // Whitespace-only input is refused as well, so the check is on blank text and not just
        // empty text.
        assertNull(entered[0]);

        ((EditText) root.findViewById(R.id.editName)).setText("Trips");
        // Setting non-blank text alone hides the error feedback, before any OK press.
        assertEquals(View.INVISIBLE, root.findViewById(R.id.errorFeedback).getVisibility());
        root.findViewById(R.id.ok).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Trips", entered[0]);
        assertTrue(!dialog.isAdded());
    }

    @Test
    public void aDialogTheSystemRecreatesClosesRatherThanDropTheName() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
        NameFolderAlertFragment.newInstance(NameFolderAlertFragment.AlertType.SHARED_FOLDER, name -> { })
                .show(controller.get().getSupportFragmentManager(), "name");
        ShadowLooper.idleMainLooper();

        // The listener lambda is not part of the saved state, so the test expects the restored
        // dialog to be removed rather than shown with nobody to receive the name.
        controller.recreate();
        ShadowLooper.idleMainLooper();
        assertNull(controller.get().getSupportFragmentManager().findFragmentByTag("name"));
    }
}
