/*
 * Passes when the whole hours left until PremiumManager's countdown end equal the "hours" param. A
 * missing or -1 value fails.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.velvitra.stash.premium.data.PremiumManager;

public class OfferHoursRemainingCondition extends Segment {

    public static String NAME = "offer_hours_remaining";

    @Override
    protected boolean validate(Context context, @Nullable Bundle bundle) {
        int hours = getParams().optInt("hours", -1);

        if (hours == -1) {
            return false;
        } else {
            PremiumManager premiumManager = new PremiumManager(context);
            long countDownEnd = premiumManager.getCountdownEnd();
            long diff = countDownEnd - System.currentTimeMillis();
            // Division truncates toward zero. For example, 5,400,000 ms (1.5 h) gives 1, and
            // -1,800,000 ms gives 0, so "hours": 0 still matches during the first hour after the
            // countdown ends.
            int hoursLeft = (int) (diff / 60 / 60 / 1000);

            return hours == hoursLeft;
        }
    }

    @Override
    public String getName() {
        return null;
    }
}
