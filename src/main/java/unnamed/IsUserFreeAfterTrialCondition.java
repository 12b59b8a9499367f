/*
 * Ignores its params and passes only when PremiumManager reports status 0 and no paywall is
 * needed.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.velvitra.stash.premium.data.PremiumManager;

public class IsUserFreeAfterTrialCondition extends Segment {

    /**
     * Public, static and non-final. ConditionRegistry reads it as the registration key, so
     * assigning it changes that key.
     */
    public static String NAME = "is_user_free_after_trial";

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    protected boolean validate(Context context, @Nullable Bundle bundle) {
        PremiumManager premiumManager = new PremiumManager(context);
        int status = premiumManager.getStatus();
        boolean paywallNeeded = premiumManager.isPayWallNeeded();
        return status == 0 && !paywallNeeded;
    }
}
