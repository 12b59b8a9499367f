/*
 * Starts install tracking once the device boots, reboots or sends the quickboot power-on action.
 * It does this only when AuthenticationController reports that this is not the first access.
 */
package com.velvitra.stash.launch;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.velvitra.stash.StashApplication;
import com.velvitra.stash.authentication.AuthenticationController;

/**
 * BroadcastReceiver to initialize install tracking after the device boots
 */
public final class BootReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(final Context context, final Intent intent)
    {
        // A null intent, a null action or any other action does nothing. A null context also skips
        // tracking.
        final String action = intent != null ? intent.getAction() : null;
        if (action != null)
        {
            switch (action)
            {
                case Intent.ACTION_BOOT_COMPLETED:
                case Intent.ACTION_REBOOT:
                case "android.intent.action.QUICKBOOT_POWERON":
                {
                    if (context != null && !AuthenticationController.getInstance().isFirstAccess(context))
                    {
                        StashApplication.getInstance().initInstallTracking();
                    }
                    break;
                }
                default:
                {
                    break;
                }
            }
        }
    }
}
