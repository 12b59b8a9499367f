/*
 * Base listener whose bounds-change callback does nothing until a subclass overrides it.
 */
package unnamed;

public abstract class BoundsListener {
    public void onBoundsChanged(int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight) {
        //do nothing
    }
}
