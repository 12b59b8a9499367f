/*
 * A list item whose id is always -2.
 */
package unnamed;

public final class StashFooterItem extends StashListItem {
   @Override
   public long getItemId() {
      return -2L;
   }
}
