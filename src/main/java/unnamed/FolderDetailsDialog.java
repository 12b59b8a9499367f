package unnamed;

import kotlin.jvm.internal.DefaultConstructorMarker;

import android.os.Bundle;
import android.view.View;

import com.velvitra.stash.encrypt.FileEncryptor;
import com.velvitra.stash.gallery.fragments.NameFolderAlertFragment;

/**
 * Details of a shared folder: its name and how many photos, videos and documents it holds. Its
 * owner renames it from the name row; deleting stays hidden here.
 */
public final class FolderDetailsDialog extends FolderDetailsFragment {

    /**
     * This is the single factory instance. open() is how a dialog gets its folder id argument.
     */
    public static final FolderDetailsDialog.Companion companion = new Companion((DefaultConstructorMarker)null);

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The long id is narrowed to int, so ids outside int range would wrap.
        SharedFolder folder = SharedFolderManager.getInstance(requireContext()).getFolder((int) getFolderId());
        if (folder == null) {
            // An unknown folder closes the dialog before any view is filled.
            close();
            return;
        }
        showFolderName(folder.getName());
        int photos = 0;
        int videos = 0;
        int documents = 0;
        // Every type other than PHOTO or VIDEO counts as a document, so the total equals the
        // number of files listed.
        for (SharedFileItem item : folder.listAllFiles()) {
            if (item.getFileType() == FileEncryptor.FILE_TYPE.PHOTO) {
                photos++;
            } else if (item.getFileType() == FileEncryptor.FILE_TYPE.VIDEO) {
                videos++;
            } else {
                documents++;
            }
        }
        showCounts(photos, videos, documents, photos + videos + documents);
        // Called for every folder before the owner check. Here it only shows the content, and the
        // owner branch then turns on renaming.
        hideOwnerActions();
        if (folder.isOwner(requireContext())) {
            findCachedView(ViewIds.id.nameDetails).setClickable(true);
            findCachedView(ViewIds.id.nameEditIcon).setVisibility(View.VISIBLE);
            findCachedView(ViewIds.id.nameDetails).setOnClickListener(v -> NameFolderAlertFragment.Companion.newInstance(
                    NameFolderAlertFragment.AlertType.RENAME_SHARED_FOLDER, name -> {
                        // Renames by id at click time, and shows the typed name without reading
                        // the folder again.
                        SharedFolderManager.getInstance(requireContext()).renameFolder((int) getFolderId(), name);
                        showFolderName(name);
                    }).show(getFragmentManager(), "renameTag"));
        }
    }

    @Override
    public void hideOwnerActions() {
        showContent();
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final FolderDetailsDialog open(long folderId) {
            FolderDetailsDialog dialog = new FolderDetailsDialog();
            Bundle args = new Bundle();
            // A dialog made without open() has no folder id argument.
            args.putLong("arg_folder_id", folderId);
            dialog.setArguments(args);
            return dialog;
        }
    }
}
