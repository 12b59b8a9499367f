/*
 * Fixed move actions, each pairing a drawable resource id for its icon with a string resource id
 * for its label, read when option rows are bound.
 */
package com.velvitra.stash.gallery.move;

public enum Option {
   HIDDEN_GALLERY(2131231080, 2131755645),
   NEW_FOLDER(2131231000, 2131755642),
   NEW_SHARED_FOLDER(2131231073, 2131755643);

   private final int iconId;
   private final int textId;

   Option(int iconId, int textId) {
      this.iconId = iconId;
      this.textId = textId;
   }

   public final int getIconId() {
      return this.iconId;
   }

   public final int getTextId() {
      return this.textId;
   }
}
