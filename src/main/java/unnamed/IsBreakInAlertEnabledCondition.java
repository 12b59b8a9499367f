/*
 * Compares the break-in alert setting from SharedPreferencesHelper with the "enabled" param (false
 * when absent), but only while camera permission is granted.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.velvitra.stash.util.PermissionHelper;

public class IsBreakInAlertEnabledCondition extends Segment {

    @Override
    protected boolean validate(Context context, @Nullable Bundle bundle) {
        boolean result = getParams().optBoolean("enabled");

        // Without camera permission the condition fails even for "enabled": false. This
        // hasPermission overload takes no context.
        if (PermissionHelper.hasPermission(PermissionHelper.PERMISSION.CAMERA)) {
            return SharedPreferencesHelper.getInstance(context).isBreakAlertSecurityEnabled() == result;
        } else {
            return false;
        }

    }

    @Override
    public String getName() {
        return "is_break_in_alert_enabled";
    }
}
