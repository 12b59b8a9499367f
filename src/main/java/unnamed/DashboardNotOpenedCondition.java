/*
 * Passes when the stored dashboard-not-opened count, compared with the "count" parameter by the
 * "operator" parameter (default "="), holds, and fails when "count" is missing.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;

public class DashboardNotOpenedCondition extends Segment {

    @Override
    protected boolean validate(Context context, @Nullable Bundle dataBundle) {
        int days = getParams().optInt("count", -1);
        String operator = getParams().optString("operator", "=");
        // -1 is the default for a missing "count", so a configured -1 fails as well.
        if(days == -1) {
            return false;
        }
        return StashUtils.compare(GalleryPreferences.getInstance().getDashboardNotOpenedCount(), days, operator);
    }

    @Override
    public String getName() {
        return "did_not_open_dashboard_in_last_app_open";
    }
}
