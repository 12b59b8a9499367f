/*
 * Passes when the whole days since first install, from StashUtils.getFirstInstallTime, compared
 * with the "days" parameter by "operator" (default "="), hold. A missing "days" fails; unlike the
 * sync and trial conditions there is no zero-time check.
 */
package unnamed;

import kotlin.jvm.internal.DefaultConstructorMarker;

import android.content.Context;
import android.os.Bundle;

import java.util.Date;

public final class InstallDaysCondition extends Segment {
    public static final Companion Companion = new Companion(null);

    @Override
    protected boolean validate(Context context, Bundle dataBundle) {
        final int days = this.getParams().optInt("days", -1);
        final String operator = this.getParams().optString("operator", "=");
        // -1 is the default for a missing "days", so a configured -1 fails too.
        if (days == -1) {
            return false;
        } else {
            final Date installDate = new Date(StashUtils.getFirstInstallTime(context));
            final Date today = new Date(System.currentTimeMillis());
            // 86400000 ms is one day and the division truncates, so an install 10.5 days ago
            // yields 10, which passes with days 10 and "=".
            final int elapsedDays = (int) ((today.getTime() - installDate.getTime()) / 86400000L);
            return StashUtils.compare(elapsedDays, days, operator);
        }

    }

    @Override
    public String getName() {
        return "days_since_install";
    }

    public final static class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
