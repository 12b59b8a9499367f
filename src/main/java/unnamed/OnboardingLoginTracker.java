/*
 * Sends the onboarding login analytics: the screen view goes out both as a BI event with a
 * files_count parameter and as a named event, while the forgot-password click goes out only as a
 * BI event.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;

import com.velvitra.stash.analytics.bi.BiEvent;

import java.util.HashMap;

public final class OnboardingLoginTracker extends AnalyticsTracker2 {

    public OnboardingLoginTracker(Context context) {
        super(context);
        Intrinsics.checkParameterIsNotNull(context, "context");
    }

    public final void trackLoginScreen(int filesCount) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("files_count",  filesCount);
        trackBiEvent(BiEvent.ONBOARDING__LOGIN_SCREEN, params);
        trackEvent("onboarding_login_screen");
    }

    public final void trackForgotPasswordClick() {
        trackBiEvent(BiEvent.ONBOARDING__FORGOT_PASSWORD_CLICK);
    }
}
