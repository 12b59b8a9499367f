/*
 * Exercises the gallery's import, storage and file actions end to end on a GalleryActivity over an
 * unlocked vault. Each test writes real files under the app's public dir, imports them through
 * GalleryTestSupport, and checks the outcome on disk, in the controller's item list, in the shown
 * rows, or in the intents and dialogs the activity produces. Two ContentProviders declared in this
 * class play the device's media index and a removable-storage documents provider, so the test can
 * observe deletions and document streams. Background work is awaited by polling with
 * GalleryTestSupport.waitFor.
 */
package com.velvitra.stash.gallery;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.velvitra.stash.R;
import com.velvitra.stash.StashApplication;
import com.velvitra.stash.data.StashItemInfo;
import com.velvitra.stash.encrypt.FileEncryptor;
import com.velvitra.stash.fileprovider.StashFileController;
import com.velvitra.stash.gallery.content.GalleryContentCache;
import com.velvitra.stash.gallery.core.GenericCommonFile;
import com.velvitra.stash.gallery.core.GenericFile;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.channels.Channels;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.StashRepository;

@RunWith(RobolectricTestRunner.class)
public class VaultFileEngineTest {

    private GalleryActivity activity;
    private StashFileController controller;

    @Before
    public void setUp() {
        // The vault is unlocked before the activity is built, because setup() runs the activity
        // through its creation and resume against that state.
        GalleryTestSupport.unlockedVault();
        activity = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        // The assertions read the vault's item list, the free limit and the deferred imports from
        // this controller.
        controller = StashFileController.getInstance(activity);
    }

    @Test
    public void importedPhotoIsStoredEncryptedWithThumbnailAndIndexThenOriginalDeletedOnConsent() throws Exception {
        File photo = GalleryTestSupport.devicePhoto("beach.jpg");
        byte[] plain = Files.readAllBytes(photo.toPath());

        StashItemInfo item = GalleryTestSupport.importPicked(activity, photo);
        assertEquals("beach.jpg", item.getOriginalFileName());
        assertEquals(FileEncryptor.FILE_TYPE.PHOTO, item.getFileType());

        // The first part file is named in the item's parts JSON and lives in the item's storage
        // directory. Its bytes must differ from the photo's, so the content is not kept in plain
        // form.
        File dir = FileEncryptor.getInstanceForUser().getStorageHelper().getDirectory(item);
        JSONObject part = item.getParts().getJSONObject(0);
        byte[] stored = Files.readAllBytes(new File(dir, part.getString("name")).toPath());
        assertFalse(Arrays.equals(plain, stored));
        // Both a thumbnail file beside the parts and a thumbnail-quality cache entry must exist
        // after import.
        assertTrue(new File(dir, item.getThumbName()).exists());
        assertNotNull(GalleryContentCache.get(item, GalleryContentCache.IMAGE_QUALITY.THUMBNAIL));

        // the index entry is on disk: a fresh read of the local map finds the item
        StashRepository index = new StashRepository(new File(StashApplication.getExternalDataPath(), "stash_map_0"),
                com.velvitra.stash.cloud.utils.ProviderType.LOCAL);
        assertNotNull(index.findItemByKey(item.getUniqueKey()));

        // The import leaves a delete-after-import dialog. Until its listener confirms, the
        // original photo must still be on the device.
        DialogFragment ask = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("delete_after_import");
        assertNotNull(ask);
        assertTrue(photo.exists());
        ((unnamed.DeleteAfterImportDialog) ask).getListener().onConfirm();
        // The deletion runs off the calling thread, so the test polls for the file to disappear.
        GalleryTestSupport.waitFor(() -> !photo.exists());
    }

    @Test
    public void deletingAVideosOriginalRemovesItsVideoEntryNotAnImages() throws Exception {
        MediaEntries media = new MediaEntries();
        // Registering under MediaStore.AUTHORITY routes the app's media-store queries and deletes
        // to MediaEntries.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, media);
        File clip = new File(StashApplication.getPublicDir(), "clip.mp4");
        Files.write(clip.toPath(), new byte[]{0, 0, 0, 8, 'f', 't', 'y', 'p'});

        GalleryTestSupport.importPicked(activity, clip);
        ((unnamed.DeleteAfterImportDialog) activity.getSupportFragmentManager().findFragmentByTag("delete_after_import")).getListener().onConfirm();
        GalleryTestSupport.waitFor(() -> !media.deleted.isEmpty());
        // Every query answers with id 7, so only the table can tell entries apart. The deleted URI
        // must be the external video table with 7 appended, not an images table.
        assertEquals(ContentUris.withAppendedId(MediaStore.Video.Media.getContentUri("external"), 7), media.deleted.get(0));
    }

