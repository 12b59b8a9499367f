/*
 * Catches touches the way OverlayView does, and also paints chosen views over itself so they
 * appear above its own content. draw() paints the overlay first, then each over-draw view at its
 * screen position shifted up by actionBarHeight. On a lifted finger, the first override view under
 * the touch is clicked; otherwise the outside-click view is. The overlay then fades out over 400
 * ms, and touches are ignored while that fade runs.
 */
package com.velvitra.stash.widgets;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import android.animation.AnimatorListenerAdapter;

public class OverlayViewWithDraw extends View implements View.OnClickListener, View.OnTouchListener {

    /**
     * Null until setOverrideViews is called. While it is null, onTouch clicks the outside-click
     * view on every event.
     */
    private View[] overrideViews;
    private View[] overDrawViews;
    private View outsideClickView;
    /**
     * Vertical offset in pixels, subtracted from each over-draw view's screen y before it is
     * painted.
     */
    private float actionBarHeight;
    private Rect visibleRect = new Rect();
    private boolean animating = false;
    private ObjectAnimator alphaAnimator;

    public OverlayViewWithDraw(Context context) {
        super(context);
        setupListeners();
    }

    public OverlayViewWithDraw(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupListeners();
    }

    public OverlayViewWithDraw(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupListeners();
    }

    private void setupListeners() {
        setOnClickListener(this);
        setOnTouchListener(this);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // Screen coordinates are used as canvas offsets, so the copies line up with the real views
        // when the overlay's top-left sits at (0, actionBarHeight) on screen. For example, a view
        // at (40, 300) with actionBarHeight 56 is drawn at (40, 244). Each view's translations are
        // undone so the next one starts from the overlay origin.
        if (overDrawViews != null) {
            int[] location = new int[2];
            for (View view : overDrawViews) {
                view.getLocationOnScreen(location);
                canvas.translate(location[0], location[1]);
                canvas.translate(0, -actionBarHeight);
                view.draw(canvas);
                canvas.translate(0, actionBarHeight);
                canvas.translate(-location[0], -location[1]);
            }
        }
    }

    public void setOverrideViews(View... overrideViews) {
        this.overrideViews = overrideViews;
    }

    public void setOverDrawViews(View... overDrawViews) {
        this.overDrawViews = overDrawViews;
    }

    public void setActionBarView(final View actionBarView) {
        // Takes half the measured height, divided as integers before becoming a float, so 113
        // becomes 56.0. Before the view has been measured this gives 0.
        this.actionBarHeight = actionBarView.getMeasuredHeight() / 2;
    }

    public void setActionBarView(float actionBarHeight) {
        this.actionBarHeight = actionBarHeight;
    }

    public void setViewToClickWhenTouchOutside(View view) {
        this.outsideClickView = view;
    }

    @Override
    public void onClick(View view) {
    }


    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Runs for every event, down and move included, and leaves the overlay shown.
        if (overrideViews == null) {
            if (outsideClickView != null) {
                outsideClickView.performClick();
            }
            return true;
        }
        if (animating)
            return true;
        // The bounds from getGlobalVisibleRect and the raw touch point are both in screen
        // coordinates.
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            for (View overrideView : overrideViews) {
                overrideView.getGlobalVisibleRect(visibleRect);
                if (visibleRect.contains((int) motionEvent.getRawX(), (int) motionEvent.getRawY())) {
                    overrideView.performClick();
                    hide();
                    return true;
                }
            }
            if (outsideClickView != null) {
                outsideClickView.performClick();
            }
            hide();
        }
        return true;
    }

    /**
     * The fade always starts at full opacity. Its end handler clears animating and sets GONE, and
     * it also runs when another fade cancels this one.
     */
    public void hide() {
        animating = true;
        animateAlpha(1.0f, 0.0f, 400, new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                invalidate();
            }
        }, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                try {
                    animating = false;
                    setVisibility(View.GONE);
                } catch (Exception ignore) {

                }
            }
        });
    }

    /**
     * Only one alpha animator runs at a time. A running one is cancelled, which fires its end
     * listener, before the new one starts.
     */
    private void animateAlpha(float from, float to, int duration, ValueAnimator.AnimatorUpdateListener updateListener, Animator.AnimatorListener listener) {
        if (alphaAnimator != null && alphaAnimator.isRunning()) {
            alphaAnimator.cancel();
            alphaAnimator = null;
        }
        alphaAnimator = ObjectAnimator.ofFloat(this, "alpha", from, to);
        if (listener != null) {
            alphaAnimator.addListener(listener);
        }
        if (updateListener != null) {
            alphaAnimator.addUpdateListener(updateListener);
        }
        alphaAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        alphaAnimator.setDuration(duration);
        alphaAnimator.start();
    }

}
