/*
 * Passes when the total item count from StashFileController satisfies the comparison against
 * "count" under "operator", which defaults to "=".
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.velvitra.stash.fileprovider.StashFileController;

public class HasFilesOnVaultCondition extends Segment {

    @Override
    protected boolean validate(Context context, @Nullable Bundle bundle) {
        int count = getParams().optInt("count", -1);
        String operator = getParams().optString("operator", "=");

        // -1 marks an absent count, so an explicit count of -1 also fails, before any file
        // counting happens.
        if (count == -1) {
            return false;
        }

        int total = StashFileController.getInstance(context).countAllItems();

        return StashUtils.compare(total, count, operator);
    }

    @Override
    public String getName() {
        return "has_files_on_vault";
    }
}
