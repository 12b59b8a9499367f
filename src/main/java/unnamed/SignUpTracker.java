/*
 * Logs the sign-up account screen in three places: a BI event carrying the file count under
 * "files_count", a named event, and the install tracker's account selection step.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;

import com.velvitra.stash.analytics.InstallTracker;
import com.velvitra.stash.analytics.bi.BiEvent;

import java.util.HashMap;

public final class SignUpTracker extends AnalyticsTracker2 {

    public SignUpTracker(@NonNull Context context) {
        super(context);
    }

    public void trackAccountScreen(int filesCount) {
        HashMap<String, Object> map = new HashMap<>();

        map.put("files_count", filesCount);
        trackBiEvent(BiEvent.ONBOARDING__ACCOUNT_SELECTION_SCREEN, map);
        trackEvent("onboarding_account_screen");
        InstallTracker.getInstance(getContext()).trackAccountSelection();
    }
}
