/*
 * Posts clear and reset requests for a PatternView through the thread's message queue, either
 * immediately or after 800 ms. handleMessage runs the matching view method on the handler's thread
 * and skips it when no view is set.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.velvitra.stash.unlock.pattern.PatternView;

public final class PatternHandler extends Handler {
    private PatternView patternView;
    private static final int MSG_CLEAR_PATTERN = 0;
    private static final int MSG_RESET_PATTERN = 1;

    public PatternHandler(PatternView patternView) {
        super();
        this.patternView = patternView;
    }

    public final void resetPatternNow() {
        // Drops any pending delayed clear first, so an earlier scheduleClear cannot wipe the view
        // after this reset. Pending resets are left queued.
        this.removeMessages(MSG_CLEAR_PATTERN);
        this.sendEmptyMessage(MSG_RESET_PATTERN);
    }

    public final void scheduleReset() {
        // Posts the reset message, so a scheduled reset runs after 800 ms.
        this.sendEmptyMessageDelayed(MSG_RESET_PATTERN, 800L);
    }

    public final void scheduleClear() {
        // The literal 0 is MSG_CLEAR_PATTERN.
        this.sendEmptyMessageDelayed(0, 800L);
    }

    @Override
    public void handleMessage(Message msg) {
        switch(msg.what) {
            case MSG_CLEAR_PATTERN:
                PatternView patternView = this.patternView;
                if(patternView != null) {
                    patternView.clearPattern();
                }
                break;
            case MSG_RESET_PATTERN:
                patternView = this.patternView;
                if(patternView != null) {
                    patternView.resetPattern();
                }
                break;
            default:
                // Codes other than the two constants go to the base Handler.
                super.handleMessage(msg);
        }

    }
}
