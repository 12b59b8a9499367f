/*
 * Reports the package of the app currently in the foreground. On Lollipop and later, it queries
 * usage stats for the last ten minutes and picks the most recent entry whose hidden last-event
 * field shows a move to the foreground. Earlier releases take the top running task's activity. The
 * legacy method also holds a process-list path for Lollipop and later, which filters running
 * processes by uid, importance and hidden flags read through ProcessFlagsReader. Any failure on
 * the usage-stats path gives null.
 */
package unnamed;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Detects the package of the app currently in the foreground.
 */
public class ForegroundAppDetector {

    private static final String TAG = "fbp";

    private Context context;
    private ActivityManager activityManager;
    /**
     * Reflective handle to the hidden UsageStats field mLastEvent. It stays null below Lollipop or
     * when the lookup fails, and getLastEventType then throws NullPointerException, which
     * getPackageFromUsageStats turns into null.
     */
    private Field lastEventField = null;

    /**
     * Look-back for queryRecentUsage: 10 minutes, that is 600,000 ms before now.
     */
    private static final long TIME_WINDOW_MS = TimeUnit.MINUTES.toMillis(10);

    public ForegroundAppDetector(Context context) {
        // The application context is kept for later system-service lookups, while the
        // ActivityManager comes from the context passed in.
        this.context = context.getApplicationContext();
        activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                lastEventField = UsageStats.class.getDeclaredField("mLastEvent");
            }
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
    }

    /**
     * Gets the foreground app's package name
     *
     * @return The foreground app's package name.
     */
    public String getForegroundPackage() {
        // The choice depends only on the SDK level; a null from the usage-stats path is returned
        // as is, without trying the legacy path.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                ? getPackageFromUsageStats()
                : getPackageFromLegacyComponent();
    }

    /**
     * Gets the foreground app's package name using the legacy (pre LOLLIPOP) mechanism
     *
     * @return The foreground app's package name.
     */
    private String getPackageFromLegacyComponent() {
        ComponentName componentName;
        // On Lollipop and later the running-process list is used instead of getRunningTasks; below
        // it, the top task is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            componentName = getRunningProcessComponent();
        } else {
            componentName = getTopTaskComponent();
        }
        return componentName != null ? componentName.getPackageName() : null;
    }

    /**
     * Gets the top task {@link ComponentName} from the running tasks.
     *
     * @return The {@link ComponentName} for the process at top of the android activity stack.
     */
    @SuppressWarnings("deprecation")
    private ComponentName getTopTaskComponent() {
        // Requests at most one task, the most recent, and returns its top activity only when the
        // task has running activities.
        List<ActivityManager.RunningTaskInfo> taskInfos = activityManager.getRunningTasks(1);
        if (taskInfos != null) {
            for (ActivityManager.RunningTaskInfo runningTaskInfo : taskInfos) {
                if (runningTaskInfo.numRunning > 0) {
                    return runningTaskInfo.topActivity;
                }
            }
        }
        return null;
    }

    /**
     * Any exception, including one from the reflective read, gives null, and so does an empty or
     * null package name.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private String getPackageFromUsageStats() {
        try {
            List<UsageStats> usageStatsList = queryRecentUsage();
            String result = findMostRecentPackage(usageStatsList);
            if (!TextUtils.isEmpty(result)) {
                return result;
            }
        } catch (Exception e) {
        }

        return null;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private List<UsageStats> queryRecentUsage() {
        UsageStatsManager statsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        // INTERVAL_BEST lets the system choose the bucket size, and the range ends at the current
        // time.
        return statsManager.queryUsageStats(UsageStatsManager.INTERVAL_BEST, System.currentTimeMillis() - TIME_WINDOW_MS, System
                .currentTimeMillis());
    }

    /**
     * Keeps the foreground entry with the largest last timestamp. The strict comparison keeps the
     * earlier of two equal entries, and -1 lets the first match win. Example: A at 100 and C at
     * 150 moved to the foreground, B at 200 moved to the background, so C is returned.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private String findMostRecentPackage(List<UsageStats> usageStatsList) {
        if (usageStatsList == null) {
            return null;
        }
        UsageStats recentStats = null;
        for (UsageStats usageStats : usageStatsList) {
            // Only consider apps whose last event moved them to the foreground
            if (getLastEventType(usageStats) != UsageEvents.Event.MOVE_TO_FOREGROUND) continue;

            if (usageStats.getLastTimeStamp() > (recentStats != null ? recentStats.getLastTimeStamp() : -1L)) {
                recentStats = usageStats;
            }
        }

        return recentStats != null ? recentStats.getPackageName() : null;
    }

    /**
     * Reads the hidden int through reflection. An IllegalAccessException gives 0, which is not
     * MOVE_TO_FOREGROUND, so that entry is skipped.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private int getLastEventType(UsageStats usageStats) {
        try {
            return lastEventField.getInt(usageStats);
        } catch (IllegalAccessException e) {
            return 0;
        }
    }

    /**
     * Gets the foreground app's {@link ComponentName} from a device with {@link android.os.Build.VERSION_CODES#LOLLIPOP}
     * or newer.
     *
     * @return The {@link ComponentName} for the process at top of the android activity stack.
     */
    private ComponentName getRunningProcessComponent() {
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses != null) {
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                if (isCandidateProcess(appProcess) && isForegroundImportance(appProcess) && hasForegroundFlags(appProcess)) {
                    // The caller reads only the package name, which here is the process name.
                    return new ComponentName(appProcess.processName, appProcess.getClass().getName());
                }
            }
        }
        return null;
    }

    private boolean isCandidateProcess(ActivityManager.RunningAppProcessInfo runningAppProcessInfo) {
        // The Settings process under uid 1000 is accepted by name; any other process needs a uid
        // from 10000 up to 19998.
        if ("com.android.settings".equals(runningAppProcessInfo.processName) && runningAppProcessInfo.uid == 1000) {
            return true;
        }
        return runningAppProcessInfo.uid >= 10000 && runningAppProcessInfo.uid < 19999;
    }

    /**
     * Requires foreground importance together with an importance reason code of 0.
     */
    private boolean isForegroundImportance(ActivityManager.RunningAppProcessInfo runningAppProcessInfo) {
        return runningAppProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                && runningAppProcessInfo.importanceReasonCode == 0;
    }

    private boolean hasForegroundFlags(ActivityManager.RunningAppProcessInfo runningAppProcessInfo) {
        // Hidden flags of ActivityManager.RunningAppProcessInfo
        final int FLAG_PERSISTENT = 2;
        final int FLAG_HAS_ACTIVITIES = 4;

        // The flags field is hidden, so it is read through reflection
        int flags = ProcessFlagsReader.getProcessFlags(runningAppProcessInfo);

        // -1 is the failure value from ProcessFlagsReader and counts as not in the foreground.
        if (flags == -1) {
            return false;
        } else {
            // On API 16 and below the has-activities bit is not required, and the persistent bit
            // always excludes a process. Example on a newer release: flags 4 pass, flags 6 fail
            // because bit 2 is set, and flags 0 fail for lack of bit 4.
            return (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN || hasFlag(flags, FLAG_HAS_ACTIVITIES)) &&
                    !hasFlag(flags, FLAG_PERSISTENT);
        }
    }

    /**
     * True only when every bit of targetFlag is set in flags.
     */
    private boolean hasFlag(int flags, int targetFlag) {
        return (flags & targetFlag) == targetFlag;
    }
}