    /** The device's media index: every entry it finds has id 7; deletions are noted. */
    public static class MediaEntries extends ContentProvider {
        /**
         * Holds the URIs passed to delete, in call order; the test reads the first one.
         */
        final List<Uri> deleted = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // A null projection asks for all columns, and here it is reduced to just _id so the
            // cursor always has a column.
            MatrixCursor cursor = new MatrixCursor(projection == null ? new String[]{"_id"} : projection);
            MatrixCursor.RowBuilder row = cursor.newRow();
            // The cursor has exactly one row: _id gets 7 and any other requested column gets null,
            // whatever the URI or selection.
            for (String column : cursor.getColumnNames()) row.add("_id".equals(column) ? 7 : null);
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        /**
         * Reports one row deleted so the caller sees the delete succeed.
         */
        @Override public int delete(Uri uri, String selection, String[] args) { deleted.add(uri); return 1; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void freeUserImportStopsAtTheLimitAndOffersTheUpgrade() throws Exception {
        ArrayList<GenericFile> files = new ArrayList<>();
        int limit = controller.getFreeLimit();
        // The loop runs limit+1 times because i goes from 0 to limit inclusive, so one file more
        // than the free limit is offered. With a limit of 3 that would be four files.
        for (int i = 0; i <= limit; i++) {
            File doc = new File(StashApplication.getPublicDir(), "note" + i + ".txt");
            Files.write(doc.toPath(), ("note " + i).getBytes());
            files.add(new GenericCommonFile(doc.getAbsolutePath()));
        }
        activity.showFiles(files, false);
        // Importing runs in the background. The free-limit dialog appearing under its tag marks
        // the point where the import stopped.
        GalleryTestSupport.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("dialog_free_limited_reached") != null);
        // Idling finishes the dialog's pending main-thread work before the counts are read.
        ShadowLooper.idleMainLooper();
        // Exactly the limit is stored, and the single extra file is held in the import-later list.
        assertEquals(limit, controller.getAllItems().size());
        assertFalse(controller.isLimitReached());
        assertEquals(1, controller.getFilesToImportLater().size());
    }

    @Test
    public void allFilesListsTheImportAndADocumentOpensDecryptedInAnotherApp() throws Exception {
        File doc = new File(StashApplication.getPublicDir(), "plan.txt");
        Files.write(doc.toPath(), "the plan".getBytes());
        GalleryTestSupport.importPicked(activity, doc);

        RecyclerView list = activity.findViewById(R.id.recyclerView);
        View[] row = new View[1];
        // The list fills only after the import finishes, so every poll looks for the plan.txt row
        // again.
        GalleryTestSupport.waitFor(() -> {
            // Each poll measures and lays out the list by hand so the adapter's rows exist as
            // children. Passed as raw ints, 1080 and 1920 carry the UNSPECIFIED measure mode, and
            // layout then gives the list a 1080x1920 frame.
            list.measure(1080, 1920);
            list.layout(0, 0, 1080, 1920);
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView name = list.getChildAt(i).findViewById(R.id.docFilename);
                // Rows without a docFilename view are skipped. contentEquals compares the shown
                // CharSequence without converting it.
                if (name != null && "plan.txt".contentEquals(name.getText())) {
                    row[0] = list.getChildAt(i);
                }
            }
            return row[0] != null;
        });
        row[0].performClick();

        // Opening the document is asynchronous, so the test polls until an activity start is
        // recorded.
        GalleryTestSupport.waitFor(() -> shadowOf(StashApplication.getInstance()).peekNextStartedActivity() != null);
        Intent view = shadowOf(StashApplication.getInstance()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The data URI is served by the app's own provider authority rather than being a file
        // path.
        assertEquals("com.velvitra.stash.provider", view.getData().getAuthority());
        // The URI's last segment names a decrypted copy in the temp dir. Its text must equal the
        // original, so the other app receives plain content.
        File opened = new File(StashApplication.getTempDir(), view.getData().getLastPathSegment());
        assertEquals("the plan", new String(Files.readAllBytes(opened.toPath())));
    }

