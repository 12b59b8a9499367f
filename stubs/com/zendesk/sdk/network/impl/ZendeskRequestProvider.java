// Stand-in for the Zendesk Support SDK (com.zendesk:sdk), not served by any registry: files a
// ticket. There is no Zendesk desk here, so the ticket is logged on this device; without an
// identity it is refused, as the SDK does. The callback runs on the main thread.
package com.zendesk.sdk.network.impl;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zendesk.sdk.model.CreateRequest;
import com.zendesk.service.ErrorResponse;
import com.zendesk.service.ZendeskCallback;

public class ZendeskRequestProvider {

    public void createRequest(final CreateRequest request, final ZendeskCallback<CreateRequest> callback) {
        final com.zendesk.sdk.model.network.Identity identity = ZendeskConfig.INSTANCE.getIdentity();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (identity == null) {
                    callback.onError(new ErrorResponse("No identity set"));
                    return;
                }
                Log.i("Zendesk", "Request from " + identity + ": " + request);
                callback.onSuccess(request);
            }
        });
    }
}
