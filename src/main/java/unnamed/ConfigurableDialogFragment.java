/*
 * DialogFragment base whose chained setters record look and behaviour options. onCreateDialog
 * reads these options when it builds the dialog, so they must be set before the dialog is shown.
 * It picks the theme, drops the title bar, and applies cancelability, background, transparency and
 * gravity. It can also post a slide-in animation once the window is laid out. onDismiss tells an
 * optional listener the result passed to dismissWithResult; any other dismissal reports true.
 */
package unnamed;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatDialog;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.velvitra.stash.R;

public class ConfigurableDialogFragment extends DialogFragment {

    public interface OnDismissListener {
        void onDismissed(boolean result);
    }

    protected Context context;

    /**
     * A value of 1 slides the content up from below when the dialog opens; 0 means no animation.
     */
    private int animationType = 0;

    private boolean fullScreen = false;

    /**
     * Passed to Window.setGravity; 0 is Gravity.NO_GRAVITY.
     */
    private int gravity = 0;

    private boolean showTitle = false;

    private boolean cancelable = true;

    private int backgroundResId = 0;

    private boolean lightTheme;

    private OnDismissListener dismissListener;

    /**
     * Defaults to true, so back presses, outside touches and plain dismiss calls all report true
     * to the listener.
     */
    private boolean dismissResult = true;

    public ConfigurableDialogFragment setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
        return this;
    }

    public ConfigurableDialogFragment setLightTheme(boolean lightTheme) {
        this.lightTheme = lightTheme;
        return this;
    }

    public ConfigurableDialogFragment setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public ConfigurableDialogFragment setDialogCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    /**
     * dismissAllowingStateLoss lets this run even after the host has saved its state, where
     * dismiss would throw.
     */
    protected void dismissWithResult(boolean result) {
        this.dismissResult = result;
        dismissAllowingStateLoss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismissed(dismissResult);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog;
        // fullScreen takes precedence over lightTheme; with neither, the stock DialogFragment
        // dialog is used.
        if (fullScreen) {
            dialog = new AppCompatDialog(getActivity(), R.style.DialogFragmentFullScreen);
        } else if (lightTheme) {
            dialog = new AppCompatDialog(getActivity(), R.style.Stash_ThemeOverlay_Light);
        } else {
            dialog = super.onCreateDialog(savedInstanceState);
        }
        // This disable the default titlebar
        if (!showTitle) {
            // requestFeature must run before the window gets content, which is why it happens here
            // while the dialog is still being built.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        if (fullScreen) {
            // Clears the decor padding so a full-screen dialog reaches the screen edges.
            dialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);
        }

        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);

        if (this.backgroundResId != 0) {
            dialog.getWindow().setBackgroundDrawableResource(backgroundResId);
        }

        // This instructs the dialog to use transparent background.
        dialog.getWindow().getDecorView().setBackgroundColor(Color.argb(0, 0, 0, 0));
        dialog.getWindow().setGravity(gravity);

        if (animationType != 0) {
            // Run the entrance animation once the decor view is laid out
            dialog.getWindow().getDecorView().post(this::openUpgrade);
        }

        return dialog;
    }

    /**
     * Runs posted on the decor view, after layout, so getView has a measured height; with
     * animationType 1, the view starts that far below its place and moves up to 0 over 400 ms.
     */
    private void openUpgrade() {
        ObjectAnimator animation = null;

        if (animationType == 1) {
            animation = ObjectAnimator.ofFloat(
                    getView(),
                    "translationY",
                    getView().getMeasuredHeight(),
                    0);
        }

        if (animation != null) {
            animation.setDuration(400);
            animation.setInterpolator(new AccelerateDecelerateInterpolator());
            animation.start();
        }
    }

    public void setDismissListener(OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }
}
