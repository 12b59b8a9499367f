/*
 * Operations the gallery screen exposes: toolbar access, selection mode, menu and navigation
 * state, refresh indicator, showing an item and hiding a dialog.
 */
package unnamed;

import android.support.v7.widget.Toolbar;

import com.velvitra.stash.gallery.core.GalleryAdapter;

/**
 * View of the gallery screen
 */
public interface GalleryView {
    Toolbar getToolbar();

    void setSelectionMode(boolean active);

    void setMenuEnabled(boolean enabled);

    void showItem(final GalleryAdapter.DATA item);

    void setRefreshing(final boolean refreshing);

    void hideDialog();

    void setNavigationVisible(boolean visible);
}
