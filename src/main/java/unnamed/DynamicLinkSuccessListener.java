package unnamed;

import android.net.Uri;

final class DynamicLinkSuccessListener<TResult> implements cwq<doo> {
    final DynamicLinkLauncher.LinkListener listener;

    @Override
    public final void a(doo pendingLink) {
        Uri dynamicUri = pendingLink != null ? pendingLink.a() : null;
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
