/*
 * Announces subscription status changes inside the app. The static helper packs the new status int
 * into an intent under a fixed action and extra key, and concrete subclasses of this abstract
 * receiver handle that intent.
 */
package com.velvitra.stash.premium.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

public abstract class SubscriptionStatusBroadcastReceiver extends BroadcastReceiver {

    public static final String BROADCAST_SUBSCRIPTION_STATUS_CHANGED = "broadcast_subscription_status_changed";
    public static final String BROADCAST_SUBSCRIPTION_STATUS = "broadcast_subscription_status";

    public SubscriptionStatusBroadcastReceiver() {
    }

    public static void sendStatusBroadcast(Context context, int status) {
        Intent intent = new Intent(BROADCAST_SUBSCRIPTION_STATUS_CHANGED);
        intent.putExtra(BROADCAST_SUBSCRIPTION_STATUS, status);

        // LocalBroadcastManager delivers only to receivers registered with it in this process, not
        // to system-wide receivers.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
