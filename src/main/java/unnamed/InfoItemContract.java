/*
 * Defines a single info row, where a repository supplies the icon and title and a presenter
 * attached to a view displays both.
 */
package unnamed;

import android.graphics.drawable.Drawable;

public interface InfoItemContract {

    interface InfoItemPresenter extends Callback<InfoItemView> {
    }

    interface InfoItemRepository {
        Drawable getIcon();

        String getTitle();
    }

    interface InfoItemView {
        void setIcon(Drawable drawable);

        void setTitle(String title);
    }
}
