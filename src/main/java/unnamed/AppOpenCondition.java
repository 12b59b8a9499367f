/*
 * Passes when the stored app-open count, compared with the "count" parameter by the "operator"
 * parameter (default "="), holds; a missing count makes it fail.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;

public class AppOpenCondition extends Segment {

    @Override
    protected boolean validate(Context context, @Nullable Bundle dataBundle) {
        int days = getParams().optInt("count", -1);
        String operator = getParams().optString("operator", "=");
        // -1 is the default for a missing "count", so an explicit count of -1 also fails here.
        if(days == -1) {
            return false;
        }
        return StashUtils.compare(GalleryPreferences.getInstance().getOpenCount(), days, operator);
    }

    @Override
    public String getName() {
        return "app_open";
    }
}
