/*
 * Passes when the value CloudManager.getSharedFilesOnCloud returns, compared with the "count"
 * parameter by "operator" (default "="), holds; a missing "count" fails.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;

public class HasCloudFilesCondition extends Segment {

    @Override
    protected boolean validate(Context context, @Nullable Bundle dataBundle) {
        int days = getParams().optInt("count", -1);
        String operator = getParams().optString("operator", "=");
        // The variable is named days but holds the "count" parameter; -1 marks it absent.
        if(days == -1) {
            return false;
        }

        return StashUtils.compare(CloudManager.getSharedFilesOnCloud(context), days, operator);
    }

    @Override
    public String getName() {
        return "has_files_on_cloud";
    }
}
