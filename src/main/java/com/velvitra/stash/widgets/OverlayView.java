/*
 * Covers the screen to catch every touch, and fades itself in and out. On a touch whose action
 * code is 1, the raw screen point is tested against the visible bounds of each override view in
 * order. The first view hit is clicked; if none is hit, the outside-click view is clicked. Either
 * way the overlay then fades out. show() fades in over 250 ms and hide() fades out over 400 ms,
 * both through animateAlpha, and touches during a fade-out do nothing.
 */
package com.velvitra.stash.widgets;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import android.animation.AnimatorListenerAdapter;

public class OverlayView extends View implements View.OnClickListener, View.OnTouchListener {
    /**
     * Views that are clicked when a touch ends inside their visible area. setOverrideViews
     * replaces the list with a new ArrayList, and addOverrideView appends to it.
     */
    private ArrayList<View> overrideViews = new ArrayList();
    /**
     * Reused by every hit test in onTouch.
     */
    private Rect visibleRect = new Rect();
    /**
     * Set by hide() and cleared when its fade ends. While it is set, onTouch ignores every event.
     */
    private boolean animating = false;
    /**
     * The most recent fade. animateAlpha cancels it if it is still running before starting
     * another.
     */
    private ObjectAnimator alphaAnimator;
    private View outsideClickView;

    public OverlayView(Context context) {
        super(context);
        this.setupListeners();
    }

    public OverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setupListeners();
    }

    public OverlayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.setupListeners();
    }

    private void setupListeners() {
        this.setOnClickListener(this);
        this.setOnTouchListener(this);
    }

    public void setOverrideViews(View... views) {
        this.overrideViews = new ArrayList(Arrays.asList(views));
    }

    public void addOverrideView(View view) {
        this.overrideViews.add(view);
    }

    public void setViewToClickWhenTouchOutside(View view) {
        this.outsideClickView = view;
    }

    /**
     * Returns true for every event, so the overlay consumes all touches and views below it get
     * none. Only an event with action code 1 does any work.
     */
    public boolean onTouch(View v, MotionEvent event) {
        if (this.overrideViews == null) {
            if (this.outsideClickView != null) {
                this.outsideClickView.performClick();
            }

            return true;
        } else if (this.animating) {
            return true;
        } else {
            if (event.getAction() == 1) {
                Iterator<View> iterator = this.overrideViews.iterator();

                while (iterator.hasNext()) {
                    View view = iterator.next();
                    // getGlobalVisibleRect fills the rect in screen coordinates, the same space as
                    // getRawX and getRawY, so the overlay's own position does not affect the test.
                    view.getGlobalVisibleRect(this.visibleRect);
                    if (this.visibleRect.contains((int) event.getRawX(), (int) event.getRawY())) {
                        view.performClick();
                        this.hide();
                        return true;
                    }
                }

                if (this.outsideClickView != null) {
                    this.outsideClickView.performClick();
                }

                this.hide();
            }

            return true;
        }
    }

    public void hide() {
        this.animating = true;
        OverlayView overlay = this;
        // The fade always starts at full opacity, so hiding partway through a fade-in first jumps
        // to alpha 1.
        this.animateAlpha(1.0F, 0.0F, 400, (animator) -> {
            overlay.onHideUpdate(animator);
        }, new AnimatorListenerAdapter() {

            // Animators also report an end when cancelled, so a show() that cancels this fade
            // still runs this handler. It sets GONE before show's start handler makes the view
            // visible again.
            public void onAnimationEnd(Animator animation) {
                try {
                    OverlayView.this.animating = false;
                    OverlayView.this.setVisibility(View.GONE);
                } catch (Exception e) {

                }
            }
        });
    }

    private void onHideUpdate(ValueAnimator animation) {
        this.invalidate();
    }

    /**
     * A new animator on the view's alpha property is built on each call. It runs from the given
     * start value, not the current alpha, with an accelerate-decelerate curve.
     */
    private void animateAlpha(float from, float to, int duration, ValueAnimator.AnimatorUpdateListener updateListener, Animator.AnimatorListener listener) {
        if (this.alphaAnimator != null && this.alphaAnimator.isRunning()) {
            this.alphaAnimator.cancel();
            this.alphaAnimator = null;
        }

        this.alphaAnimator = ObjectAnimator.ofFloat(this, "alpha", new float[]{from, to});
        if (listener != null) {
            this.alphaAnimator.addListener(listener);
        }

        if (updateListener != null) {
            this.alphaAnimator.addUpdateListener(updateListener);
        }

        this.alphaAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        this.alphaAnimator.setDuration((long) duration);
        this.alphaAnimator.start();
    }

    private void onShowUpdate(ValueAnimator animation) {
        this.invalidate();
    }

    /**
     * Visibility is switched on when the animation starts, so the view appears at alpha 0 and
     * brightens. show() never sets animating, so touches during the fade-in are handled.
     */
    public void show() {
        OverlayView overlay = this;
        this.animateAlpha(0.0F, 1.0F, 250, animator -> {
            overlay.onShowUpdate(animator);
        }, new AnimatorListenerAdapter() {

            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                OverlayView.this.setVisibility(View.VISIBLE);
            }

            private boolean cancelled = false;

            public void onAnimationCancel(Animator animation) {
                this.cancelled = true;
            }

            public void onAnimationEnd(Animator animation) {
                // This clears animating in case show() cancelled a hide that was still running.
                // A fade-in cancelled by hide() leaves the flag as hide() set it.
                if (!this.cancelled) {
                    OverlayView.this.animating = false;
                }
            }
        });
    }

    public void onClick(View view) {
    }
}
