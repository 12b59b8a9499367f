/*
 * Compares the "stashed_videos" counter kept in AnalyticsPreferences (0 if never stored) with
 * "count" under "operator", which defaults to "=". A missing or -1 count fails.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;

public class HasVideosOnVaultCondition extends Segment {

    @Override
    protected boolean validate(Context context, @Nullable Bundle bundle) {
        int count = getParams().optInt("count", -1);
        String operator = getParams().optString("operator", "=");

        if (count == -1) {
            return false;
        }

        return StashUtils.compare(AnalyticsPreferences.getInt(context, "stashed_videos", 0), count, operator);
    }

    @Override
    public String getName() {
        return "has_videos_on_vault";
    }
}
