/*
 * Converts the "status" tier string to a status code with PremiumManager.tierToStatus and passes
 * when it equals the current getStatus. A missing tier is passed as an empty string.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.velvitra.stash.premium.data.PremiumManager;

public class PremiumStatusCondition extends Segment {

    @Override
    protected boolean validate(Context context, @Nullable Bundle bundle) {
        String statusTier = getParams().optString("status", "");
        PremiumManager premiumManager = new PremiumManager(context);
        return premiumManager.getStatus() == premiumManager.tierToStatus(statusTier);
    }

    @Override
    public String getName() {
        return "premium_status";
    }
}
