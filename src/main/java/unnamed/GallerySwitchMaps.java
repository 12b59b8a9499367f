/*
 * Holds lookup tables for switching on the gallery contract enums. Each array is indexed by an
 * enum constant's ordinal and holds a case number starting at 1 for each constant listed, while
 * every unlisted constant reads 0. Sizing each array from values().length keeps every ordinal
 * inside its bounds, even when constants are added. All tables are filled once in the static block
 * when the class is first loaded.
 */
package unnamed;

import com.velvitra.stash.gallery.fragments.newGallery.FilesViewerContract;
import com.velvitra.stash.gallery.fragments.newGallery.NewGalleryContract;

public final class GallerySwitchMaps {
    /**
     * This array is sized where it is declared; the other four are created in the static block
     * just before they are filled.
     */
    public static final int[] $SwitchMap$com$velvitra$stash$gallery$fragments$newGallery$FilesViewerContract$FilesViewerError = new int[FilesViewerContract.FilesViewerError.values().length];
    public static final int[] $SwitchMap$com$velvitra$stash$gallery$fragments$newGallery$FilesViewerContract$LoadingStyle;
    public static final int[] $SwitchMap$com$velvitra$stash$gallery$fragments$newGallery$NewGalleryContract$GalleryError;
    public static final int[] $SwitchMap$com$velvitra$stash$gallery$fragments$newGallery$NewGalleryContract$SuccessDialog;
    public static final int[] $SwitchMap$com$velvitra$stash$gallery$fragments$newGallery$NewGalleryContract$ConfirmationWindow;

    static {
        // Case numbers follow listing order: ITEM_NOT_SYNCED is 1, EXTERNAL_MEMORY_OUT is 2 and
        // WRONG_FILE_EXT is 3. Any other FilesViewerError reads 0.
        $SwitchMap$com$velvitra$stash$gallery$fragments$newGallery$FilesViewerContract$FilesViewerError[FilesViewerContract.FilesViewerError.ITEM_NOT_SYNCED.ordinal()] = 1;
        $SwitchMap$com$velvitra$stash$gallery$fragments$newGallery$FilesViewerContract$FilesViewerError[FilesViewerContract.FilesViewerError.EXTERNAL_MEMORY_OUT.ordinal()] = 2;
        $SwitchMap$com$velvitra$stash$gallery$fragments$newGallery$FilesViewerContract$FilesViewerError[FilesViewerContract.FilesViewerError.WRONG_FILE_EXT.ordinal()] = 3;
        // Only HORIZONTAL gets a case, number 1; every other loading style reads 0.
        $SwitchMap$com$velvitra$stash$gallery$fragments$newGallery$FilesViewerContract$LoadingStyle = new int[FilesViewerContract.LoadingStyle.values().length];
        $SwitchMap$com$velvitra$stash$gallery$fragments$newGallery$FilesViewerContract$LoadingStyle[FilesViewerContract.LoadingStyle.HORIZONTAL.ordinal()] = 1;
        $SwitchMap$com$velvitra$stash$gallery$fragments$newGallery$NewGalleryContract$GalleryError = new int[NewGalleryContract.GalleryError.values().length];
        // Here EXTERNAL_MEMORY_OUT is 1, SHARED_LIMIT_REACHED is 2 and GENERIC_ERROR is 3. Other
        // gallery errors, such as DECRYPT_DELETE_ERROR or NO_CONNECTION, read 0.
        $SwitchMap$com$velvitra$stash$gallery$fragments$newGallery$NewGalleryContract$GalleryError[NewGalleryContract.GalleryError.EXTERNAL_MEMORY_OUT.ordinal()] = 1;
        $SwitchMap$com$velvitra$stash$gallery$fragments$newGallery$NewGalleryContract$GalleryError[NewGalleryContract.GalleryError.SHARED_LIMIT_REACHED.ordinal()] = 2;
        $SwitchMap$com$velvitra$stash$gallery$fragments$newGallery$NewGalleryContract$GalleryError[NewGalleryContract.GalleryError.GENERIC_ERROR.ordinal()] = 3;
        $SwitchMap$com$velvitra$stash$gallery$fragments$newGallery$NewGalleryContract$SuccessDialog = new int[NewGalleryContract.SuccessDialog.values().length];
        $SwitchMap$com$velvitra$stash$gallery$fragments$newGallery$NewGalleryContract$SuccessDialog[NewGalleryContract.SuccessDialog.UNSTASH.ordinal()] = 1;
        $SwitchMap$com$velvitra$stash$gallery$fragments$newGallery$NewGalleryContract$SuccessDialog[NewGalleryContract.SuccessDialog.DELETE.ordinal()] = 2;
        // Only MULTI_PROVIDER is mapped, to 1, so LOCAL_PROVIDER reads 0.
        $SwitchMap$com$velvitra$stash$gallery$fragments$newGallery$NewGalleryContract$ConfirmationWindow = new int[NewGalleryContract.ConfirmationWindow.values().length];
        $SwitchMap$com$velvitra$stash$gallery$fragments$newGallery$NewGalleryContract$ConfirmationWindow[NewGalleryContract.ConfirmationWindow.MULTI_PROVIDER.ordinal()] = 1;
    }
}
