/*
 * Passes when HideNotificationStore's protection-active flag equals the "enabled" param.
 * optBoolean reads "enabled" as false when it is missing or not boolean.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;

public class IsHideNotificationEnabledCondition extends Segment {

    @Override
    protected boolean validate(Context context, @Nullable Bundle bundle) {
        boolean result = getParams().optBoolean("enabled");
        return HideNotificationStore.getInstance(context).isProtectionActive() == result;
    }

    @Override
    public String getName() {
        return "is_hide_notification_enabled";
    }
}
