/*
 * Draws a circular progress ring: a full circle outline in one paint, with an arc over it that
 * starts at the top and sweeps progress percent of maxAngle. Set the stroke, colours and radius
 * through the chained setters, then call setCenter with the view size, then call draw from the
 * view's drawing pass. animateProgress moves progress with a ValueAnimator. While one animation
 * runs, it keeps one later target in waiting and starts it when the current animation ends.
 */
package unnamed;

import android.animation.AnimatorListenerAdapter;
import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.animation.AccelerateDecelerateInterpolator;

public class CircleProgressDrawer {

    private Paint circlePaint;
    private Paint arcPaint;
    private float centerX;
    private float centerY;
    private float radius;
    /**
     * setProgress keeps this clamped to 1..100, and it is the start value of the next animation.
     */
    private float progress = 0;
    private float sweepAngle;
    private RectF rectf;

    private final Object lock = new Object();
    private ValueAnimator animator;
    /**
     * -1 means nothing is waiting; otherwise this is the newest target requested while an
     * animation ran, with its duration in pendingDuration, both guarded by lock.
     */
    private float pendingProgress = -1f;
    private long pendingDuration;

    /**
     * Degrees covered at 100 percent; the default of 360 makes 100 a full ring.
     */
    private int maxAngle = 360;

    public CircleProgressDrawer() {
        rectf = new RectF();
        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setStyle(Paint.Style.STROKE);
        // Copying circlePaint gives the arc the same anti-aliased stroke style; colour and width
        // are set separately later.
        arcPaint = new Paint(circlePaint);
        arcPaint.setAntiAlias(true);
    }

    public CircleProgressDrawer setStrokeWidth(int width) {
        circlePaint.setStrokeWidth(width);
        arcPaint.setStrokeWidth(width);
        return this;
    }

    public CircleProgressDrawer setCircleColor(int color) {
        circlePaint.setColor(color);
        return this;
    }

    public CircleProgressDrawer setArcColor(int color) {
        arcPaint.setColor(color);
        return this;
    }

    public CircleProgressDrawer setRadius(int radius) {
        this.radius = radius;
        return this;
    }

    /**
     * Reads the current radius, so setRadius must come first; e.g. a 200x200 view with radius 80
     * gives center 100,100 and arc bounds 20,20 to 180,180.
     */
    public CircleProgressDrawer setCenter(int width, int height) {
        this.centerX = width / 2f;
        this.centerY = height / 2f;
        float left = centerX - radius;
        float top = centerY - radius;
        this.rectf = new RectF(left, top, left + radius * 2, top + radius * 2);
        return this;
    }

    public void draw(Canvas canvas) {
        canvas.drawCircle(centerX, centerY, radius, circlePaint);
        // -90 degrees is the top of the circle, and a positive sweep runs clockwise from there.
        canvas.drawArc(rectf, -90, sweepAngle, false, arcPaint);
    }

    /**
     * Values below 1 become 1 and values above 100 become 100; e.g. 50 with maxAngle 360 gives a
     * 180 degree sweep, and 0 still draws a 3.6 degree arc.
     */
    public void setProgress(float progress) {
        if (progress < 1) {
            progress = 1;
        } else if (progress > 100) {
            progress = 100;
        }
        this.progress = progress;
        sweepAngle = maxAngle * progress / 100f;
    }

    public void animateProgress(float newProgress, long duration,
                                final ValueAnimator.AnimatorUpdateListener updateListener) {
        // While an animation runs, only the newest request is kept; a second request overwrites
        // the first waiting target.
        if (animator != null && (animator.isRunning() || animator.isStarted())) {
            synchronized (lock) {
                pendingProgress = newProgress;
                pendingDuration = duration;
            }
        } else {
            animator = ValueAnimator.ofFloat(progress, newProgress);
            animator.setDuration(duration);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    synchronized (lock) {
                        CircleProgressDrawer.this.animator.cancel();
                        CircleProgressDrawer.this.animator = null;
                        if (pendingProgress != -1f) {
                            // Starts the waiting target from the current progress, then clears the
                            // fields so the same target is not replayed when that new animation
                            // ends.
                            animateProgress(pendingProgress, pendingDuration, updateListener);
                            pendingProgress = -1f;
                            pendingDuration = 0;
                        }
                    }
                }
                @Override
                public void onAnimationCancel(Animator animator) {
                    synchronized (lock) {
                        CircleProgressDrawer.this.animator.cancel();
                        CircleProgressDrawer.this.animator = null;
                        // A cancelled animation throws away any waiting target instead of running
                        // it.
                        pendingProgress = -1f;
                        pendingDuration = 0;
                    }
                }
            });
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Each frame goes through setProgress, so the sweep follows the clamp and
                    // maxAngle before the caller's listener sees the same frame.
                    setProgress((Float) animation.getAnimatedValue());
                    if (updateListener != null) {
                        updateListener.onAnimationUpdate(animation);
                    }
                }
            });
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.start();
        }
    }

    public void setMaxAngle(int maxAngle) {
        this.maxAngle = maxAngle;
    }
}
