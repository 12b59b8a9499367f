/*
 * Decides per endpoint whether a report or a full report should be sent, from the last send time
 * and cooldown stored in PrefsStore under keys suffixed with the endpoint id. Callers check
 * shouldSendReport or isFullReportDue, then call a record method after sending so the next check
 * sees the new time and cooldown. All times are Clock milliseconds.
 */
package unnamed;

import android.content.Context;

import com.velvitra.psafebi.EndPointInfo;

public class ReportThrottler {
    private static final String CURRENT_REPORT_COOLDOWN_PREFIX = "current_report_cooldown_";
    private static final String CURRENT_FULL_REPORT_COOLDOWN_PREFIX = "current_full_report_cooldown_";
    private static final String LAST_REPORT_SENT_TIME_PREFIX = "last_report_sent_time_";
    private static final String LAST_FULL_REPORT_SENT_TIME_PREFIX = "last_full_report_sent_time_";

    private Context context;
    private SessionConfig config;
    private PrefsStore prefs;
    private Clock clock;

    /**
     * A null config is replaced with SessionConfig's default, so recordReportSentWithConfig always
     * has one.
     */
    public ReportThrottler(Context context, SessionConfig config) {
        this.context = context;
        this.config = config;
        this.prefs = new PrefsStore(this.context);
        this.clock = new Clock();

        if (this.config == null) {
            this.config = SessionConfig.COMPANION.createDefault();
        }
    }

    /**
     * True when a full report is due, when now is past the last send plus the cooldown, or when
     * now is earlier than the last send, as after a clock change. Example: with last 1000 and
     * cooldown 500, now 1600 sends, 1400 waits and 900 sends. With nothing stored, both values are
     * 0, so any positive time sends.
     */
    public boolean shouldSendReport(EndPointInfo endPoint) {
        return isFullReportDue(endPoint) ||
                (clock.getCurrentTimeMillis() > getLastReportSentTime(endPoint) + getReportCooldown(endPoint) ||
                        clock.getCurrentTimeMillis() < getLastReportSentTime(endPoint));
    }

    public boolean isFullReportDue(EndPointInfo endPoint) {
        // Only STATE endpoints ever get full reports. The same past-cooldown or clock-went-back
        // test applies to the full-report values.
        if (endPoint.getType() != EndPointInfo.EndPointType.STATE) return false;
        return clock.getCurrentTimeMillis() > getLastFullReportSentTime(endPoint) + getFullReportCooldown(endPoint) ||
                clock.getCurrentTimeMillis() < getLastFullReportSentTime(endPoint);
    }

    /**
     * Stores the endpoint's own send intervals as the next cooldowns and now as the send time. The
     * full-report values change only when fullReport is true.
     */
    public void recordReportSent(EndPointInfo endPoint, boolean fullReport) {
        prefs.putLong2(CURRENT_REPORT_COOLDOWN_PREFIX + endPoint.getId(), endPoint.getReportSendTime(context));
        prefs.putLong2(LAST_REPORT_SENT_TIME_PREFIX + endPoint.getId(), clock.getCurrentTimeMillis());
        if (fullReport) {
            prefs.putLong2(CURRENT_FULL_REPORT_COOLDOWN_PREFIX + endPoint.getId(), endPoint.getFullReportSendTime(context));
            prefs.putLong2(LAST_FULL_REPORT_SENT_TIME_PREFIX + endPoint.getId(), clock.getCurrentTimeMillis());
        }
    }

    /**
     * Same bookkeeping, but both cooldowns are set to the config's session length instead of the
     * endpoint's values.
     */
    public void recordReportSentWithConfig(EndPointInfo endPoint, boolean fullReport) {
        prefs.putLong2(CURRENT_REPORT_COOLDOWN_PREFIX + endPoint.getId(), config.getSessionLength());
        prefs.putLong2(LAST_REPORT_SENT_TIME_PREFIX + endPoint.getId(), clock.getCurrentTimeMillis());
        if (fullReport) {
            prefs.putLong2(CURRENT_FULL_REPORT_COOLDOWN_PREFIX + endPoint.getId(), config.getSessionLength());
            prefs.putLong2(LAST_FULL_REPORT_SENT_TIME_PREFIX + endPoint.getId(), clock.getCurrentTimeMillis());
        }
    }

    private long getReportCooldown(EndPointInfo endPoint) {
        return prefs.getLong2(CURRENT_REPORT_COOLDOWN_PREFIX + endPoint.getId(), 0);
    }

    private long getFullReportCooldown(EndPointInfo endPoint) {
        return prefs.getLong2(CURRENT_FULL_REPORT_COOLDOWN_PREFIX + endPoint.getId(), 0);
    }

    private long getLastReportSentTime(EndPointInfo endPoint) {
        return prefs.getLong2(LAST_REPORT_SENT_TIME_PREFIX + endPoint.getId(), 0);
    }

    private long getLastFullReportSentTime(EndPointInfo endPoint) {
        return prefs.getLong2(LAST_FULL_REPORT_SENT_TIME_PREFIX + endPoint.getId(), 0);
    }
}
