package unnamed;

import java.io.File;

/**
 * Steps of opening a vault item in an outside viewer: onFileReady with the decrypted copy, onStop
 * once the viewer is launched, onStart when the copy could not be made.
 */
public abstract class StashCallback {

    public void onStart() {
    }

    public void onFileReady(File file) {
    }

    public void onStop() {
    }
}
