/*
 * Static entry points for the update feature. They schedule through UpdateJob, build the per-file
 * broadcast action name, and open config streams through the FileUtils cache-or-asset lookup.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import java.io.InputStream;

public class UpdateHelper {

    private static final String LOG_TAG = "fpn";

    private static boolean debugEnabled = false;

    public static void configure(final Context context) {
        // Scheduling waits until config.cfg has loaded and uses its successCooldown value as the
        // job interval. UpdateJob raises that interval to at least 15 minutes.
        AppConfig2.whenLoaded(context, "config.cfg", new AppConfig2.ConfigLoadListener() {
            @Override
            public void onLoaded(AppConfig2 appConfig) {
                UpdateJob.scheduleWithInterval(appConfig.getLong("UpdateManager", "successCooldown"));
            }
        });
    }

    public static void scheduleUpdates(Context context) {
        UpdateJob.ensureScheduled(context);
    }

    /**
     * The config file name is appended verbatim, so each file gets its own action string.
     */
    public static String updatedAction(String configFile) {
        return "com.velvitra.updatemanager.UpdateManager.FILE_UPDATED_" + configFile;
    }

    public static InputStream openConfigStream(Context context, String fileName) {
        return FileUtils.openCachedOrAsset(context, fileName);
    }

    public static InputStream openLocalizedConfigStream(Context context, String configFile) {
        return FileUtils.openLocalized(context, configFile);
    }

    public static boolean isDebugEnabled() {
        return debugEnabled;
    }

    public static void logDebug(String message) {
        if (debugEnabled) {
            Log.d(LOG_TAG, message);
        }
    }
}
