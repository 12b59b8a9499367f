/*
 * Touch delegate that fans one gesture out to a list of child TouchDelegates. On ACTION_DOWN, the
 * first child in order of addition that consumes the event becomes active and receives the rest of
 * that gesture. It ignores all events until setEnabled(true) is called.
 */
package unnamed;

import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;

import java.util.ArrayList;

public class ExpandedTouchDelegate extends TouchDelegate {
    private static final Rect emptyRect = new Rect();
    private final ArrayList<TouchDelegate> delegates = new ArrayList<TouchDelegate>();
    private TouchDelegate activeDelegate;
    private boolean enabled;

    public ExpandedTouchDelegate(final View delegateExpandedView) {
        // The base class gets an empty Rect, and the override below never calls the base
        // onTouchEvent, so those bounds play no part.
        super(emptyRect, delegateExpandedView);
    }

    public void addDelegate(@NonNull final TouchDelegate delegate) {
        delegates.add(delegate);
    }

    public void clearDelegates() {
        delegates.clear();
        // Dropping the active delegate too stops a gesture in progress from reaching a removed
        // child.
        activeDelegate = null;
    }

    @Override
    public boolean onTouchEvent(@NonNull final MotionEvent event) {
        if (enabled == false) {
            return false;
        }

        boolean consumed = false;
        final TouchDelegate delegate;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                delegate = null;
                for (int i = 0; i < delegates.size(); i++) {
                    final TouchDelegate childDelegate = delegates.get(i);
                    if (childDelegate.onTouchEvent(event)) {
                        activeDelegate = childDelegate;
                        // Returns at once, so later children never see this down event.
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                delegate = activeDelegate;
                // The local copy still receives this final event below; the field is cleared so
                // the next gesture starts fresh.
                activeDelegate = null;
                break;
            case MotionEvent.ACTION_MOVE:
                delegate = activeDelegate;
                break;
            // Other actions, such as secondary-pointer events, are not forwarded and return false.
            default:
                delegate = null;
                break;
        }

        if (delegate != null) {
            consumed = delegate.onTouchEvent(event);
        }

        return consumed;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
