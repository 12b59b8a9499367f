/*
 * Tints every menu item icon with one color; a null menu is ignored.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.view.Menu;
import android.view.MenuItem;

public final class MenuExtensionsKt {
    public static final void tintMenuIcons(Menu receiver, @ColorInt int color) {
        if (receiver != null) {
            int itemCount = receiver.size();
            for (int i = 0; i < itemCount; i++) {
                MenuItem menuItem = receiver.getItem(i);
                Drawable drawable = menuItem.getIcon();
                if (drawable != null) {
                    // setTint changes the drawable itself, and setIcon then puts it back so the
                    // item shows the tinted icon; items without an icon are set to null again.
                    drawable.setTint(color);
                } else {
                    drawable = null;
                }
                menuItem.setIcon(drawable);
            }
        }
    }
}
