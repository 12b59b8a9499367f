/*
 * Passes when the whole days since the trial end time from PremiumManager.getTrialUntil, compared
 * with the "days" parameter by "operator" (default "="), hold. It fails when "days" is missing,
 * the time is zero or the trial end is a full day or more ahead.
 */
package unnamed;

import kotlin.jvm.internal.DefaultConstructorMarker;

import android.content.Context;
import android.os.Bundle;

import com.velvitra.stash.premium.data.PremiumManager;

import java.util.Date;

public final class TrialExpiredDaysCondition extends Segment {
    public static final Companion Companion = new Companion((DefaultConstructorMarker) null);

    @Override
    protected boolean validate(Context context, Bundle dataBundle) {
        final int days = this.getParams().optInt("days", -1);
        final String operator = this.getParams().optString("operator", "=");
        if (days == -1) {
            return false;
        } else {
            // A new PremiumManager is created on each validation call.
            final long trialInitTime = (new PremiumManager(context)).getTrialUntil();
            // Zero is treated as no trial recorded, so the condition fails rather than counting
            // from the epoch.
            if (trialInitTime == 0L) {
                return false;
            } else {
                final Date trialInitDate = new Date(trialInitTime);
                final Date today = new Date(System.currentTimeMillis());
                final int elapsedDays = (int) ((today.getTime() - trialInitDate.getTime()) / 86400000L);
                // Division truncates toward zero, so an end 12 hours ahead gives 0 and is compared
                // normally, while one 2 days ahead gives -2 and fails.
                return elapsedDays < 0 ? false : StashUtils.compare(elapsedDays, days, operator);
            }
        }
    }

    @Override
    public String getName() {
        return "days_since_trial_expired";
    }

    public final static class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
