/*
 * Folder display view for shared folders. It opens a tapped folder in SharedFolderActivity and
 * uses a SharedFolderListRepository built from the view's Context as its model. Cached view lookup
 * works the same way as in the local variant.
 */
package com.velvitra.stash.widgets.folder.shared;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.velvitra.stash.share.activity.SharedFolderActivity;
import com.velvitra.stash.widgets.folder.FolderDisplayView;

import java.util.HashMap;

import unnamed.FolderContract2;
import unnamed.SharedFolderListRepository;

public class SharedFolderDisplayView extends FolderDisplayView {
    /**
     * Filled lazily. A lookup that finds no view stores null and is repeated on the next call.
     */
    private HashMap viewCache7;

    // Looks a view up by id once and keeps it for later calls.
    @Override
    public View findViewCached(int viewId) {
        if (this.viewCache7 == null) {
            this.viewCache7 = new HashMap();
        }
        View view = (View) this.viewCache7.get(Integer.valueOf(viewId));
        if (view != null) {
            return view;
        }
        View view2 = findViewById(viewId);
        this.viewCache7.put(Integer.valueOf(viewId), view2);
        return view2;
    }

    public SharedFolderDisplayView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public void openFolder(long folderId) {
        SharedFolderActivity.Companion companion = SharedFolderActivity.Companion;
        Context context = getContext();
        // The long folder id is cast to int before it is passed on, so only its low 32 bits reach
        // the activity.
        companion.open(context, (int) folderId);
    }

    @Override
    public FolderContract2.FolderRepository createModel() {
        // Unlike the local variant, the repository needs nothing beyond the Context.
        Context context = getContext();
        return new SharedFolderListRepository(context);
    }

    public SharedFolderDisplayView(Context context) {
        this(context, null);
    }
}
