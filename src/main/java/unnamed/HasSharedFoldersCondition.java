/*
 * Compares the size of SharedFolderManager's folder list with "count" under "operator", which
 * defaults to "=". A missing or -1 count fails first.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;

public class HasSharedFoldersCondition extends Segment {

    @Override
    protected boolean validate(Context context, @Nullable Bundle bundle) {
        int count = getParams().optInt("count", -1);
        String operator = getParams().optString("operator", "=");

        if (count == -1) {
            return false;
        }

        return StashUtils.compare(SharedFolderManager.getInstance(context).getFolders().size(), count, operator);
    }

    @Override
    public String getName() {
        return "has_shared_folders";
    }
}
