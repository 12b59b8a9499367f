/*
 * Base for stash list rows: expanded and highlighted flags, both false at the start, plus an id
 * that each subclass supplies.
 */
package unnamed;

public abstract class StashListItem {
   private boolean expanded = false;
   public boolean highlighted = false;

   public boolean isExpanded() {
      return this.expanded;
   }

   public void setExpanded(boolean expanded) {
      this.expanded = expanded;
   }

   public abstract long getItemId();
}
