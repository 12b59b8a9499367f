/*
 * List row wrapping one StashItemInfo that may be null. The id and timestamp are read from the
 * info and fall back to 0 without it. Selection follows the expanded state set through the base
 * class.
 */
package unnamed;

import com.velvitra.stash.data.StashItemInfo;

public class StashItem extends StashListItem {
   private boolean checked = false;
   private int position = 0;
   private final StashItemInfo info;


   public boolean isChecked() {
      return this.checked;
   }

   public int getPosition() {
      return this.position;
   }

   @Override
   public void setExpanded(boolean expanded) {
      super.setExpanded(expanded);
      this.checked = expanded;   // a selected row shows its box ticked
   }

   public void setPosition(int position) {
      // Rows without info keep position 0, and the new value is ignored.
      if (this.info == null) {
         return;
      }

      this.position = position;
   }

   @Override
   public long getItemId() {
      // Uses the info hash as the id; a null info gives 0.
      return this.info != null ? this.info.getHash() : 0L;
   }

   public long getTimestamp() {
      return this.info != null ? this.info.getTimestamp() : 0L;
   }

   public StashItem(StashItemInfo info) {
      this.info = info;
   }

   public StashItem() {
      this((StashItemInfo)null);
   }

   public StashItemInfo getInfo() {
      return this.info;
   }
}
