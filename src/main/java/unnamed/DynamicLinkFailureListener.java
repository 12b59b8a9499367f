/*
 * Failure half of a pending dynamic link lookup: it logs the exception under the
 * DynamicLinkLauncher tag and tells the given LinkListener that no link exists.
 */
package unnamed;

import com.google.android.gms.tasks.OnFailureListener;

final class DynamicLinkFailureListener implements OnFailureListener {
    final DynamicLinkLauncher.LinkListener listener;

    @Override
    public final void onFailure(Exception exception) {
        Logger.logWarningWithError("DynamicLinkLauncher", "Exception -> ", exception);
        this.listener.onNoLink();
    }

    DynamicLinkFailureListener(DynamicLinkLauncher.LinkListener listener) {
        this.listener = listener;
    }
}
