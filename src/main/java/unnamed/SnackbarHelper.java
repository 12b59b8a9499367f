/*
 * Shows an indefinite error snackbar for a cloud provider, with Retry and Dismiss buttons, by
 * replacing the Snackbar's own content with a custom layout. The default child views are hidden
 * and the background made transparent. The custom view is then added with a bottom margin equal to
 * the navigation bar height plus 16dp. Each button dismisses the snackbar before notifying the
 * listener.
 */
package unnamed;

import android.graphics.Color;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.velvitra.stash.cloud.utils.ProviderType;
import com.velvitra.stash.widgets.TextViewRoboto;

public class SnackbarHelper {
  public static void show(AppCompatActivity activity, View container,
      ProviderType providerType, final ActionListener listener) {
    //Add custom snackbar layout
    LayoutInflater mInflater = LayoutInflater.from(activity);
    View customSnackView = mInflater.inflate(R.layout.custom_cloud_snack_bar, null, false);
    // Indefinite length keeps it on screen until a button dismisses it. The empty text never shows
    // because the default children are hidden below.
    final Snackbar snackbar = Snackbar.make(container, "", Snackbar.LENGTH_INDEFINITE);

    Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();
    for (int i = 0; i < layout.getChildCount(); ++i) {
      View v = layout.getChildAt(i);
      v.setVisibility(View.GONE);
    }

    layout.setBackgroundColor(Color.argb(0, 0, 0, 0));

    // Keep the snackbar above the navigation bar
    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
        FrameLayout.LayoutParams.MATCH_PARENT,
        FrameLayout.LayoutParams.WRAP_CONTENT);

    // Example: a real height of 1920 px and a usable height of 1794 px give 126 px, plus 16dp
    // converted to pixels.
    int height = SnackbarHelper.getNavigationBarHeight(activity) + DimenUtils.dpToPx(activity, 16F);
    params.bottomMargin = height;

    layout.addView(customSnackView, params);

    TextViewRoboto mSnackMessageText = customSnackView.findViewById(R.id.snack_message_text);
    // The provider title is inserted into the string resource, and the result is parsed as HTML.
    mSnackMessageText.setText(
        DimenUtils.fromHtml(activity.getResources().getString(R.string.error_snack_message, providerType.getTitle())));

    customSnackView.findViewById(R.id.snack_confirm_btn).setOnClickListener(v -> {
      onRetryClicked(snackbar, listener, v);
    });
    customSnackView.findViewById(R.id.snack_dismiss_btn).setOnClickListener(v -> {
      onDismissClicked(snackbar, listener, v);
    });

    snackbar.show();
  }

  private static void onRetryClicked(Snackbar snackbar, ActionListener actionListener,
      View view) {
    snackbar.dismiss();
    actionListener.onRetry();
  }

  private static void onDismissClicked(Snackbar snackbar, ActionListener actionListener,
      View view) {
    snackbar.dismiss();
    actionListener.onDismiss();
  }

  /**
   * Returns the real display height minus the height available to the app, or 0 when the two
   * match.
   */
  private static int getNavigationBarHeight(AppCompatActivity context) {
    DisplayMetrics metrics = new DisplayMetrics();
    context.getWindowManager().getDefaultDisplay().getMetrics(metrics);
    int usableHeight = metrics.heightPixels;
    context.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
    int realHeight = metrics.heightPixels;
    if (realHeight > usableHeight)
      return realHeight - usableHeight;
    else
      return 0;
  }

  public interface ActionListener {
    void onDismiss();

    void onRetry();
  }
}
