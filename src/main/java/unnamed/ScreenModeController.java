/*
 * Drives a Toolbar and, when its context is an Activity, the status bar through ScreenMode values.
 * It animates both colours from the current mode to a new one and swaps the navigation icon. The
 * constructor applies the screen's default mode, and setMode applies a change and then notifies
 * the listener. Colour updates from DimenUtils.ColorTransitionListener reach the private setters
 * through the static apply methods.
 */
package unnamed;

import kotlin.jvm.internal.DefaultConstructorMarker;

import kotlin.jvm.internal.Intrinsics;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.Toolbar;
import android.view.Window;

import com.velvitra.stash.util.ScreenMode;
import com.velvitra.stash.util.ToolbarScreen;

public final class ScreenModeController {

  private final Toolbar toolbar;
  private final ScreenModeController.OnModeChangeListener listener;
  private final Context context;
  /**
   * The animations read this as the start colour, so it must still hold the old mode while
   * applyMode runs.
   */
  private ScreenMode currentMode;
  public static final ScreenModeController.Companion Companion = new ScreenModeController.Companion((DefaultConstructorMarker) null);

  public final ScreenMode getMode() {
    return currentMode;
  }

  public final void setMode(ScreenMode newMode) {
    Intrinsics.checkParameterIsNotNull(newMode, "newMode");
    // Reselecting the current mode does nothing and does not notify the listener.
    if (currentMode == newMode) {
      return;
    }

    // The order matters: applying before the assignment lets the animations start from the old
    // mode's colours, and the listener hears of the change only afterwards.
    applyMode(newMode);
    currentMode = newMode;
    listener.onModeChanged(newMode);
  }

  private final void applyMode(ScreenMode mode) {
    animateToolbarColor(mode);
    animateStatusBarColor(mode);
    setNavIcon(mode.getNavIcon());
  }

  private final void setToolbarColor(int color) {
    toolbar.setBackgroundColor(color);
  }

  private final void setStatusBarColor(int color) {
    // With a non-Activity context there is no window, so the status bar colour is left unchanged.
    if (context instanceof Activity) {
      Window window = ((Activity) context).getWindow();
      window.addFlags(Integer.MIN_VALUE);
      Intrinsics.checkExpressionValueIsNotNull((Object) window, "window");
      window.setStatusBarColor(color);
    }
  }

  private final void setNavIcon(@DrawableRes Integer icon) {
    Drawable navIcon;
    if (icon != null) {
      navIcon = AppCompatResources.getDrawable(context, icon);
    } else {
      navIcon = null;
    }
    toolbar.setNavigationIcon(navIcon);
    // The icon is the modes' close: described so, or not at all when there is none.
    toolbar.setNavigationContentDescription(navIcon != null ? context.getString(R.string.close) : null);
  }

  private final void animateToolbarColor(ScreenMode mode) {
    // Both colours are resource ids resolved through the toolbar's context, and the duration
    // argument is 400.
    int startColor = resolveColor(currentMode.getToolbarColor());
    int endColor = resolveColor(mode.getToolbarColor());
    DimenUtils.ColorTransitionListener.animateColor(startColor, endColor, 400L, new DimenUtils.ColorTransitionListener() {
      @Override
      public void onColorUpdate(int color) {
        ScreenModeController.applyToolbarColor(ScreenModeController.this, color);
      }
    });
  }

  private final void animateStatusBarColor(ScreenMode mode) {
    int startColor = resolveColor(currentMode.getStatusBarColor());
    int endColor = resolveColor(mode.getStatusBarColor());
    DimenUtils.ColorTransitionListener.animateColor(startColor, endColor, 400L, new DimenUtils.ColorTransitionListener() {
      @Override
      public void onColorUpdate(int color) {
        ScreenModeController.applyStatusBarColor(ScreenModeController.this, color);
      }
    });
  }

  @ColorInt
  private final int resolveColor(@ColorRes int colorRes) {
    return ContextCompat.getColor(context, colorRes);
  }

  /**
   * Public static bridge through which the anonymous colour listeners reach the private setter.
   */
  public static final void applyToolbarColor(ScreenModeController controller, @ColorInt int color) {
    controller.setToolbarColor(color);
  }

  public static final void applyStatusBarColor(ScreenModeController controller, @ColorInt int color) {
    controller.setStatusBarColor(color);
  }

  public ScreenModeController(Toolbar toolbar, ToolbarScreen screen, ScreenModeController.OnModeChangeListener listener) {
    Intrinsics.checkParameterIsNotNull(toolbar, "toolbar");
    Intrinsics.checkParameterIsNotNull(screen, "screen");
    Intrinsics.checkParameterIsNotNull(listener, "listener");
    this.toolbar = toolbar;
    this.listener = listener;
    this.context = this.toolbar.getContext();
    // The default mode is applied at once while currentMode already equals it, so the first
    // animation runs between identical colours, and the listener is not called.
    this.currentMode = screen.getDefaultMode();
    this.applyMode(this.currentMode);
  }

  public interface OnModeChangeListener {

    void onModeChanged(ScreenMode mode);
  }

  public static final class Companion {

    private Companion() {
    }

    public Companion(DefaultConstructorMarker marker) {
      this();
    }
  }
}
