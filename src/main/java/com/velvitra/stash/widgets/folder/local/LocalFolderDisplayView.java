/*
 * Folder display view for local folders. It fills in the two hooks of FolderDisplayView. Tapping a
 * folder opens FolderActivity with the folder's id. The data model is a FolderListRepository built
 * from the app's StashFileController and a thumbnail loader.
 */
package com.velvitra.stash.widgets.folder.local;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;

import com.velvitra.stash.fileprovider.StashFileController;
import com.velvitra.stash.gallery.folder.FolderActivity;
import com.velvitra.stash.widgets.folder.FolderDisplayView;

import java.util.HashMap;

import unnamed.FolderContract2;
import unnamed.FolderListRepository;
import unnamed.FolderThumbnailLoader;
import unnamed.ImageRequest;

public class LocalFolderDisplayView extends FolderDisplayView {
    /**
     * Created lazily on the first lookup and keyed by boxed view id.
     */
    private HashMap viewCache6;

    // Looks a view up by id once and keeps it for later calls.
    @Override
    public View findViewCached(int viewId) {
        if (this.viewCache6 == null) {
            this.viewCache6 = new HashMap();
        }
        View view = (View) this.viewCache6.get(Integer.valueOf(viewId));
        if (view != null) {
            return view;
        }
        // A null result is also stored, but the lookup at 52 cannot tell it from a miss, so ids
        // with no view are searched again on every call.
        View view2 = findViewById(viewId);
        this.viewCache6.put(Integer.valueOf(viewId), view2);
        return view2;
    }

    public LocalFolderDisplayView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public void openFolder(long folderId) {
        // Passes the long id through unchanged, unlike the shared variant, which narrows it to
        // int.
        FolderActivity.Companion companion = FolderActivity.Companion;
        Context context = getContext();
        companion.openFolder(context, folderId);
    }

    @Override
    public FolderContract2.FolderRepository createModel() {
        // The thumbnail loader needs the view's Resources, so the repository can only be built
        // once the view has a Context.
        StashFileController instance = StashFileController.getInstance(getContext());
        ImageRequest create = ImageRequest.create();
        Context context = getContext();
        Resources resources = context.getResources();
        FolderThumbnailLoader folderThumbnailLoader = new FolderThumbnailLoader(create, resources);
        return new FolderListRepository(instance, folderThumbnailLoader);
    }

    public LocalFolderDisplayView(Context context) {
        // Passes a null AttributeSet, so no XML attributes are applied.
        this(context, null);
    }
}
