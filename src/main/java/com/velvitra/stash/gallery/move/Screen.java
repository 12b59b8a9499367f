/*
 * Maps each screen to the option rows it offers, in display order; only FOLDER includes
 * HIDDEN_GALLERY, while both offer the new-folder and new-shared-folder actions.
 */
package com.velvitra.stash.gallery.move;

import kotlin.jvm.internal.Intrinsics;

public enum Screen {
   GALLERY(new Option[] {Option.NEW_FOLDER, Option.NEW_SHARED_FOLDER}),
   FOLDER(new Option[] {Option.HIDDEN_GALLERY, Option.NEW_FOLDER, Option.NEW_SHARED_FOLDER});

   private final Option[] options;

   private Screen(Option[] options) {
      Intrinsics.checkParameterIsNotNull(options, "options");
      this.options = options;
   }

   public final Option[] getOptions() {
      return this.options;
   }
}