    @Test
    public void sdCardDocumentWhoseStreamCannotTellItsLengthIsRestoredAsItWas() throws Exception {
        byte[] plan = "the plan for the trip".getBytes();
        String authority = "com.android.externalstorage.documents";
        // a document on the removable volume the app's external files dir lies on
        Uri doc = DocumentsContract.buildDocumentUri(authority, activity.getExternalFilesDir(null).getName() + ":Docs/plan.txt");
        ProviderInfo sdCard = new ProviderInfo();
        sdCard.authority = authority;
        sdCard.packageName = "com.android.externalstorage";
        sdCard.name = SdCardDocuments.class.getName();
        // Registering the provider together with a PROVIDER_INTERFACE intent filter makes the
        // package manager report the authority as a documents provider, which DocumentsContract
        // checks before treating the URI as a document.
        shadowOf(activity.getPackageManager()).addOrUpdateProvider(sdCard);
        shadowOf(activity.getPackageManager()).addIntentFilterForProvider(new ComponentName(sdCard.packageName, sdCard.name),
                new IntentFilter(DocumentsContract.PROVIDER_INTERFACE));
        // the provider streams the document as a pipe does: no length known up front
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(doc,
                () -> Channels.newInputStream(Channels.newChannel(new ByteArrayInputStream(plan))));

        ByteArrayOutputStream restored = new ByteArrayOutputStream();
        // Anything the app writes to the document's URI while restoring lands in this buffer.
        shadowOf(activity.getContentResolver()).registerOutputStream(doc, restored);

        // Feeds the activity an OK result under request code 11000, carrying the document URI.
        activity.onActivityResult(11000, Activity.RESULT_OK, new Intent().setData(doc));
        GalleryTestSupport.waitFor(() -> controller.getAllItems().size() == 1);
        // This is the same click the other tests make before reading the shown rows.
        activity.findViewById(R.id.layoutLayoutConfiguration).performClick();
        GalleryTestSupport.waitFor(() -> names().equals(Collections.singletonList("plan.txt")));
        // A long press selects the row, which brings up the selection bar used on the next line.
        GalleryTestSupport.shownRows(activity).get("plan.txt").performLongClick();
        GalleryTestSupport.tapBarItem(activity.findViewById(R.id.bottomNavigationSelection), R.string.viewer_restore);
        DialogFragment confirm = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("fragment_alert");
        ((AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // An empty vault means the restore has finished. The buffer must then hold every original
        // byte, even though the stream never reported a length.
        GalleryTestSupport.waitFor(() -> controller.getAllItems().isEmpty());
        assertArrayEquals(plan, restored.toByteArray());
    }

    /** The SD card's documents, as the system's storage provider describes plan.txt. */
    public static class SdCardDocuments extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query is answered with one row describing plan.txt. The document id is echoed
            // back from the URI, so the app gets the id it asked about.
            Map<String, Object> plan = new HashMap<>();
            plan.put(DocumentsContract.Document.COLUMN_DOCUMENT_ID, DocumentsContract.getDocumentId(uri));
            plan.put(DocumentsContract.Document.COLUMN_DISPLAY_NAME, "plan.txt");
            plan.put(DocumentsContract.Document.COLUMN_MIME_TYPE, "text/plain");
            // The projection is iterated directly below, so callers must pass one; requested
            // columns missing from the map get null.
            MatrixCursor cursor = new MatrixCursor(projection);
            MatrixCursor.RowBuilder row = cursor.newRow();
            for (String column : projection) row.add(plan.get(column));
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        /**
         * The MIME type is the same whatever the URI.
         */
        @Override public String getType(Uri uri) { return "text/plain"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void filterAndSortChangeWhatAllFilesShows() throws Exception {
        for (String name : new String[]{"a.txt", "b.txt"}) {
            File doc = new File(StashApplication.getPublicDir(), name);
            Files.write(doc.toPath(), name.getBytes());
            GalleryTestSupport.importPicked(activity, doc);
            // The 5 ms pause gives the two documents distinct import times, which makes the
            // newest-first and oldest-first orders below well defined.
            Thread.sleep(5);
        }
        GalleryTestSupport.importPicked(activity, GalleryTestSupport.devicePhoto("p.jpg"));
        activity.findViewById(R.id.layoutLayoutConfiguration).performClick();
        // The default order is newest import first: the photo imported last, then b.txt, then
        // a.txt.
        GalleryTestSupport.waitFor(() -> names().equals(Arrays.asList("p.jpg", "b.txt", "a.txt")));

        activity.findViewById(R.id.layoutViewTools).performClick();
        // Idling adds the view-tools dialog fragment so it can be found by its tag.
        ShadowLooper.idleMainLooper();
        DialogFragment filter = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog_show_view_tools");
        // Choosing older-imported and the documents filter, then applying, must leave only the two
        // documents, oldest first.
        filter.getView().findViewById(R.id.layoutOlderImported).performClick();
        filter.getView().findViewById(R.id.buttonFilterDocuments).performClick();
        filter.getView().findViewById(R.id.textDialogSetup).performClick();
        GalleryTestSupport.waitFor(() -> names().equals(Arrays.asList("a.txt", "b.txt")));
    }

    @Test
    public void selectedFilesAreDeletedAfterConfirmingAndAFailureIsListedInTheErrorDialog() throws Exception {
        StashItemInfo kept = null;
        for (String name : new String[]{"x.txt", "y.txt"}) {
            File doc = new File(StashApplication.getPublicDir(), name);
            Files.write(doc.toPath(), name.getBytes());
            // After the loop, kept refers to the last import, y.txt.
            kept = GalleryTestSupport.importPicked(activity, doc);
        }
        kept.setParts(new JSONArray("[0]"));  // y.txt's index entry is broken: its delete fails
        activity.findViewById(R.id.layoutLayoutConfiguration).performClick();
        GalleryTestSupport.waitFor(() -> names().size() == 2);

        // Each pass selects one file and confirms its deletion. On the first pass x.txt goes; on
        // the second, y.txt's delete fails, and the wait for x.txt's absence already holds.
        for (String name : new String[]{"x.txt", "y.txt"}) {
            GalleryTestSupport.shownRows(activity).get(name).performLongClick();
            ((BottomNavigationView) activity.findViewById(R.id.bottomNavigationSelection))
                    .getMenu().performIdentifierAction(R.id.action_file_selection, 0);
            // Idling adds the confirmation dialog before it is looked up by tag.
            ShadowLooper.idleMainLooper();
            DialogFragment confirm = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("fragment_alert");
            ((AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            GalleryTestSupport.waitFor(() -> !names().contains("x.txt"));
        }
        // The failure appears in the latest dialog's message, which must name y.txt.
        GalleryTestSupport.waitFor(() -> {
            TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
            return message.getText().toString().contains("y.txt");
        });
        // Only the item whose delete failed remains in the vault.
        assertEquals(Collections.singletonList(kept), controller.getAllItems());
    }

    @Test
    public void selectionBarMovesAndRestoresAsItsItemsRead() throws Exception {
        File photo = GalleryTestSupport.devicePhoto("p.jpg");
        GalleryTestSupport.importPicked(activity, photo);
        // The device copy is deleted here, so the final exists check shows that the restore
        // recreated it.
        photo.delete();
        activity.findViewById(R.id.layoutLayoutConfiguration).performClick();
        GalleryTestSupport.waitFor(() -> names().size() == 1);
        GalleryTestSupport.shownRows(activity).get("p.jpg").performLongClick();
        BottomNavigationView bar = activity.findViewById(R.id.bottomNavigationSelection);

        GalleryTestSupport.tapBarItem(bar, R.string.gallery_action_move);
        // The move item opens the move dialog under its tag. It is dismissed so the restore can
        // follow with the same selection still active.
        DialogFragment move = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("move_files_alert");
        assertTrue(move instanceof unnamed.MoveFilesDialog);
        move.dismiss();
        GalleryTestSupport.tapBarItem(bar, R.string.viewer_restore);
        DialogFragment confirm = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("fragment_alert");
        ((AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        GalleryTestSupport.waitFor(() -> controller.getAllItems().isEmpty());
        assertTrue(photo.exists());
    }

    @Test
    public void closeOrBackLeavesSelectionModeFirstThenTheScreen() throws Exception {
        File doc = new File(StashApplication.getPublicDir(), "z.txt");
        Files.write(doc.toPath(), "z".getBytes());
        GalleryTestSupport.importPicked(activity, doc);
        activity.findViewById(R.id.layoutLayoutConfiguration).performClick();
        GalleryTestSupport.waitFor(() -> names().size() == 1);
        GalleryTestSupport.shownRows(activity).get("z.txt").performLongClick();
        View bar = activity.findViewById(R.id.bottomNavigationSelection);
        assertEquals(View.VISIBLE, bar.getVisibility());
        Toolbar toolbar = activity.getToolbar();
        // The toolbar's navigation control is an ImageButton child, so clicking each ImageButton
        // presses the control that ends selection mode.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        assertEquals(View.GONE, bar.getVisibility());

        GalleryTestSupport.shownRows(activity).get("z.txt").performLongClick();
        // The first back press only leaves selection mode; the second one finishes the activity.
        activity.onBackPressed();
        assertEquals(View.GONE, bar.getVisibility());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /**
     * Returns the row captions in the order the shownRows map yields them. The order checks above
     * depend on that map keeping display order.
     */
    private List<String> names() {
        return new ArrayList<>(GalleryTestSupport.shownRows(activity).keySet());
    }
}
