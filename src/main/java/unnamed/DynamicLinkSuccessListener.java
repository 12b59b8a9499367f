/*
 * Success half of a pending dynamic link lookup, passing any link it finds to the shared
 * DynamicLinkLauncher instance for resolution.
 */
package unnamed;

import android.net.Uri;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;

final class DynamicLinkSuccessListener implements OnSuccessListener<PendingDynamicLinkData> {
    final DynamicLinkLauncher.LinkListener listener;

    @Override
    public final void onSuccess(PendingDynamicLinkData pendingLink) {
        // The callback may deliver null data or data without a link, and both cases go to onNoLink
        // instead of the resolver.
        Uri dynamicUri = pendingLink != null ? pendingLink.getLink() : null;
        if (dynamicUri != null) {
            DynamicLinkLauncher.DynamicLinkHandler.access$resolveUri(DynamicLinkLauncher.instance, dynamicUri, this.listener);
        } else {
            this.listener.onNoLink();
        }

    }

    DynamicLinkSuccessListener(DynamicLinkLauncher.LinkListener listener) {
        this.listener = listener;
    }
}
