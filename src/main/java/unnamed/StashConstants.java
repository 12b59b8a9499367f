/*
 * Holds only an empty Companion instance; the class declares no constants or other members of its
 * own.
 */
package unnamed;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class StashConstants {
   public static final StashConstants.Companion Companion = new StashConstants.Companion((DefaultConstructorMarker)null);

   public static final class Companion {
      private Companion() {
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }
   }
}
