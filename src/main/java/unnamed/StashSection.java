/*
 * Groups stash items under a key and a time, and the time also serves as the row id. Items are
 * appended in call order, and getItems returns the live list, so callers that change it change the
 * section.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

public final class StashSection extends StashListItem {
   private final String sectionKey;
   private final long sectionTime;
   private final ArrayList<StashItem> items = new ArrayList<>();

   public final String getSectionKey() {
      return this.sectionKey;
   }

   public final long getSectionTime() {
      return this.sectionTime;
   }

   public StashSection(String sectionKey, long sectionTime) {
      Intrinsics.checkParameterIsNotNull(sectionKey, "sectionKey");
      this.sectionKey = sectionKey;
      this.sectionTime = sectionTime;
   }

   public final ArrayList<StashItem> getItems() {
      return this.items;
   }

   @Override
   public long getItemId() {
      return this.sectionTime;
   }

   public final void addItem( StashItem item) {

      Intrinsics.checkParameterIsNotNull(item, "item");
      this.items.add(item);
   }

   /**
    * The no-argument form leaves the key null and the time 0, skipping the null check of the other
    * constructor.
    */
   public StashSection() {
      this.sectionKey = null;
      this.sectionTime = 0L;
   }
}
