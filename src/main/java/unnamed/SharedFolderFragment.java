/*
 * Hosts a SharedFolderDisplayView and, when the view reports a selected folder, shows a
 * FolderDetailsDialog for it. onResume sets the toolbar title, initializes the display view, makes
 * this fragment its listener and refreshes it; onPause calls loadFolder. Views are looked up
 * through a cache that onDestroyView clears.
 */
package unnamed;

import kotlin.jvm.internal.DefaultConstructorMarker;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velvitra.stash.widgets.folder.FolderDisplayView;
import com.velvitra.stash.widgets.folder.shared.SharedFolderDisplayView;

import java.util.HashMap;

public final class SharedFolderFragment extends BaseFolderFragment implements FolderDisplayView.Listener {
    private GalleryView listener;
    private HashMap viewCache;
    public static final Companion companion = new Companion(null);

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that is not a GalleryView leaves listener null.
        if (context instanceof GalleryView) {
            this.listener = (GalleryView)context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(layoutInflater, "inflater");
        return layoutInflater.inflate(R.layout.gallery_shared_folder_fragment, viewGroup, false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        if (menuInflater != null) {
            menuInflater.inflate(R.menu.shared_menu, menu);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        this.setToolbarTitle(R.string.gallery_shared_folder_title);
        ((SharedFolderDisplayView)this.findCachedViewById(R.id.folderDisplayView)).initialize();
        ((SharedFolderDisplayView)this.findCachedViewById(R.id.folderDisplayView)).setListener((FolderDisplayView.Listener)this);
        ((SharedFolderDisplayView)this.findCachedViewById(R.id.folderDisplayView)).refresh2();
    }

    @Override
    public void onPause() {
        super.onPause();
        ((SharedFolderDisplayView)this.findCachedViewById(R.id.folderDisplayView)).loadFolder();
    }

    @Override
    public void onItemSelected(long folderId) {
        this.showDetails(folderId);
    }

    private final void showDetails(long folderId) {
        // The dialog is shown without a canShowDialog() check, and no reference to it is kept, so
        // onResume has nothing to dismiss.
        FolderDetailsDialog.companion.open(folderId).show(this.getFragmentManager(), "details_alert");
    }

    public View findCachedViewById(int id) {
        // The cache map is created on first lookup and keyed by boxed view id.
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View)this.viewCache.get(id);
        if (view == null) {
            View view2 = this.getView();
            // Without a root view, as before onCreateView or after onDestroyView, null is returned
            // and nothing is cached.
            if (view2 == null) {
                return null;
            }
            view = view2.findViewById(id);
            // The result is stored even when it is null, and a null entry is looked up again on
            // the next call.
            this.viewCache.put(Integer.valueOf(id), view);
        }
        return view;
    }

    public void clearViewCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the cache drops the views of the destroyed hierarchy, so a recreated view is
        // looked up afresh.
        this.clearViewCache();
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
