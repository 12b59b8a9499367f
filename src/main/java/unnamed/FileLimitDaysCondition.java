/*
 * Passes when the whole days elapsed since the file controller's sync timestamp, compared with the
 * "days" parameter by "operator" (default "="), hold. It fails when "days" is missing or the
 * timestamp is zero, and it reads nothing from the bundle.
 */
package unnamed;

import kotlin.jvm.internal.DefaultConstructorMarker;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.os.Bundle;

import com.velvitra.stash.fileprovider.StashFileController;

import java.util.Date;

public final class FileLimitDaysCondition extends Segment {
    public static final FileLimitDaysCondition.Companion Companion = new FileLimitDaysCondition.Companion((DefaultConstructorMarker) null);

    @Override
    protected boolean validate(Context context, Bundle dataBundle) {
        final int days = this.getParams().optInt("days", -1);
        final String operator = this.getParams().optString("operator", "=");
        // -1 is the default for a missing "days", so a configured -1 also fails.
        if (days == -1) {
            return false;
        } else {
            final StashFileController fileController = StashFileController.getInstance(context);
            Intrinsics.checkExpressionValueIsNotNull(fileController, "fileController");
            final long syncTimestamp = fileController.getSyncTimestamp();
            // A zero timestamp is treated as no recorded sync, so the condition fails instead of
            // counting days from the epoch.
            if (syncTimestamp == 0L) {
                return false;
            } else {
                final Date syncDate = new Date(syncTimestamp);
                final Date today = new Date(System.currentTimeMillis());
                // 86400000 ms is one day and integer division truncates, so a sync 36 hours ago
                // gives 1 and one 20 hours ago gives 0.
                final int elapsedDays = (int) ((today.getTime() - syncDate.getTime()) / 86400000L);
                return StashUtils.compare(elapsedDays, days, operator);
            }
        }

    }

    @Override
    public String getName() {
        return "days_since_file_limit_reached";
    }

    public final static class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
