package unnamed;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen measures: the display height of an activity, dp to pixels and the display density.
 */
public final class ScreenUtils {

    private ScreenUtils() {
    }

    /**
     * Height in pixels that the default display of the activity's window manager reports.
     */
    public static int getScreenHeight(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.heightPixels;
    }

    public static int dpToPx(Context context, float dp) {
        return DimenUtils.dpToPx(context, dp);
    }

    /**
     * Pixels per dp. For example, at 2.0, 16 dp is 32 px.
     */
    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }
}
