/*
 * Mutable holder for one photo's Bitmap, title and File. All three start null and are set
 * independently through plain setters, with nothing keeping them consistent with each other.
 */
package unnamed;

import android.graphics.Bitmap;

import java.io.File;

public final class PhotoAttachment {

    private Bitmap bitmap;

    private String title;

    private File file;

    public final Bitmap getBitmap() {
        return this.bitmap;
    }

    public final void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public final String getTitle() {
        return this.title;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final File getFile() {
        return this.file;
    }

    public final void setFile(File file) {
        this.file = file;
    }
}
