/*
 * Builds and shows an indefinite snackbar about the free cloud limit, replacing the snackbar's own
 * views with an inflated custom layout raised above the navigation bar. Showing the snackbar and
 * clicking either button are reported through BiReporter. Dismiss only closes the snackbar, while
 * upgrade closes it and opens the upgrade screen through PremiumManager.
 */
package unnamed;

import android.graphics.Color;
import android.support.design.widget.Snackbar;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.velvitra.stash.BaseActivity;
import com.velvitra.stash.analytics.bi.BiEvent;
import com.velvitra.stash.launch.LaunchSource;
import com.velvitra.stash.premium.data.PremiumManager;
import com.velvitra.stash.widgets.TextViewRoboto;

public class FreeLimitSnackbar {


    /**
     * Shows an indefinite snackbar telling that the free cloud limit was reached,
     * with options to dismiss it or to upgrade.
     *
     * @param activity         the BaseActivity instance
     * @param uploadCoordinator the view to display the snackbar.
     */
    public static void showFreeLimitSnackbar(BaseActivity activity, View uploadCoordinator) {
        View snackbarContent = LayoutInflater.from(activity).inflate(R.layout.view_cloud_free_limit_tutorial, null, false);
        // The text is empty because the built-in message view is hidden below. LENGTH_INDEFINITE
        // keeps the snackbar up until a button dismisses it.
        Snackbar snackbar = Snackbar.make(uploadCoordinator, "", Snackbar.LENGTH_INDEFINITE);
        Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();
        // Hides the snackbar's default text and action views, so only the added custom layout is
        // visible.
        for (int i = 0; i < snackbarLayout.getChildCount(); i++) {
            View child = snackbarLayout.getChildAt(i);
            child.setVisibility(View.GONE);
        }

        // Fully transparent, so only the custom layout's own look shows.
        snackbarLayout.setBackgroundColor(Color.argb(0, 0, 0, 0));
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Keeps the content clear of the navigation bar, e.g. a 126 px bar gives 126 plus the
        // pixel value that dpToPx returns for 16.
        layoutParams.bottomMargin = getNavigationBarHeight(activity) + DimenUtils.dpToPx(activity, 16.0F);
        snackbarLayout.addView(snackbarContent, layoutParams);
        TextViewRoboto message = snackbarContent.findViewById(R.id.animation_tooltip_textview);
        message.setText(DimenUtils.formatText(activity.getResources().getString(R.string.cloud_free_limit_snackbar_message)));
        BiReporter.track(BiEvent.VELVITRA_CLOUD_BACKUP__DIALOG_FREE_LIMIT_REACHED_ON_SHOW);
        snackbarContent.findViewById(R.id.snackbar_upsell_dismiss).setOnClickListener(v -> onDismissClicked(snackbar, v));
        snackbarContent.findViewById(R.id.snackbar_upsell_convert).setOnClickListener(v -> onUpgradeClicked(snackbar, activity, v));
        snackbar.show();
    }

    private static void onDismissClicked(Snackbar snackbar, View v) {
        BiReporter.track(BiEvent.VELVITRA_CLOUD_BACKUP__DIALOG_FREE_LIMIT_REACHED_ON_CLICK_DISMISS);
        snackbar.dismiss();
    }

    private static void onUpgradeClicked(Snackbar snackbar, BaseActivity activity, View v) {
        snackbar.dismiss();
        BiReporter.track(BiEvent.VELVITRA_CLOUD_BACKUP__DIALOG_FREE_LIMIT_REACHED_ON_CLICK_UPGRADE);
        PremiumManager.openUpgrade(activity, LaunchSource.CLOUD_FREE_LIMIT);
    }

    /**
     * Get the height of navigation bar in pixels
     *
     * @param activity the BaseActivity instance
     * @return Height of navigation bar in pixels
     */
    private static int getNavigationBarHeight(BaseActivity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The usable height must be read here, before getRealMetrics reuses the same metrics
        // object and overwrites it.
        int usableHeight = metrics.heightPixels;
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        int realHeight = metrics.heightPixels;
        // Real minus usable height, e.g. 1920 and 1794 give 126. When the two are equal, as with
        // no bottom bar, the result is 0 and adds nothing to the margin.
        if (realHeight > usableHeight)
            return realHeight - usableHeight;
        else
            return 0;
    }
}
