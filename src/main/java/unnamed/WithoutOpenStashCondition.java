/*
 * Passes when at least the "days" parameter's number of days has passed since the last open time
 * stored in SharedPreferencesHelper. It takes no operator and has no missing-parameter failure.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;

public class WithoutOpenStashCondition extends Segment {

    @Override
    protected boolean validate(Context context, @Nullable Bundle dataBundle) {
        // A missing "days" reads as 0, so the condition passes whenever the stored last open time
        // is not in the future.
        long days = getParams().optInt("days", 0);
        // get time without open stash
        long openStashDifferenceInTime = System.currentTimeMillis() - SharedPreferencesHelper.getInstance(context).getLastOpenTime();
        // The int is widened to long before multiplying, so 3 days gives 259200000 ms without int
        // overflow.
        long targetTimeInMilliseconds = days * 24 * 60 * 60 * 1000;
        return openStashDifferenceInTime >= targetTimeInMilliseconds;
    }

    @Override
    public String getName() {
        return "days_without_open_stash";
    }
}
