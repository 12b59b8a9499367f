/*
 * Turns a RelativeLayout into a swipe surface: dragging moves its own scroll offset within set
 * bounds, reveals two action labels parked just beyond the left and right edges, and on release or
 * fling reports one of four outcomes to a StatusListener. Touches arrive through
 * onInterceptTouchEvent (when enabled) and onTouchEvent, which pick an axis once movement passes
 * the touch slop and then feed one shared GestureDetectorCompat whose onScroll moves the content
 * and whose onFling animates it. The flags horizontalActive, verticalActive, scrolling and
 * inTouchDispatch are shared between these paths and cleared on up or cancel. Scroll ranges come
 * from setActionEnabled's posted task, from setMaxScroll, or from onScroll's fallback to the full
 * width while a range is still 0.
 */
package com.velvitra.common.widgets;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import unnamed.DimenUtils;
import android.animation.AnimatorListenerAdapter;
import unnamed.GestureAdapter;
import unnamed.StatusListener;

/**
 * All three constructors end in init, which builds the detector and the two labels before any
 * content container can be set.
 */
public class ScrollableHorizontalView extends RelativeLayout {

    /**
     * Chooses which drag direction also fades this whole view once pulled past the label zone:
     * LEFT covers positive scrollX (content dragged left), RIGHT negative scrollX, BOTH either,
     * NONE neither.
     */
    public enum FADEOUT_SCROLL_TYPE {
        NONE, LEFT, RIGHT, BOTH
    }

    /**
     * Allowed vertical drag: UP keeps scrollY at 0 or above (finger moving up), DOWN keeps it at 0
     * or below, UP_DOWN allows both, NONE turns off vertical dragging and flinging.
     */
    public enum VERTICAL_SCROLL {
        NONE, UP, DOWN, UP_DOWN
    }

    private GestureAdapter gestureListener;
    private GestureDetectorCompat gestureDetector;
    private StatusListener statusListener;

    /**
     * Axes onScroll may move; both start active on ACTION_DOWN, are narrowed to one once the slop
     * is passed, and are cleared on up or cancel.
     */
    private boolean horizontalActive = false;
    private boolean verticalActive = false;

    /**
     * Down position rounded to the nearest pixel, used to measure drag distance from the start of
     * the gesture.
     */
    private int downX;
    private int downY;

    /**
     * Drag distance needed before an axis is chosen; at least 32 px even where the scaled system
     * slop is smaller.
     */
    private int touchSlop;

    private TextView leftText;
    private TextView rightText;

    /**
     * Extra gap between each label and the outside of the view edge; 0 leaves the labels flush
     * against the edges.
     */
    private int textMargin = 0;
    private int topMargin = 0;

    /**
     * Horizontal scroll bounds, symmetric around 0 (min is the negated max); onScroll treats a 0
     * in either as unset.
     */
    private int minScrollX = 0;
    private int maxScrollX = 0;

    /**
     * Vertical bounds, set to plus and minus the measured height by setActionEnabled's posted
     * task.
     */
    private int maxScrollY = 0;
    private int minScrollY = 0;

    /**
     * Id of the first pointer at ACTION_DOWN; moves are read from this pointer and ignored when it
     * is missing from the event.
     */
    private int pointerId;

    /**
     * Multiplier on drag distances: 1.0 with actions enabled, 0.2 without, so a disabled view
     * moves at a fifth of the finger speed.
     */
    private float scrollFactor = 1.0f;

    private boolean flingEnabled = true;
    private boolean actionEnabled = true;
    /**
     * When true, releasing past a threshold notifies nothing; only the end of a fling animation
     * can report.
     */
    private boolean actionOnlyOnFling = false;

    /**
     * True once an axis is locked for the current gesture, so later moves skip the slop check.
     */
    private boolean scrolling = false;

    private boolean interceptEnabled = false;

    private ViewGroup contentContainer;

    /**
     * Set while onInterceptTouchEvent feeds the detector, so onScroll moves nothing and onFling
     * only records flingPending for that call.
     */
    private boolean inTouchDispatch = false;
    private boolean flingPending = false;

    /**
     * When true, interception is skipped for touches landing on another ScrollableHorizontalView
     * inside this one.
     */
    private boolean nestedScrollable = false;

