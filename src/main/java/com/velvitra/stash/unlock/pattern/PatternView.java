package com.velvitra.stash.unlock.pattern;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.velvitra.stash.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.PatternColors;
import unnamed.PatternDot;
import unnamed.PatternHandler;
import unnamed.PatternListener;

/**
 * A 3x3 grid of {@link PatternDot}s the user draws a pattern over. The drawn pattern (dot ids
 * joined with "&") goes to {@link PatternListener#validatePattern}; a refused one shows in the
 * error colours until {@link PatternHandler} clears it.
 */
public class PatternView extends View {

    /**
     * Dots per side: 3 x 3 = 9 dots.
     */
    private static final int SIZE = 3;

    /**
     * All dots in row-major order, created once; selected holds the hit ones in hit order, each at
     * most once.
     */
    private final List<PatternDot> dots = new ArrayList<>();
    private final List<PatternDot> selected = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final PatternColors normalColors;
    private final PatternColors errorColors;
    private final PatternHandler handler;
    private PatternListener listener;
    private boolean error;
    private float touchX;
    private float touchY;
    private boolean drawing;

    public PatternView(Context context) {
        this(context, null);
    }

    public PatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int row = 0; row < SIZE; row++) {
            for (int column = 0; column < SIZE; column++) {
                // Positions start at zero and are set in onSizeChanged once the view has a size.
                dots.add(new PatternDot(column, row, 0, 0));
            }
        }
        normalColors = new PatternColors(ContextCompat.getColor(context, R.color.pattern_line),
                ContextCompat.getColor(context, R.color.pattern_dot), ContextCompat.getColor(context, R.color.pattern_circle));
        int errorColor = ContextCompat.getColor(context, R.color.error_critical);
        // In error the line, dot and ring all take one colour.
        errorColors = new PatternColors(errorColor, errorColor, errorColor);
        paint.setStrokeCap(Paint.Cap.ROUND);
        handler = new PatternHandler(this);
    }

    public void setListener(PatternListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The grid is a centred square of three cells. For example, w=900 and h=1200 give
        // cell=300, left=0, top=150, and the middle dot at (450, 600) with radius 75.
        int cell = Math.min(w, h) / SIZE;
        int left = (w - cell * SIZE) / 2;
        int top = (h - cell * SIZE) / 2;
        for (PatternDot dot : dots) {
            dot.setPosition(left + cell * dot.getColumn() + cell / 2, top + cell * dot.getRow() + cell / 2, cell / 4);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled view consumes no touches and does not redraw.
        if (!isEnabled()) {
            return false;
        }
        // The last touch point is kept for the line from the last dot to the finger in onDraw.
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Pending messages of what 0 are dropped before a new drawing starts.
                handler.removeMessages(0);
                clearPattern();
                drawing = true;
                if (listener != null) {
                    listener.onStart();
                }
                hit();
                break;
            case MotionEvent.ACTION_MOVE:
                hit();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                drawing = false;
                if (listener != null) {
                    listener.onStop();
                    // An empty pattern is never validated and never shown as an error; onStop
                    // comes before validation.
                    if (!selected.isEmpty() && !listener.validatePattern(getPattern())) {
                        error = true;
                    }
                }
                // A clear is scheduled whether or not the pattern was accepted.
                handler.scheduleClear();
                break;
            // Other actions are not consumed and trigger no redraw.
            default:
                return false;
        }
        invalidate();
        return true;
    }

    private void hit() {
        for (PatternDot dot : dots) {
            // Only dots under a sampled touch point are added, in dot order when several match; a
            // dot passed over between two samples is not. The hit index always equals the dot's
            // position in selected.
            if (!dot.isSelected() && dot.hitTest((int) touchX, (int) touchY)) {
                dot.setSelected(true);
                dot.setHitIndex(selected.size());
                selected.add(dot);
            }
        }
    }

    /** The drawn pattern: the ids of the dots hit, in order, joined with "&". */
    public String getPattern() {
        // For example, three dots hit give "id1&id2&id3"; with no dots the pattern is "".
        StringBuilder pattern = new StringBuilder();
        for (PatternDot dot : selected) {
            if (pattern.length() > 0) {
                pattern.append('&');
            }
            pattern.append(dot.getId());
        }
        return pattern.toString();
    }

    public void clearPattern() {
        for (PatternDot dot : selected) {
            dot.setSelected(false);
            // A hit index of -1 means the dot is not part of the pattern.
            dot.setHitIndex(-1);
        }
        selected.clear();
        error = false;
        invalidate();
    }

    public void resetPattern() {
        drawing = false;
        clearPattern();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        PatternColors colors = error ? errorColors : normalColors;
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(colors.getLine());
        // The line is 4 dp converted to pixels; density 2 gives 8 px.
        paint.setStrokeWidth(getResources().getDisplayMetrics().density * 4);
        for (int i = 1; i < selected.size(); i++) {
            PatternDot from = selected.get(i - 1);
            PatternDot to = selected.get(i);
            canvas.drawLine(from.getX(), from.getY(), to.getX(), to.getY(), paint);
        }
        // While the finger is down, a loose line follows it from the last dot.
        if (drawing && !selected.isEmpty()) {
            PatternDot last = selected.get(selected.size() - 1);
            canvas.drawLine(last.getX(), last.getY(), touchX, touchY, paint);
        }
        for (PatternDot dot : dots) {
            paint.setStyle(Paint.Style.FILL);
            // Unselected dots always keep the normal colour, even in error.
            paint.setColor(dot.isSelected() ? colors.getDot() : normalColors.getDot());
            // Every dot gets a centre a third of its radius across; only selected dots also get
            // the full-radius ring.
            canvas.drawCircle(dot.getX(), dot.getY(), dot.getRadius() / 3f, paint);
            if (dot.isSelected()) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(colors.getCircle());
                canvas.drawCircle(dot.getX(), dot.getY(), dot.getRadius(), paint);
            }
        }
    }
}
