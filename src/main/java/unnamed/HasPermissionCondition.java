/*
 * Checks one named permission. "storage" maps to write-storage, "camera" to camera, and
 * "notification_access" to PermissionHelper's notification-access check.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.velvitra.stash.util.PermissionHelper;

public class HasPermissionCondition extends Segment {

    @Override
    protected boolean validate(Context context, @Nullable Bundle bundle) {
        String permission = getParams().optString("permission");

        // A missing param reads as an empty string and fails here. Any other unknown name reaches
        // the final false below.
        if (TextUtils.isEmpty(permission)) {
            return false;
        }

        switch (permission) {
            case "storage":
                return PermissionHelper.hasPermission(context, PermissionHelper.PERMISSION.WRITE_STORAGE);
            case "camera":
                return PermissionHelper.hasPermission(context, PermissionHelper.PERMISSION.CAMERA);
            case "notification_access":
                return PermissionHelper.hasNotificationAccess(context);
        }

        return false;
    }

    @Override
    public String getName() {
        return "has_permission";
    }
}
