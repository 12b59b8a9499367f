/*
 * Gives every step an empty body, so a caller overrides only the steps it needs and the rest do
 * nothing.
 */
package unnamed;

import java.io.File;

/**
 * Steps of opening a vault item in an outside viewer: onFileReady with the decrypted copy,
 * onViewerLaunched once the viewer is launched, onCopyFailed when the copy could not be made.
 */
public abstract class StashCallback {

    public void onCopyFailed() {
    }

    public void onFileReady(File file) {
    }

    public void onViewerLaunched() {
    }
}
