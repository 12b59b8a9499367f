/*
 * Keeps the shared-folder last-update time in shared preferences, where it is 0 until set, and
 * resolves storage locations. The folder path sits under the app's files directory, while
 * getTempDir creates a cache subdirectory on every call.
 */
package unnamed;

import android.content.Context;

import java.io.File;

public class SharedFolderStorage2 {
    private final Context context;

    public SharedFolderStorage2(Context context) {
        this.context = context;
    }

    public long getLastUpdate() {
        return SharedPreferencesHelper.getInstance(context).getLong("shared_folders_last_update", 0L);
    }

    public void setLastUpdate(long lastUpdate) {
        SharedPreferencesHelper.getInstance(context).putLong("shared_folders_last_update", Long.valueOf(lastUpdate));
    }

    public String getFolderPath() {
        return new File(context.getFilesDir(), "shared_folders").getAbsolutePath();
    }

    public File getTempDir() {
        File dir = new File(context.getCacheDir(), "tmp");
        dir.mkdirs();
        return dir;
    }
}
