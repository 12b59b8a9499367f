/*
 * Adds and removes views without clashing with an existing parent: addViewSafely first detaches
 * the view from any ViewGroup parent, then adds it to rootView with or without layout params.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

public final class ViewUtils {

    public static void addViewSafely(final ViewGroup rootView, View view,
                                     ViewGroup.LayoutParams layoutParams) {
        removeViewSafely(view, null);
        if (layoutParams != null) {
            rootView.addView(view, layoutParams);
        } else {
            rootView.addView(view);
        }
    }

    public static void removeViewSafely(View view, WindowManager windowManager) {
        if (view.getParent() == null) {
            return;
        }
        // A view attached straight to a window has a non-ViewGroup parent and is removed through
        // windowManager; with none given, it stays attached.
        if (view.getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) view.getParent();
            parent.removeView(view);
        } else if (windowManager != null) {
            windowManager.removeView(view);
        }
    }

}
