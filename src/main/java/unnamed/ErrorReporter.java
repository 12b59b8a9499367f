package unnamed;

import android.util.Log;

/**
 * Error log of the app: breadcrumb lines and caught exceptions, written to the system log.
 */
public class ErrorReporter {

    private static final String TAG = "ErrorReporter";

    /**
     * Writes at warning level; report uses error level and includes the stack trace.
     */
    public static void log(String message) {
        Log.w(TAG, message);
    }

    public static void report(Throwable throwable) {
        Log.e(TAG, "Caught exception", throwable);
    }
}
