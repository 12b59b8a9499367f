/*
 * Sends update-manager events as app-local broadcasts through LocalBroadcastManager. One broadcast
 * reports a completed update run, with a result code, counts and an optional version. The other
 * sends an action string derived by UpdateHelper.
 */
package com.velvitra.updatemanager;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import unnamed.UpdateHelper;

public class UpdateBroadcastSender {
    private Context context;

    public enum UpdateResult {
        SUCCESS(0),
        PARTIAL(1),
        FAIL(2),
        COOLDOWN(3);
        
        /**
         * This numeric code, not the enum itself, is what receivers get in the "result" extra.
         */
        public final int code;

        private UpdateResult(int code) {
            this.code = code;
        }
    }

    public UpdateBroadcastSender(Context context) {
        // Keeps the application context, so the sender holds no reference to a shorter-lived
        // context such as an activity.
        this.context = context.getApplicationContext();
    }

    public void sendUpdateComplete(UpdateResult result, int filesUpdated, int totalUpdates, UpdateVersion updateVersion) {
        Intent intent = new Intent("com.velvitra.updatemanager.UpdateManager.UPDATE_COMPLETE");
        intent.putExtra("result", result.code);
        intent.putExtra("files_updated", filesUpdated);
        intent.putExtra("total_updates", totalUpdates);
        // The "update_version" extra is left out when the version is null, so receivers must
        // handle its absence.
        if (updateVersion != null) {
            intent.putExtra("update_version", updateVersion);
        }
        LocalBroadcastManager.getInstance(this.context).sendBroadcast(intent);
    }

    public void sendAction(String str) {
        LocalBroadcastManager.getInstance(this.context).sendBroadcast(new Intent(UpdateHelper.updatedAction(str)));
    }
}