    /**
     * When set, vertical dragging needs the down point's y inside it; it is tested with x = 0, so
     * its horizontal span must include 0.
     */
    private Rect verticalScrollArea;
    private VERTICAL_SCROLL verticalScroll = VERTICAL_SCROLL.NONE;

    /**
     * Reused by isTouchInside so hit tests allocate no Rect.
     */
    private Rect tmpRect = new Rect();

    private FADEOUT_SCROLL_TYPE fadeOutType = FADEOUT_SCROLL_TYPE.LEFT;

    public ScrollableHorizontalView(Context context) {
        this(context, null);
    }

    public ScrollableHorizontalView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrollableHorizontalView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        touchSlop = Math.max(32, ViewConfiguration.get(getContext()).getScaledTouchSlop());

        gestureListener = new GestureAdapter() {

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

                // Events fed from onInterceptTouchEvent must not move content; this view scrolls
                // only once it handles the events itself.
                if (inTouchDispatch) return true;

                // A range of 0 means setActionEnabled's posted task ran before a width was known;
                // fall back to the full width, e.g. width 1080 gives -1080..1080.
                if (minScrollX == 0 || maxScrollX == 0) {
                    setMaxScroll(getMeasuredWidth());
                }

                // distanceX and distanceY are previous minus current position, so a finger moving
                // left gives positive distanceX, a positive scrollX, and reveals the right label.
                boolean horizontal = Math.abs(distanceX) > Math.abs(distanceY);

                // Only the axis chosen for this gesture moves; a step dominated by the other axis
                // is refused and returns false.
                if ((horizontal) && horizontalActive) {
                    distanceX = distanceX * scrollFactor;
                    scrollBy(deltaX((int) distanceX), 0);
                    updateActionTexts();
                } else if ((verticalScroll != VERTICAL_SCROLL.NONE) && (!horizontal) && verticalActive) {
                    distanceY = distanceY * scrollFactor;
                    scrollBy(0, deltaY((int) distanceY));
                } else {
                    return false;
                }

                if (statusListener != null) {
                    // Progress reports the horizontal offset even after a vertical step.
                    statusListener.onProgress(getScrollX());
                }

                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

                if (!flingEnabled) {
                    return false;
                }

                // A fling seen while intercepting is only flagged, so onInterceptTouchEvent can
                // claim the gesture.
                if (inTouchDispatch) {
                    flingPending = true;
                    return true;
                }

                // Vertically dominant flings are rejected when vertical dragging is off or the
                // fling points the disallowed way; positive velocityY is a downward fling.
                if (Math.abs(velocityY) > Math.abs(velocityX)) {

                    if (verticalScroll == VERTICAL_SCROLL.NONE) {
                        return false;
                    }

                    if (verticalScroll == VERTICAL_SCROLL.UP && velocityY > 0) {
                        return false;
                    }

                    if (verticalScroll == VERTICAL_SCROLL.DOWN && velocityY < 0) {
                        return false;
                    }

                }

                // Animates only when already displaced mostly horizontally and the offset plus the
                // friction-reduced velocity exceeds the width. Example: width 1080, range 540,
                // scrollX 300, velocityX -2000 gives roughly |300 - 2000| = 1700 > 1080, so the
                // target is clampX(300 + 800) = 540.
                if ((Math.abs(getScrollX()) > Math.abs(getScrollY()) && Math.abs(getScrollX() + (velocityX - velocityX * ViewConfiguration.getScrollFriction())) > getMeasuredWidth())) {

                    final ObjectAnimator mAnimator = ObjectAnimator.ofInt(ScrollableHorizontalView.this, "scrollX", getScrollX(), clampX((int) (getScrollX() - velocityX * 0.40f)));
                    mAnimator.setDuration(400);
                    mAnimator.setInterpolator(new LinearInterpolator());
                    mAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animator) {
                            super.onAnimationEnd(animator);
                            // Ending right of 0 means the content was flung left, reported as
                            // complete, otherwise as start; both notifiers also ignore calls while
                            // actionEnabled is false.
                            if (getScrollX() > 0) {
                                notifyComplete();
                            } else {
                                notifyStart();
                            }
                        }
                    });
                    mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            // Keeps the labels in step with each animated frame.
                            updateActionTexts();
                        }
                    });
                    mAnimator.start();

                    return true;

                } else if ((Math.abs(getScrollY()) > Math.abs(getScrollX()) && Math.abs(getScrollY() + (velocityY - velocityY * ViewConfiguration.getScrollFriction())) > getMeasuredHeight())) {
                    final ObjectAnimator mAnimator = ObjectAnimator.ofInt(ScrollableHorizontalView.this, "scrollY", getScrollY(), clampY((int) (getScrollY() - velocityY * 0.40f)));
                    mAnimator.setDuration(400);
                    mAnimator.setInterpolator(new LinearInterpolator());
                    mAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animator) {
                            super.onAnimationEnd(animator);
                            if (getScrollY() > 0) {
                                notifyError();
                            } else {
                                notifyFailCancel();
                            }
                        }
                    });
                    mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            updateActionTexts();
                        }
                    });
                    mAnimator.start();

                    return true;
                }

                // Below these thresholds the fling is not consumed, so onTouchEvent's ACTION_UP
                // handling decides the outcome.
                return false;
            }
        };

        gestureDetector = new GestureDetectorCompat(getContext(), gestureListener);
        gestureDetector.setOnDoubleTapListener(gestureListener);

        topMargin = DimenUtils.dpToPx(getContext(), 16.0f);
        textMargin = 0;

        leftText = new TextView(getContext());
        leftText.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        leftText.setTextSize(14.0f);
        leftText.setTextColor(Color.WHITE);

        rightText = new TextView(getContext());
        rightText.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        rightText.setTextSize(14.0f);
        rightText.setTextColor(Color.WHITE);

        leftText.setGravity(Gravity.CENTER);
        rightText.setGravity(Gravity.CENTER);

        // Added while contentContainer is still null, so the labels become direct children of this
        // view rather than of a later content container.
        addView(leftText);
        addView(rightText);

        setActionEnabled(true);
    }

    public void setVerticalScrollArea(Rect rect) {
        this.verticalScrollArea = rect;
    }

    public void setVerticalScroll(VERTICAL_SCROLL verticalScroll) {
        this.verticalScroll = verticalScroll;
    }

    public void setNestedScrollableView(boolean nestedScrollableView) {
        this.nestedScrollable = nestedScrollableView;
    }

    public void setFadeOutScrollType(FADEOUT_SCROLL_TYPE fadeOutType) {
        this.fadeOutType = fadeOutType;
    }

    /**
     * Once a content container is set, every addView overload forwards children to it, so later
     * content goes inside it rather than beside the labels.
     */
    @Override
    public void addView(View child) {
        if (contentContainer != null) {
            contentContainer.addView(child);
        } else {
            super.addView(child);
        }
    }

    @Override
    public void addView(View child, int index) {
        if (contentContainer != null) {
            contentContainer.addView(child, index);
        } else {
            super.addView(child, index);
        }
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (contentContainer != null) {
            contentContainer.addView(child, index, params);
        } else {
            super.addView(child, index, params);
        }
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        if (contentContainer != null) {
            contentContainer.addView(child, params);
        } else {
            super.addView(child, params);
        }
    }

    @Override
    public void addView(View child, int width, int height) {
        if (contentContainer != null) {
            contentContainer.addView(child, width, height);
        } else {
            super.addView(child, width, height);
        }
    }

    public void setActionEnabled(boolean actionEnabled) {

        this.actionEnabled = actionEnabled;

        // Deferred with post so the bounds are read from the measured size later on the UI thread;
        // a size still 0 leaves 0 ranges that onScroll then replaces.
        post(new Runnable() {
            @Override
            public void run() {
                if (ScrollableHorizontalView.this.actionEnabled) {
                    // Width 1080: enabled gives -540..540 at full drag speed; disabled gives
                    // -216..216 at a fifth of the speed, with flings off and labels hidden.
                    ScrollableHorizontalView.this.minScrollX = (int) -(getMeasuredWidth() * 0.5f);
                    ScrollableHorizontalView.this.maxScrollX = -minScrollX;
                    ScrollableHorizontalView.this.scrollFactor = 1.0f;
                    setActionTextsEnabled(true);
                    ScrollableHorizontalView.this.flingEnabled = true;
                } else {
                    setActionTextsEnabled(false);
                    ScrollableHorizontalView.this.minScrollX = (int) -(getMeasuredWidth() * 0.2f);
                    ScrollableHorizontalView.this.maxScrollX = -minScrollX;
                    ScrollableHorizontalView.this.scrollFactor = 0.2f;
                    ScrollableHorizontalView.this.flingEnabled = false;
                }

                // Vertical range is the full height in both states and ignores actionEnabled.
                ScrollableHorizontalView.this.maxScrollY = getMeasuredHeight();
                ScrollableHorizontalView.this.minScrollY = -ScrollableHorizontalView.this.maxScrollY;
            }
        });

    }

    /**
     * Takes an absolute offset despite the parameter name and pins it into minScrollX..maxScrollX;
     * values inside pass unchanged, e.g. 600 with max 540 gives 540.
     */
    private int clampX(int delta) {
        if (delta > 0) {
            return delta >= maxScrollX ? maxScrollX : delta;
        }

        return delta <= minScrollX ? minScrollX : delta;
    }

    private int clampY(int delta) {
        if (delta > 0) {
            return delta >= maxScrollY ? maxScrollY : delta;
        }

        return delta <= minScrollY ? minScrollY : delta;
    }

    /**
     * Returns the step that reaches the clamped target, so scrollBy never leaves the range:
     * scrollX 500, offset 100, max 540 returns 40.
     */
    private int deltaX(int offset) {
        int currentOffset = getScrollX();

        int newOffset = currentOffset + offset;
        newOffset = clampX(newOffset);

        return newOffset - currentOffset;
    }

    /**
     * Same as deltaX, then refuses any step putting scrollY on the forbidden side of 0 for UP or
     * DOWN; such a step returns 0 instead of stopping at 0, e.g. UP at scrollY 10 with offset -30
     * leaves scrollY at 10.
     */
    private int deltaY(int offset) {
        int currentOffset = getScrollY();

        int newOffset = currentOffset + offset;
        newOffset = clampY(newOffset);

        int delta = newOffset - currentOffset;

        if (verticalScroll == VERTICAL_SCROLL.UP && getScrollY() + delta < 0) {
            return 0;
        }

        if (verticalScroll == VERTICAL_SCROLL.DOWN && getScrollY() + delta > 0) {
            return 0;
        }

        return delta;
    }

    /**
     * The left label's visibility also gates updateActionTexts.
     */
    public void setActionTextsEnabled(boolean enabled) {
        leftText.setVisibility(enabled ? VISIBLE : GONE);
        rightText.setVisibility(enabled ? VISIBLE : GONE);
    }

    public void setLeftActionText(String text) {
        leftText.setText(text);
    }

    public void setLeftActionText(int resId) {
        leftText.setText(resId);
    }

    public void setLeftActionTextSize(float size) {
        leftText.setTextSize(size);
    }

    public void setLeftActionTextColor(int color) {
        leftText.setTextColor(color);
    }

    public void setRightActionText(String text) {
        rightText.setText(text);
    }

    public void setRightActionText(int resId) {
        rightText.setText(resId);
    }

    public void setRightActionTextSize(float size) {
        rightText.setTextSize(size);
    }

    public void setRightActionTextColor(int color) {
        rightText.setTextColor(color);
    }

    public void setActionOnlyOnFling(boolean actionOnlyOnFling) {
        this.actionOnlyOnFling = actionOnlyOnFling;
    }

    // Fades, scales and moves the action texts (and optionally this view) with the horizontal scroll.
    private void updateActionTexts() {
        // Hidden labels (actions disabled) leave every alpha, scale and translation as it was.
        if (leftText.getVisibility() != VISIBLE) {
            return;
        }

        // Left label opacity grows with distance in either direction and reaches 1 at about 71% of
        // maxScrollX: max 540 and scrollX -200 give 200/540*1.4 ≈ 0.52.
        float a = Math.abs((float) getScrollX()) / maxScrollX * 1.4f;

        if (a < 0.0f) {
            a = 0.0f;
        } else if (a > 1.0f) {
            a = 1.0f;
        }

        leftText.setAlpha(a);

        // Threshold past which a label grows and follows the drag: the larger of 20% of the range
        // plus each label's width. Example: range 540, left label 100 wide, right label 120 gives
        // max(208, 228) = 228.
        float width = Math.max(Math.abs(minScrollX * 0.2f - leftText.getMeasuredWidth()), Math.abs(maxScrollX * 0.2f + rightText.getMeasuredWidth()));

        if (getScrollX() < 0) {
            if (a > 0.0f) {
                // Past the threshold the left label scales up to at most 1.33 and shifts by
                // scrollX + width, and with RIGHT or BOTH the whole view fades as width/|scrollX|:
                // scrollX -300, width 228 gives scale ≈ 1.32, translation -72, alpha 0.76.
                if (getScrollX() < -width) {
                    if (fadeOutType == FADEOUT_SCROLL_TYPE.RIGHT || fadeOutType == FADEOUT_SCROLL_TYPE.BOTH) {
                        setAlpha(-width / (float) getScrollX());
                    }
                    leftText.setScaleX(Math.min(1.33f, getScrollX() / (float) -width));
                    leftText.setScaleY(leftText.getScaleX());

                    leftText.setTranslationX((int) -((-width) - getScrollX()));
                } else {
                    // Inside the threshold the label and view alpha are reset, undoing any stretch
                    // left from an earlier frame.
                    if (fadeOutType == FADEOUT_SCROLL_TYPE.RIGHT || fadeOutType == FADEOUT_SCROLL_TYPE.BOTH) {
                        setAlpha(1.0f);
                    }
                    leftText.setTranslationX(0);
                    leftText.setScaleX(1.0f);
                    leftText.setScaleY(1.0f);
                }
            } else {
                if (fadeOutType == FADEOUT_SCROLL_TYPE.RIGHT || fadeOutType == FADEOUT_SCROLL_TYPE.BOTH) {
                    setAlpha(1.0f);
                }
            }
        }


        // Uses minScrollX, which is -maxScrollX, so the right label follows the same curve as the
        // left one.
        a = Math.abs((float) getScrollX() / minScrollX * 1.4f);

        if (a < 0.0f) {
            a = 0.0f;
        } else if (a > 1.0f) {
            a = 1.0f;
        }

        rightText.setAlpha(a);

        // Mirror of the left case for a leftward drag, faded by LEFT or BOTH: scrollX 300 with
        // width 228 gives scale ≈ 1.32, translation 72, alpha 0.76.
        if (getScrollX() > 0) {
            if (a > 0.0f) {
                if (getScrollX() > width) {
                    if (fadeOutType == FADEOUT_SCROLL_TYPE.LEFT || fadeOutType == FADEOUT_SCROLL_TYPE.BOTH) {
                        setAlpha(width / (float) getScrollX());
                    }
                    rightText.setScaleX(Math.min(1.33f, getScrollX() / (float) width));
                    rightText.setScaleY(rightText.getScaleX());

                    rightText.setTranslationX((int) -((width) - getScrollX()));
                } else {
                    if (fadeOutType == FADEOUT_SCROLL_TYPE.LEFT || fadeOutType == FADEOUT_SCROLL_TYPE.BOTH) {
                        setAlpha(1.0f);
                    }
                    rightText.setTranslationX(0);
                    rightText.setScaleX(1.0f);
                    rightText.setScaleY(1.0f);
                }
            } else {
                if (fadeOutType == FADEOUT_SCROLL_TYPE.LEFT || fadeOutType == FADEOUT_SCROLL_TYPE.BOTH) {
                    setAlpha(1.0f);
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures first so label widths are known, then sets negative margins of each label's
        // width plus textMargin, parking the left label just past the left edge and the right
        // label just past the right edge, where scrolling reveals them.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        RelativeLayout.LayoutParams paramsLeft = (LayoutParams) leftText.getLayoutParams();
        paramsLeft.leftMargin = -(leftText.getMeasuredWidth() + textMargin);
        paramsLeft.topMargin = topMargin;
        leftText.setLayoutParams(paramsLeft);

        RelativeLayout.LayoutParams paramsRight = (LayoutParams) rightText.getLayoutParams();
        paramsRight.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        paramsRight.rightMargin = -(rightText.getMeasuredWidth() + textMargin);
        paramsRight.topMargin = topMargin;
        rightText.setLayoutParams(paramsRight);
    }

    public void setListener(StatusListener listener) {
        this.statusListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // With interception off, children receive the whole gesture unless they let events reach
        // onTouchEvent.
        if (!interceptEnabled) {
            return false;
        }

        // Leaves the gesture to an inner ScrollableHorizontalView under the finger.
        if (nestedScrollable && isTouchInside(this, event)) {
            return false;
        }

        // Feeds the detector in dispatch mode so onScroll moves nothing and onFling only flags;
        // the flag is reset before and the mode cleared after so neither carries into the next
        // event.
        inTouchDispatch = true;
        flingPending = false;
        gestureDetector.onTouchEvent(event);
        inTouchDispatch = false;

        // A fling detected here claims the gesture for this view.
        if (flingPending) {
            return true;
        }

        final int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN: {
                pointerId = event.getPointerId(0);
                downX = (int) (event.getX() + 0.5f);
                downY = (int) (event.getY() + 0.5f);
                break;
            }
            case MotionEvent.ACTION_MOVE: {

                // Once an axis is locked every move is intercepted.
                if (scrolling) {
                    return true;
                }

                final int index = event.findPointerIndex(pointerId);
                if (index < 0) {
                    return false;
                }

                final int x = (int) (MotionEventCompat.getX(event, index) + 0.5f);
                final int y = (int) (MotionEventCompat.getY(event, index) + 0.5f);

                int dx = x - downX;
                int dy = y - downY;

                // Horizontal wins when it dominates and exceeds the slop; vertical needs vertical
                // mode on, the down y inside verticalScrollArea when one is set, and
                // isVerticalScrollAllowed. Example with slop 32: dx 40, dy 10 intercepts
                // horizontally; dx 20, dy 25 keeps waiting.
                if (Math.abs(dx) > Math.abs(dy) && Math.abs(dx) > touchSlop) {
                    horizontalActive = true;
                    verticalActive = false;
                    scrolling = true;
                } else if ((Math.abs(dy) > Math.abs(dx)) && verticalScroll != VERTICAL_SCROLL.NONE && (verticalScrollArea == null || (verticalScrollArea != null && verticalScrollArea.contains(0, downY))) && isVerticalScrollAllowed(dy)) {
                    horizontalActive = false;
                    verticalActive = true;
                    scrolling = true;
                } else {
                    return false;
                }

                return true;
            }
        }

        return false;
    }

    /**
     * Requires movement past the slop in an allowed direction, negative dy being upward: UP with
     * dy -40 and slop 32 passes, UP with any positive dy fails.
     */
    private boolean isVerticalScrollAllowed(int dy) {
        if (verticalScroll == VERTICAL_SCROLL.NONE) {
            return false;
        } else if (verticalScroll == VERTICAL_SCROLL.UP_DOWN) {
            return Math.abs(dy) > touchSlop;
        } else if (verticalScroll == VERTICAL_SCROLL.UP && dy < 0) {
            return dy < -touchSlop;
        } else if (verticalScroll == VERTICAL_SCROLL.DOWN) {
            return dy > touchSlop;
        }

        return false;
    }

    /**
     * Depth-first search for another ScrollableHorizontalView whose visible on-screen area holds
     * the raw touch point; this view itself is searched through rather than matched, and other
     * views never match.
     */
    private boolean isTouchInside(View view, MotionEvent event) {

        if (view instanceof ScrollableHorizontalView && view != this) {
            view.getGlobalVisibleRect(tmpRect);
            return tmpRect.contains((int) event.getRawX(), (int) event.getRawY());
        } else if (view instanceof ViewGroup) {
            final ViewGroup viewGroup = (ViewGroup) view;
            final int N = viewGroup.getChildCount();

            for (int i = 0; i < N; ++i) {
                if (isTouchInside(viewGroup.getChildAt(i), event)) {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While this view handles the gesture its ancestors are told not to intercept; returning
        // false lifts that.
        final boolean handled = handleTouch(event);
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(handled);
        }

        return handled;
    }

    private boolean handleTouch(MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pointerId = event.getPointerId(0);
                downX = (int) (event.getX() + 0.5f);
                downY = (int) (event.getY() + 0.5f);
                // Both axes start active so onScroll can move before the slop picks one;
                // verticalActive also needs vertical mode and, when set, the down y inside
                // verticalScrollArea.
                horizontalActive = true;
                verticalActive = verticalScroll != VERTICAL_SCROLL.NONE && (verticalScrollArea == null || (verticalScrollArea != null && verticalScrollArea.contains(0, downY)));
                break;
            // Extra pointers are ignored; only the first pointer's id drives the gesture.
            case MotionEvent.ACTION_POINTER_DOWN:
                break;
            case MotionEvent.ACTION_UP:
                horizontalActive = false;
                verticalActive = false;
                scrolling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // With no axis active the move is neither handled nor passed to the detector.
                if (!horizontalActive && !verticalActive) {
                    return false;
                }

                if (scrolling) {
                    break;
                }

                final int index = event.findPointerIndex(pointerId);
                if (index < 0) {
                    break;
                }

                final int x = (int) (MotionEventCompat.getX(event, index) + 0.5f);
                final int y = (int) (MotionEventCompat.getY(event, index) + 0.5f);
                final int dx = x - downX;
                final int dy = y - downY;

                if (Math.abs(dx) > Math.abs(dy) && Math.abs(dx) > touchSlop) {
                    horizontalActive = true;
                    verticalActive = false;
                    scrolling = true;
                } else if ((Math.abs(dy) > Math.abs(dx)) && verticalScroll != VERTICAL_SCROLL.NONE && (verticalScrollArea == null || (verticalScrollArea != null && verticalScrollArea.contains(0, downY))) && isVerticalScrollAllowed(dy)) {
                    horizontalActive = false;
                    verticalActive = true;
                    scrolling = true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                horizontalActive = false;
                verticalActive = false;
                scrolling = false;
                break;
        }

        // When the detector consumes the event (a scroll step or a fling it animated), the
        // threshold and spring-back handling below is skipped.
        if (gestureDetector.onTouchEvent(event)) {
            return true;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                return false;
            case MotionEvent.ACTION_UP:
                if (!actionOnlyOnFling && statusListener != null) {
                    // Release thresholds, horizontal first: with a 540 range, past 432 reports
                    // complete and below -432 reports start; vertical uses half the height, so an
                    // 800 high view reports error above 400 and cancel below -400. A notified
                    // release returns without animating back.
                    if (getScrollX() > maxScrollX * 0.8f) {
                        notifyComplete();
                        return true;
                    } else if (getScrollX() < minScrollX * 0.8f) {
                        notifyStart();
                        return true;
                    } else if (getScrollY() > maxScrollY * 0.5f) {
                        notifyError();
                        return true;
                    } else if (getScrollY() < minScrollY * 0.5f) {
                        notifyFailCancel();
                        return true;
                    }
                }
            // ACTION_UP falls through here when no threshold applies, so an unreported release and
            // a cancel both animate back to 0.
            case MotionEvent.ACTION_CANCEL:
                // Only the horizontal animator updates the labels each frame; the vertical one
                // needs no label work.
                final ObjectAnimator mAnimator = ObjectAnimator.ofInt(ScrollableHorizontalView.this, "scrollX", getScrollX(), 0);
                mAnimator.setDuration(300);
                mAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        updateActionTexts();
                    }
                });
                mAnimator.start();

                final ObjectAnimator otherAnimator = ObjectAnimator.ofInt(ScrollableHorizontalView.this, "scrollY", getScrollY(), 0);
                otherAnimator.setDuration(300);
                otherAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                otherAnimator.start();
                break;
        }

        return true;
    }

    /**
     * Start and complete are dropped while actions are disabled; error and cancel below have no
     * such check.
     */
    private void notifyStart() {
        if (!actionEnabled) {
            return;
        }

        if (statusListener != null) {
            statusListener.onStart();
        }
    }

    private void notifyComplete() {
        if (!actionEnabled) {
            return;
        }

        if (statusListener != null) {
            statusListener.onComplete();
        }
    }

    private void notifyError() {
        if (statusListener != null) {
            statusListener.onError();
        }
    }

    private void notifyFailCancel() {
        if (statusListener != null) {
            statusListener.onCancel();
        }
    }

    /**
     * Only affects addView calls made after it; existing children stay where they are.
     */
    public void setContentContainer(ViewGroup contentContainer) {
        this.contentContainer = contentContainer;
    }

    /**
     * Sets a symmetric horizontal range directly; a setActionEnabled task that runs later
     * overwrites it.
     */
    public void setMaxScroll(int offset) {
        this.minScrollX = -offset;
        this.maxScrollX = offset;
    }

    public void setInterceptTouchEvent(boolean interceptEnabled) {
        this.interceptEnabled = interceptEnabled;
    }

}
