/*
 * Records a BI event through the AnalyticsTracker2 base, which is built from a Context, each time
 * trackResetEmailSent is called; the presenter calls it after sending a reset email.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;

import com.velvitra.stash.analytics.bi.BiEvent;

public final class PasswordResetTracker extends AnalyticsTracker2 {

    public final void trackResetEmailSent() {
        AnalyticsTracker2.trackBiEvent$default(this, BiEvent.ONBOARDING__PASSWORD_RESET_EMAIL_SENT, null, 2, null);
    }

    public PasswordResetTracker(Context context) {
        super(context);
        Intrinsics.checkParameterIsNotNull(context, "context");
    }
}
