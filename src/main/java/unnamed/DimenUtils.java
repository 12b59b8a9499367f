package unnamed;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Build;
import android.os.IBinder;
import android.text.Html;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.inputmethod.InputMethodManager;

/**
 * Sizes in dp, the soft keyboard, HTML text and small value animations. The callers reach the same
 * helpers under several names: the statics here, and the instance {@link #converter} (also
 * {@link #dpConverter}, {@link #Companion}).
 */
public class DimenUtils {

    /**
     * All three names refer to this one instance. Behaviour is the same whichever name a caller
     * uses.
     */
    public static final DpConverter converter = new DpConverter();
    public static final DpConverter dpConverter = converter;
    public static final DpConverter Companion = converter;

    public static int dpToPx(Context context, float dp) {
        return converter.dpToPx(context, dp);
    }

    public static int toPx(Context context, float dp) {
        return converter.dpToPx(context, dp);
    }

    public static void hideKeyboard(Context context, IBinder windowToken) {
        converter.hideKeyboard(context, windowToken);
    }

    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String html) {
        if (Build.VERSION.SDK_INT >= 24) {
            // FROM_HTML_MODE_LEGACY matches the spacing of the single-argument call below, so both
            // API paths render alike.
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        }
        return Html.fromHtml(html);
    }

    public static Spanned formatText(String html) {
        return fromHtml(html);
    }

    /** Animates an integer (a margin) from one value to another. */
    public static void animateMargin(int from, int to, long duration, final AnimationListener listener) {
        // Runs on the calling thread's Looper. The listener gets each intermediate int, then
        // onEnd, which also fires after a cancel.
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(duration);
        // ofInt produces Integer values, so this cast picks onUpdate(int) and never the float
        // overload.
        animator.addUpdateListener(animation -> listener.onUpdate((int) animation.getAnimatedValue()));
        animator.addListener(new android.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                listener.onEnd();
            }
        });
        animator.start();
    }

    /**
     * Every method has a default, so callers override only what they use. animateMargin calls
     * onUpdate(int) and onEnd. DpConverter.animate calls only onUpdate(float).
     */
    public interface AnimationListener {
        default void onUpdate(int size) {
        }

        default void onUpdate(float value) {
        }

        default void onEnd() {
        }
    }

    public interface ColorTransitionListener {
        void onColorUpdate(int color);

        static void animateColor(int startColor, int endColor, long duration, final ColorTransitionListener listener) {
            // ArgbEvaluator blends each channel of the packed ARGB ints, including alpha. No end
            // callback is sent.
            ValueAnimator animator = ValueAnimator.ofObject(new ArgbEvaluator(), startColor, endColor);
            animator.setDuration(duration);
            animator.addUpdateListener(animation -> listener.onColorUpdate((int) animation.getAnimatedValue()));
            animator.start();
        }
    }

    public static class DpConverter {

        public int dpToPx(Context context, float dp) {
            // Rounds to the nearest pixel. 10 dp at density 1.5 gives 15 px, and 1 dp at density
            // 0.75 gives 1 px.
            return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
        }

        public int toPx(Context context, float dp) {
            return dpToPx(context, dp);
        }

        public int toPixels(Context context, float dp) {
            return dpToPx(context, dp);
        }

        public void hideKeyboard(Context context, IBinder windowToken) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                // A flag of 0 hides the keyboard whether it was shown implicitly or forced. A
                // missing service does nothing.
                imm.hideSoftInputFromWindow(windowToken, 0);
            }
        }

        public void showKeyboard(Context context) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                // This toggles, so a keyboard that is already showing gets hidden. SHOW_FORCED
                // keeps it up until it is hidden explicitly.
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }
        }

        /** Animates a float from one value to another. */
        public void animate(float from, float to, long duration, final AnimationListener listener) {
            // Unlike animateMargin, this sends no end callback.
            ValueAnimator animator = ValueAnimator.ofFloat(from, to);
            animator.setDuration(duration);
            animator.addUpdateListener(animation -> listener.onUpdate((float) animation.getAnimatedValue()));
            animator.start();
        }
    }
}
