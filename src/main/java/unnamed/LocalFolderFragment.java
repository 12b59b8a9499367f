/*
 * Hosts a LocalFolderDisplayView and opens a FolderOptionsFragment for whichever folder the view
 * reports as selected. onResume sets up the display view with this fragment as its listener and
 * dismisses any options dialog left from before; onPause calls loadFolder on the view. When the
 * options dialog reports an access count, the host GalleryView, if there is one, is told to hide
 * its dialog, and SharedFolderActivity is opened with that count. Views are looked up through a
 * per-fragment cache that onDestroyView clears.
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

import com.velvitra.stash.share.activity.SharedFolderActivity;
import com.velvitra.stash.widgets.folder.FolderDisplayView;
import com.velvitra.stash.widgets.folder.local.LocalFolderDisplayView;

import java.util.HashMap;

public final class LocalFolderFragment extends BaseFolderFragment implements FolderDisplayView.Listener {
    /**
     * Set only when the attached context is a GalleryView; otherwise it stays null and hideDialog
     * is skipped.
     */
    private GalleryView listener;
    private FolderOptionsFragment detailsDialog;
    private HashMap viewCache;
    public static final Companion companion = new Companion(null);

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof GalleryView) {
            this.listener = (GalleryView)context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(layoutInflater, "inflater");
        return layoutInflater.inflate(R.layout.gallery_local_folder_fragment, viewGroup, false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        if (menuInflater != null) {
            menuInflater.inflate(R.menu.local_menu, menu);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        this.setToolbarTitle(R.string.gallery_local_folder_secure_folder);
        ((LocalFolderDisplayView)this.findCachedViewById(R.id.folderDisplayView)).initialize();
        ((LocalFolderDisplayView)this.findCachedViewById(R.id.folderDisplayView)).setListener((FolderDisplayView.Listener)this);
        ((LocalFolderDisplayView)this.findCachedViewById(R.id.folderDisplayView)).refresh2();
        // A details dialog still referenced here is dismissed with state loss allowed and then
        // dropped, so a later showDetails starts fresh.
        if (this.detailsDialog != null) {
            if (detailsDialog != null){
                detailsDialog.dismissAllowingStateLoss();
            }
            this.detailsDialog = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        ((LocalFolderDisplayView)this.findCachedViewById(R.id.folderDisplayView)).loadFolder();
    }

    @Override
    public void onItemSelected(long folderId) {
        this.showDetails(folderId);
    }

    private final void showDetails(long folderId) {
        // The options dialog is created and stored even when it is not shown, so onResume can
        // still dismiss and clear it.
        this.detailsDialog = FolderOptionsFragment.factory.newInstance(folderId, (FolderOptionsFragment.CountListener)new FolderOptionsFragment.CountListener(){

            @Override
            public void onCountChanged(int accessCount) {
                GalleryView galleryView = LocalFolderFragment.getListener(LocalFolderFragment.this);
                if (galleryView != null) {
                    galleryView.hideDialog();
                }
                // requireContext throws if the fragment is no longer attached when the count
                // arrives.
                SharedFolderActivity.Companion.open(LocalFolderFragment.this.requireContext(), accessCount);
            }
        });
        // The dialog is shown only when the base class's canShowDialog() allows it.
        if (this.canShowDialog() && this.detailsDialog != null) {
            FolderOptionsFragment folderCountDialog = this.detailsDialog;
            if (folderCountDialog != null){
                folderCountDialog.show(this.getFragmentManager(), "details_alert");
            }
        }
    }

    public View findCachedViewById(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View)this.viewCache.get(id);
        if (view == null) {
            View view2 = this.getView();
            // Before onCreateView, or after the view is destroyed, there is no root view, so null
            // is returned and nothing is cached.
            if (view2 == null) {
                return null;
            }
            view = view2.findViewById(id);
            // The lookup result is stored even when it is null, and a null entry is looked up
            // again on the next call.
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
        // Clearing here stops views from a destroyed hierarchy being returned after the view is
        // recreated.
        this.clearViewCache();
    }

    public static final GalleryView getListener(LocalFolderFragment fragment) {
        return fragment.listener;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
