/*
 * Turns files viewer error constants into small integers for switch statements. The array is
 * indexed by each constant's ordinal: three errors get cases 1 to 3, and every other constant
 * keeps the default 0.
 */
package unnamed;

import com.velvitra.stash.gallery.fragments.newGallery.FilesViewerContract;

public final class FilesViewerErrorMap {
    /**
     * Sized to the enum's constant count, so every ordinal is a valid index.
     */
    public static final int[] $SwitchMap$com$velvitra$stash$gallery$fragments$newGallery$FilesViewerContract$FilesViewerError = new int[FilesViewerContract.FilesViewerError.values().length];

    static {
        $SwitchMap$com$velvitra$stash$gallery$fragments$newGallery$FilesViewerContract$FilesViewerError[FilesViewerContract.FilesViewerError.ITEM_NOT_SYNCED.ordinal()] = 1;
        $SwitchMap$com$velvitra$stash$gallery$fragments$newGallery$FilesViewerContract$FilesViewerError[FilesViewerContract.FilesViewerError.EXTERNAL_MEMORY_OUT.ordinal()] = 2;
        $SwitchMap$com$velvitra$stash$gallery$fragments$newGallery$FilesViewerContract$FilesViewerError[FilesViewerContract.FilesViewerError.WRONG_FILE_EXT.ordinal()] = 3;
    }
}
