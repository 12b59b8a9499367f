package unnamed;

import android.content.Context;

import com.velvitra.stash.fileprovider.StashFileController;

/**
 * How much the vault is used: the number of files kept in it.
 */
public final class AppUsageHelper {

    private AppUsageHelper() {
    }

    public static long getUsageCount(Context context) {
        // Counts every item the file controller holds, reached through the application context.
        return StashFileController.getInstance(context.getApplicationContext()).countAllItems();
    }
}
