package unnamed;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Day and date conversions shared by the premium checks and the gallery's date sections.
 */
public final class DateUtils {

    private DateUtils() {
    }

    /**
     * Whole days in a span, counting a started day as a day: 6 days and 1 hour give 7.
     */
    public static int toDays(long millis) {
        // A span of zero gives 0. Negative spans round toward zero, so -1.5 days gives -1.
        return (int) Math.ceil(millis / (double) TimeUnit.DAYS.toMillis(1));
    }

    public static long daysToMillis(int days) {
        return TimeUnit.DAYS.toMillis(days);
    }

    public static String formatDate(String pattern, long timestamp) {
        // Uses a fresh formatter each call, so no formatter instance is shared between threads.
        // The output uses the default locale and time zone.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(timestamp));
    }
}
