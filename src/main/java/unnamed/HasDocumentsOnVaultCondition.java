/*
 * Compares the "stashed_documents" counter from AnalyticsPreferences (0 if never stored) with the
 * "count" param, using "operator", which defaults to "=". A missing count reads as -1 and fails.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;

public class HasDocumentsOnVaultCondition extends Segment {

    @Override
    protected boolean validate(Context context, @Nullable Bundle bundle) {
        int count = getParams().optInt("count", -1);
        String operator = getParams().optString("operator", "=");

        if (count == -1) {
            return false;
        }

        return StashUtils.compare(AnalyticsPreferences.getInt(context, "stashed_documents", 0), count, operator);
    }

    @Override
    public String getName() {
        return "has_documents_on_vault";
    }
}
