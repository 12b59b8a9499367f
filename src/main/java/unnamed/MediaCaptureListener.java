/*
 * Callbacks through which a capture helper asks its host for storage or camera access and hands
 * back captured files.
 */
package unnamed;

import com.velvitra.stash.gallery.core.GenericFile;

import java.util.ArrayList;

/**
 * Listener of the media capture helper: the permissions it lacks and the files it captured.
 */
public interface MediaCaptureListener {

    void requestStoragePermission();

    void requestCameraPermission();

    void showFiles(ArrayList<GenericFile> files, boolean shouldBeSelected);

}
