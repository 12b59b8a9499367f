package unnamed;

import com.velvitra.stash.gallery.core.GenericFile;

import java.util.ArrayList;

/**
 * View for a file list with a progress indicator.
 */
public interface FileListView {

    void showProgress();

    void hideProgress();

    void showFiles(ArrayList<GenericFile> files, boolean shouldBeSelected);

}
