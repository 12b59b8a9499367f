/*
 * Rotates the pages of a cross-promo view on the handler's message loop. scheduleRotation posts
 * message 0 after 4000 ms, and handleMessage turns that message into one showNextPage call.
 * stopRotation drops the view and removes any pending message 0.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.velvitra.stash.more.crosspromo.CrossPromoView;

import org.jetbrains.annotations.NotNull;

public final class CrossPromoHandler2 extends Handler {

    public static final Companion Companion = new Companion();
    private CrossPromoView view;

    public static final class Companion {
        private Companion() {
        }
    }

    @Override
    public void handleMessage(@NotNull Message msg) {
        if (msg.what == 0) {
            CrossPromoView view = this.view;
            if (view != null) {
                view.showNextPage();
            }
        } else {
            super.handleMessage(msg);
        }

    }

    public final void scheduleRotation() {
        // Each call posts a single message, and handleMessage does not post another, so rotation
        // continues only while something keeps calling this.
        this.sendEmptyMessageDelayed(0, 4000L);
    }

    public final void stopRotation() {
        // Once the view is null, any message 0 that is still delivered does nothing.
        this.view = (CrossPromoView) null;
        this.removeMessages(0);
    }

    public CrossPromoHandler2(CrossPromoView view) {
        this.view = view;
    }
}
