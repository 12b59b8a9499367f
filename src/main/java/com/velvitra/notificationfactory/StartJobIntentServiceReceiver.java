package com.velvitra.notificationfactory;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.JobIntentService;

/**
 * Bounces a notification's click or dismiss broadcast back into its {@link JobIntentService}: the
 * broadcast carries the service's intent and job id.
 */
public class StartJobIntentServiceReceiver extends BroadcastReceiver {
    private static final String EXTRA_SERVICE_INTENT = "com.velvitra.notificationfactory.SERVICE_INTENT";
    private static final String EXTRA_JOB_ID = "com.velvitra.notificationfactory.JOB_ID";

    /** The broadcast intent that, when received, enqueues {@code serviceIntent} as work for job {@code jobId}. */
    public static Intent getIntent(Context context, Intent serviceIntent, int jobId) {
        Intent intent = new Intent(context, StartJobIntentServiceReceiver.class);
        intent.putExtra(EXTRA_SERVICE_INTENT, serviceIntent);
        intent.putExtra(EXTRA_JOB_ID, jobId);
        return intent;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent serviceIntent = intent.getParcelableExtra(EXTRA_SERVICE_INTENT);
        // Without an explicit component, enqueueWork has no service to target, so such broadcasts
        // are dropped.
        if (serviceIntent == null || serviceIntent.getComponent() == null) {
            return;
        }
        ComponentName component = serviceIntent.getComponent();
        // A missing job id falls back to 0. JobIntentService expects the same job id for every
        // enqueue of one service class.
        JobIntentService.enqueueWork(context, component, intent.getIntExtra(EXTRA_JOB_ID, 0), serviceIntent);
    }
}
