/*
 * Logs the social onboarding screen in three places: a BI event carrying the file count under
 * "files_count", a named "onboarding_social_screen" event, and the install tracker's social
 * selection step.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;

import com.velvitra.stash.analytics.InstallTracker;
import com.velvitra.stash.analytics.bi.BiEvent;

import java.util.HashMap;

public final class SocialOnboardingTracker extends AnalyticsTracker2 {

    public SocialOnboardingTracker(@NonNull Context context) {
        super(context);
    }

    public void trackSocialScreen(int filesCount) {
        HashMap<String, Object> map = new HashMap<>();

        map.put("files_count", filesCount);
        trackBiEvent(BiEvent.ONBOARDING__PRE_ACCOUNT_SCREEN, map);
        trackEvent("onboarding_social_screen");
        InstallTracker.getInstance(getContext()).trackAccountSocialSelection();
    }
}
