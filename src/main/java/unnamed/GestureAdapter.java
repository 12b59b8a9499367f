/*
 * Gives no-op defaults for every GestureDetector tap and gesture callback, so a subclass overrides
 * only the events it needs. Each boolean callback returns false, reporting the event as not
 * handled.
 */
package unnamed;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Abstract, so it is only used through a subclass, even though it declares no abstract methods.
 */
public abstract class GestureAdapter implements GestureDetector.OnDoubleTapListener, GestureDetector.OnGestureListener {
    @Override
    public boolean onDoubleTap(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }
}
