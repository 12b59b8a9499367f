/*
 * Provides static logging calls by tag, message and throwable, which callers such as
 * DeviceIdProvider use without checks.
 */
package unnamed;

// Logging is disabled: every method is a no-op.
public class Logger {

    public static void debug(String tag, String message) {
    }

    public static void logDebugWithError(String tag, String message, Throwable throwable) {
    }

    public static void logError(String tag, Throwable throwable) {
    }

    public static void logError(String tag, String message) {
    }

    public static void logWarning(String tag, String message) {
    }

    public static void logWarningWithError(String tag, String message, Throwable throwable) {
    }

    /**
     * The only method with a body forwards with an empty message, so it is as silent as the rest.
     */
    public static void logWarningError(String tag, Throwable throwable) {
        logWarningWithError(tag, "", throwable);
    }

    public static void logInfo(String tag, String message) {
    }

}
