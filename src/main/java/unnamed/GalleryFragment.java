package unnamed;

import com.velvitra.stash.BaseFragment;

/**
 * A tab of the gallery home. Tabs with a selection mode report it to the gallery.
 */
public abstract class GalleryFragment extends BaseFragment {

    /**
     * Both default to false, which suits tabs that have no selection mode.
     */
    public boolean hasSelection() {
        return false;
    }

    public boolean isSelectionMode() {
        return false;
    }
}
