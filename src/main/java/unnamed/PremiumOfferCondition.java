/*
 * Ignores its params and bundle, and passes whenever a new PremiumManager reports
 * isTrialPaywallDue.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.velvitra.stash.premium.data.PremiumManager;

public class PremiumOfferCondition extends Segment {

    @Override
    protected boolean validate(Context context, @Nullable Bundle segmentParams) {
        PremiumManager premiumManager = new PremiumManager(context);
        return premiumManager.isTrialPaywallDue();
    }

    @Override
    public String getName() {
        return "premium_offer";
    }
}
