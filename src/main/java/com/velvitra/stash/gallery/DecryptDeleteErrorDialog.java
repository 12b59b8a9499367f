package com.velvitra.stash.gallery;

import android.support.v7.app.AlertDialog;

import com.velvitra.stash.BaseActivity;
import com.velvitra.stash.R;
import com.velvitra.stash.data.StashItemInfo;
import com.velvitra.stash.fileprovider.FileProvider;

import java.util.Map;

/**
 * Tells which vault files could not be deleted or restored, one line per file with the reason.
 */
public final class DecryptDeleteErrorDialog {

    private DecryptDeleteErrorDialog() {
    }

    public static void showErrorDialog(BaseActivity activity, Map<StashItemInfo, FileProvider.DeleteRestoreError> errors) {
        if (activity == null || activity.isFinishing() || activity.isStopped()) {
            return;
        }
        StringBuilder message = new StringBuilder(activity.getString(R.string.decrypt_delete_error_message));
        if (errors != null) {
            for (Map.Entry<StashItemInfo, FileProvider.DeleteRestoreError> entry : errors.entrySet()) {
                message.append('\n').append(entry.getKey().getOriginalFileName())
                        .append(": ").append(activity.getString(reasonOf(entry.getValue())));
            }
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.decrypt_delete_error_title)
                .setMessage(message.toString())
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    private static int reasonOf(FileProvider.DeleteRestoreError error) {
        switch (error) {
            case NO_PERMISSION:
                return R.string.decrypt_delete_error_no_permission;
            case NO_SPACE_LEFT:
                return R.string.decrypt_delete_error_no_space;
            case MD5_DOES_NOT_MATCH:
                return R.string.decrypt_delete_error_corrupted;
            case NETWORK:
                return R.string.decrypt_delete_error_network;
            default:
                return R.string.decrypt_delete_error_unknown;
        }
    }
}
