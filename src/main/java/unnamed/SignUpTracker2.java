/*
 * Logs the onboarding sign-up screen three ways: a BI event and a named event, both with
 * files_count, and a sign-up record in the shared InstallTracker for this tracker's context.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;

import com.velvitra.stash.analytics.InstallTracker;
import com.velvitra.stash.analytics.bi.BiEvent;

import java.util.HashMap;

public final class SignUpTracker2 extends AnalyticsTracker2 {

    public SignUpTracker2(Context context) {
        super(context);
        Intrinsics.checkParameterIsNotNull(context, "context");
    }

    public final void trackSignUpScreen(int filesCount) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("files_count",  filesCount);
        trackBiEvent(BiEvent.ONBOARDING__SIGN_UP_SCREEN, params);
        trackEvent("onboarding_signup_screen", params);
        InstallTracker.getInstance(getContext()).trackSignUp();
    }
}
