/*
 * Holds fixed lookup tables that turn enum constants into small case numbers, so switch statements
 * can branch on those numbers instead of on the constants. Each table is indexed by a constant's
 * ordinal() and holds 1, 2, 3, … in the order the constants are listed below. Slots for constants
 * that are not listed keep Java's default of 0. All tables are filled once, when the class is
 * first initialized, and are not changed afterwards.
 */
package unnamed;

import com.velvitra.stash.gallery.folder.FolderContract;
import com.velvitra.stash.gallery.fragments.newGallery.FilesViewerContract;
import com.velvitra.stash.util.PermissionHelper;
import com.velvitra.stash.util.ScreenMode;

// Ordinal lookup tables used by switches over these enums.
public final class ContractSwitchMaps {
   /**
    * Sized and created in its field initializer, which runs before the static block below, so the
    * block can write into it straight away. The array has one slot per FinishWithSuccess constant;
    * for example, whatever ordinal SHARED_FOLDER has, that slot ends up holding 1.
    */
   public static final int[] $SwitchMap$com$velvitra$stash$gallery$folder$FolderContract$FinishWithSuccess = new int[FolderContract.FinishWithSuccess.values().length];
   /**
    * These fields have no initializer and are each created inside the static block, sized from
    * their enum's values() at that moment.
    */
   public static final int[] $SwitchMap$com$velvitra$stash$gallery$fragments$newGallery$FilesViewerContract$FilesViewerError;
   public static final int[] $SwitchMap$com$velvitra$stash$gallery$folder$FolderContract$GalleryError;
   public static final int[] $SwitchMap$com$velvitra$stash$gallery$folder$FolderContract$SuccessDialog;
   public static final int[] $SwitchMap$com$velvitra$stash$gallery$folder$FolderContract$ConfirmationWindow;
   public static final int[] $SwitchMap$com$velvitra$stash$util$PermissionHelper$PERMISSION;
   public static final int[] $SwitchMap$com$velvitra$stash$gallery$fragments$newGallery$FilesViewerContract$LoadingStyle;
   public static final int[] $SwitchMap$com$velvitra$stash$util$ScreenMode;

