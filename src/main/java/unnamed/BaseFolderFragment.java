package unnamed;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Base of the folder tabs (local and shared): they add items to the gallery's menu, set the
 * toolbar title and show their dialogs only while the fragment can still take them.
 */
public abstract class BaseFolderFragment extends GalleryFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment's items are not added to the host's options menu.
        setHasOptionsMenu(true);
    }

    public void setToolbarTitle(int titleRes) {
        setActionBarTitleRes(titleRes);
    }

    /** False once the fragment is detached, its state saved or its activity finishing. */
    public boolean canShowDialog() {
        FragmentActivity activity = getActivity();
        // A dialog fragment shown after the state is saved fails its commit, so every one of these
        // must hold.
        return isAdded() && !isStateSaved() && activity != null && !activity.isFinishing();
    }
}
