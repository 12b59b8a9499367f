/*
 * Compares PremiumManager.getTrialDaysLeft with the "days" param under "operator", which defaults
 * to "=".
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.velvitra.stash.premium.data.PremiumManager;

public class TrialDaysRemainingCondition extends Segment {

    public static String NAME = "trial_days_remaining";

    @Override
    protected boolean validate(Context context, @Nullable Bundle bundle) {
        int totalDays = getParams().optInt("days", -1);
        String operator = getParams().optString("operator", "=");

        // A missing or -1 "days" value fails before PremiumManager is created.
        if (totalDays == -1) {
            return false;
        } else {
            PremiumManager premiumManager = new PremiumManager(context);
            int trialDaysLeft = premiumManager.getTrialDaysLeft();
            return StashUtils.compare(trialDaysLeft, totalDays, operator);
        }
    }

    @Override
    public String getName() {
        // Returns null; ConditionRegistry binds this class under the current value of NAME.
        return null;
    }
}
