/*
 * Extends the files viewer presenter with a reload hook, and the files view with showing a list of
 * file strings and a loading flag.
 */
package unnamed;

import com.velvitra.stash.gallery.fragments.newGallery.FilesViewerContract;

import java.util.ArrayList;

public interface FilesViewerCallbacks {

    interface ReloadListener extends FilesViewerContract.FilesPresenter {

        void onReload();
    }

    interface FilesViewerView extends FilesViewerContract.FilesView {

        void showFiles(ArrayList<String> files);

        void setLoading(boolean loading);
    }
}
