/*
 * Backs the folder options screen for one StashFolder. Renaming and deleting go to
 * StashFileController by folder id, and importing goes to SharedFolderManager with the caller's
 * callback. The photo, video and document counts come from filtering the folder's valid items by
 * file type.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

import com.velvitra.stash.data.StashItemInfo;
import com.velvitra.stash.encrypt.FileEncryptor;
import com.velvitra.stash.fileprovider.StashFileController;

import java.util.ArrayList;
import java.util.List;

public final class FolderRepository extends AbstractFileCounter implements FolderOptionsContract.FolderContractRepository {
    private final StashFolder folder;
    private final StashFileController fileController;
    private final SharedFolderManager sharedController;

    @Override
    public FolderSummary getFolder() {
        return folder;
    }

    @Override
    public void renameFolder(String newName) {
        // A null name throws before the controller is called.
        Intrinsics.checkParameterIsNotNull(newName, "name");
        this.fileController.renameFolder(this.folder.getId(), newName);
    }

    @Override
    public void loadItems(FileAddCallbacks.ImportCallback callback) {
        // The check reports the name listener; a null callback throws before any import starts.
        Intrinsics.checkParameterIsNotNull(callback, "listener");
        this.sharedController.importFolder(this.folder, callback);
    }

    public FolderRepository(StashFileController fileController, StashFolder folder, SharedFolderManager sharedController) {
        Intrinsics.checkParameterIsNotNull(fileController, "fileController");
        Intrinsics.checkParameterIsNotNull(folder, "folder");
        Intrinsics.checkParameterIsNotNull(sharedController, "sharedController");
        this.fileController = fileController;
        this.folder = folder;
        this.sharedController = sharedController;
    }

    @Override
    public void deleteFolder() {
        this.fileController.deleteFolder(this.folder.getId());
    }

    @Override
    public int countByType(final FileEncryptor.FILE_TYPE type) {
        Intrinsics.checkParameterIsNotNull(type, "type");
        // Counts valid items whose file type equals the requested one, so items with a null type
        // never match. E.g. items PHOTO, VIDEO, PHOTO give 2 for PHOTO and 0 for DOCUMENT.
        List<StashItemInfo> items = this.folder.getValidItems();
        Intrinsics.checkExpressionValueIsNotNull((Object) items, "folder.validItems");
        List<StashItemInfo> matching = new ArrayList<>();
        for (StashItemInfo it : items) {
            Intrinsics.checkExpressionValueIsNotNull(it, "it");
            if (it.getFileType() == type) {
                matching.add(it);
            }
        }
        return matching.size();
    }
}
