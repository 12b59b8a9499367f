/*
 * Holds two ordinal-indexed tables that give Option and FabAction constants case numbers starting
 * at 1, filled once when the class is initialized. Constants that are not listed keep 0.
 */
package unnamed;

import com.velvitra.stash.fab.FabAction;
import com.velvitra.stash.gallery.move.Option;

// Ordinal lookup tables used by switches over these enums.
public final class FabSwitchMaps {
   public static final int[] $SwitchMap$com$velvitra$stash$gallery$move$Option = new int[Option.values().length];
   public static final int[] $SwitchMap$com$velvitra$stash$fab$FabAction;

   static {
      $SwitchMap$com$velvitra$stash$gallery$move$Option[Option.NEW_FOLDER.ordinal()] = 1;
      $SwitchMap$com$velvitra$stash$gallery$move$Option[Option.NEW_SHARED_FOLDER.ordinal()] = 2;
      // The four FabAction cases are numbered 1–4 in the listed order. This array is created in
      // the static block, after the Option table from the field initializer.
      $SwitchMap$com$velvitra$stash$fab$FabAction = new int[FabAction.values().length];
      $SwitchMap$com$velvitra$stash$fab$FabAction[FabAction.IMPORT_FROM_DEVICE.ordinal()] = 1;
      $SwitchMap$com$velvitra$stash$fab$FabAction[FabAction.IMPORT_FROM_VAULT_GALLERY.ordinal()] = 2;
      $SwitchMap$com$velvitra$stash$fab$FabAction[FabAction.RECORD_VIDEO.ordinal()] = 3;
      $SwitchMap$com$velvitra$stash$fab$FabAction[FabAction.TAKE_PHOTO.ordinal()] = 4;
   }
}
