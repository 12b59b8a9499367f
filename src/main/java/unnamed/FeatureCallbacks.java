/*
 * Declares two listener interfaces: one signals that an item was dismissed, the other reports
 * retry, empty and loading states and removed or changed item ranges.
 */
package unnamed;

public interface FeatureCallbacks {
    interface ItemDismissListener {
        void onDismissed();
    }

    interface StateListener {
        void onRetry();
        void onEmpty();
        void onLoading();
        void onRangeRemoved(int positionStart, int itemCount);
        void onRangeChanged(int positionStart, int itemCount);
    }
}
