/*
 * Maps the screen's densityDpi onto one of the standard density bucket names by walking a sorted
 * threshold table.
 */
package unnamed;

import android.content.Context;
import android.util.DisplayMetrics;

public class DensityUtil {

    /**
     * Ascending thresholds; each entry lines up with the name at the same index in dpiNames.
     */
    private static final int[] dpiThresholds = {120, 160, 213, 240, 320, 480, 640};
    private static final String[] dpiNames =
            {"ldpi", "mdpi", "tvdpi", "hdpi", "xhdpi", "xxhdpi", "xxxhdpi"};

    public static String getDensityBucket(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int density = metrics.densityDpi;

        int index = 0;

        // Advances while the next threshold is reached. For example, 420 passes 160, 213, 240 and
        // 320 but not 480, so it stops at index 4, "xhdpi". Anything under 160 stays "ldpi", and
        // anything from 640 up ends at "xxxhdpi".
        while (index < dpiThresholds.length - 1 && density >= dpiThresholds[index + 1]) {
            index++;
        }

        return dpiNames[index];
    }
}