   static {
      // Case numbers start at 1 so that 0 stays free for any constant without a case, which a
      // switch then sends to its default branch.
      $SwitchMap$com$velvitra$stash$gallery$folder$FolderContract$FinishWithSuccess[FolderContract.FinishWithSuccess.SHARED_FOLDER.ordinal()] = 1;
      $SwitchMap$com$velvitra$stash$gallery$folder$FolderContract$FinishWithSuccess[FolderContract.FinishWithSuccess.DELETE_FOLDER.ordinal()] = 2;
      $SwitchMap$com$velvitra$stash$gallery$folder$FolderContract$FinishWithSuccess[FolderContract.FinishWithSuccess.CHANGE_FOLDER.ordinal()] = 3;
      // Three FilesViewerError constants get cases 1–3; any other constant of that enum keeps 0.
      $SwitchMap$com$velvitra$stash$gallery$fragments$newGallery$FilesViewerContract$FilesViewerError = new int[FilesViewerContract.FilesViewerError.values().length];
      $SwitchMap$com$velvitra$stash$gallery$fragments$newGallery$FilesViewerContract$FilesViewerError[FilesViewerContract.FilesViewerError.ITEM_NOT_SYNCED.ordinal()] = 1;
      $SwitchMap$com$velvitra$stash$gallery$fragments$newGallery$FilesViewerContract$FilesViewerError[FilesViewerContract.FilesViewerError.EXTERNAL_MEMORY_OUT.ordinal()] = 2;
      $SwitchMap$com$velvitra$stash$gallery$fragments$newGallery$FilesViewerContract$FilesViewerError[FilesViewerContract.FilesViewerError.WRONG_FILE_EXT.ordinal()] = 3;
      // Five GalleryError cases are numbered 1 to 5 in the order they appear below, not in
      // declaration order.
      $SwitchMap$com$velvitra$stash$gallery$folder$FolderContract$GalleryError = new int[FolderContract.GalleryError.values().length];
      $SwitchMap$com$velvitra$stash$gallery$folder$FolderContract$GalleryError[FolderContract.GalleryError.EXTERNAL_MEMORY_OUT.ordinal()] = 1;
      $SwitchMap$com$velvitra$stash$gallery$folder$FolderContract$GalleryError[FolderContract.GalleryError.SHARED_LIMIT_REACHED.ordinal()] = 2;
      $SwitchMap$com$velvitra$stash$gallery$folder$FolderContract$GalleryError[FolderContract.GalleryError.GENERIC_ERROR.ordinal()] = 3;
      $SwitchMap$com$velvitra$stash$gallery$folder$FolderContract$GalleryError[FolderContract.GalleryError.NO_CONNECTION.ordinal()] = 4;
      $SwitchMap$com$velvitra$stash$gallery$folder$FolderContract$GalleryError[FolderContract.GalleryError.DECRYPT_DELETE_ERROR.ordinal()] = 5;
      $SwitchMap$com$velvitra$stash$gallery$folder$FolderContract$SuccessDialog = new int[FolderContract.SuccessDialog.values().length];
      $SwitchMap$com$velvitra$stash$gallery$folder$FolderContract$SuccessDialog[FolderContract.SuccessDialog.UNSTASH.ordinal()] = 1;
      $SwitchMap$com$velvitra$stash$gallery$folder$FolderContract$SuccessDialog[FolderContract.SuccessDialog.DELETE.ordinal()] = 2;
      $SwitchMap$com$velvitra$stash$gallery$folder$FolderContract$SuccessDialog[FolderContract.SuccessDialog.MOVE_TO_PRIVATE_FOLDER.ordinal()] = 3;
      $SwitchMap$com$velvitra$stash$gallery$folder$FolderContract$SuccessDialog[FolderContract.SuccessDialog.MOVE_TO_SHARED_FOLDER.ordinal()] = 4;
      // Only MULTI_PROVIDER is mapped here, so every other ConfirmationWindow constant reads as 0.
      $SwitchMap$com$velvitra$stash$gallery$folder$FolderContract$ConfirmationWindow = new int[FolderContract.ConfirmationWindow.values().length];
      $SwitchMap$com$velvitra$stash$gallery$folder$FolderContract$ConfirmationWindow[FolderContract.ConfirmationWindow.MULTI_PROVIDER.ordinal()] = 1;
      // Only WRITE_STORAGE (1) and CAMERA (2) get cases; any other PERMISSION constant maps to 0.
      $SwitchMap$com$velvitra$stash$util$PermissionHelper$PERMISSION = new int[PermissionHelper.PERMISSION.values().length];
      $SwitchMap$com$velvitra$stash$util$PermissionHelper$PERMISSION[PermissionHelper.PERMISSION.WRITE_STORAGE.ordinal()] = 1;
      $SwitchMap$com$velvitra$stash$util$PermissionHelper$PERMISSION[PermissionHelper.PERMISSION.CAMERA.ordinal()] = 2;
      $SwitchMap$com$velvitra$stash$gallery$fragments$newGallery$FilesViewerContract$LoadingStyle = new int[FilesViewerContract.LoadingStyle.values().length];
      $SwitchMap$com$velvitra$stash$gallery$fragments$newGallery$FilesViewerContract$LoadingStyle[FilesViewerContract.LoadingStyle.HORIZONTAL.ordinal()] = 1;
      $SwitchMap$com$velvitra$stash$gallery$fragments$newGallery$FilesViewerContract$LoadingStyle[FilesViewerContract.LoadingStyle.SPINNER.ordinal()] = 2;
      // FOLDER_NORMAL, FOLDER_SELECTION and FOLDER_EDIT_NAME become 1, 2 and 3; any other
      // ScreenMode constant keeps 0.
      $SwitchMap$com$velvitra$stash$util$ScreenMode = new int[ScreenMode.values().length];
      $SwitchMap$com$velvitra$stash$util$ScreenMode[ScreenMode.FOLDER_NORMAL.ordinal()] = 1;
      $SwitchMap$com$velvitra$stash$util$ScreenMode[ScreenMode.FOLDER_SELECTION.ordinal()] = 2;
      $SwitchMap$com$velvitra$stash$util$ScreenMode[ScreenMode.FOLDER_EDIT_NAME.ordinal()] = 3;
   }
}
