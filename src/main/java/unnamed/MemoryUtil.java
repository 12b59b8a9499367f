/*
 * Reads the device's total memory from ActivityManager and reports it in bytes or whole mebibytes.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.Context;

public class MemoryUtil {

    private static final String TAG = "fqc";

    private static ActivityManager.MemoryInfo getMemoryInfo2(Context context) {
        // A fresh MemoryInfo is filled on every call, so each result reflects the current
        // ActivityManager reading.
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);

        return mi;
    }

    public static long getTotalMemory(Context context) {
        return getMemoryInfo2(context).totalMem;
    }

    public static long getTotalMemoryMb(Context context) {
        // Integer division drops the remainder, so 3,221,225,472 bytes gives 3072 and
        // 3,221,225,471 gives 3071.
        return getTotalMemory(context) / (1024L * 1024);
    }

    @Deprecated
    public static int getTotalMemoryMbInt(Context context) {
        // The narrowing cast keeps only the low 32 bits of the long value.
        return (int) getTotalMemoryMb(context);
    }
}
