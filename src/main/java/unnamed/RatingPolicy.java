/*
 * Decides whether a rating prompt may be shown. Each public check compares one locally stored
 * value against a limit read from Firebase Remote Config under a key named in string resources.
 * RatingStorage gathers those stored values: the item count from StashFileController, the install
 * time from PackageManager, and counters and a cooldown time from shared preferences. Its record
 * methods update those values. The checks are independent, and this class never combines them into
 * one decision.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;

import com.velvitra.stash.fileprovider.StashFileController;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.concurrent.TimeUnit;

public class RatingPolicy {

    static class RatingThresholds {

        /**
         * Thresholds are read from Remote Config on every call, so a new fetched config takes
         * effect without restarting. A key with no value yields 0, which makes its check pass
         * immediately.
         */
        private static long getUsageThreshold(Context context) {
            return FirebaseRemoteConfig.getInstance().getLong(context.getResources().getString(R.string.remote_key_rate_usage));
        }

        private static long getAppOpenThreshold(Context context) {
            return FirebaseRemoteConfig.getInstance().getLong(context.getResources().getString(R.string.remote_key_rate_session));
        }

        private static long getDisplayLimit(Context context) {
            return FirebaseRemoteConfig.getInstance().getLong(context.getResources().getString(R.string.remote_key_amazon_rating_limit));
        }

        private static long getCooldownHours(Context context) {
            return FirebaseRemoteConfig.getInstance().getLong(context.getResources().getString(R.string.remote_key_amazon_rating_cooldown));
        }
    }

    /**
     * Usage here means the total number of items StashFileController counts, not app launches.
     */
    public static boolean isUsageCountReached(Context context) {
        return RatingStorage.getUsageCount(context) >= RatingThresholds.getUsageThreshold(context);
    }

    public static boolean isInstalledForDay(Context context) {

        // toHours drops any partial hour, so 23 h 59 m since install gives 23 and the check fails.
        // If the install time cannot be read, getFirstInstallTime returns 0, the elapsed time
        // counts from the epoch, and the check passes.
        return millisToHours(System.currentTimeMillis() - RatingStorage.getFirstInstallTime(context)) >= 24;
    }

    public static boolean isAppOpenReached(Context context) {
        return RatingStorage.getAppOpenCount(context) >= RatingThresholds.getAppOpenThreshold(context);
    }

    /**
     * A stored 0 means no cooldown was ever recorded, so the check passes. Otherwise, with a
     * 72-hour cooldown recorded 80 hours ago, 80 >= 72 and the check passes.
     */
    public static boolean isCooldownOver(Context context) {
        return RatingStorage.getCooldownTimestamp(context) == 0 ||
                millisToHours(System.currentTimeMillis() - RatingStorage.getCooldownTimestamp(context)) >=
                        RatingThresholds.getCooldownHours(context);
    }

    /**
     * True once the number of times the prompt has been shown reaches the limit. For example, with
     * a limit of 3 and a count of 3, it returns true.
     */
    public static boolean isDisplayLimitReached(Context context) {
        return RatingStorage.getDisplayCount(context) >= RatingThresholds.getDisplayLimit(context);
    }

    /**
     * TimeUnit truncates toward zero, so 90 minutes becomes 1 hour.
     */
    private static long millisToHours(long millis) {
        return TimeUnit.MILLISECONDS.toHours(millis);
    }

    public static class RatingStorage {

        private static long getFirstInstallTime(Context context) {
            try {
                return context.getPackageManager()
                        .getPackageInfo(context.getApplicationContext().getPackageName(), 0)
                        .firstInstallTime;
            } catch (PackageManager.NameNotFoundException e) {
                // 0 stands for an unknown install time, which makes isInstalledForDay pass.
                return 0;
            }
        }

        private static long getUsageCount(Context context) {
            return StashFileController.getInstance(context.getApplicationContext()).countAllItems();
        }

        private static long getAppOpenCount(Context context) {
            return SharedPreferencesHelper.getInstance(context).getLong("key_app_open", 0L);
        }

        private static long getDisplayCount(Context context) {
            return SharedPreferencesHelper.getInstance(context).getLong("key_rating_display_count", 0L);
        }

        private static long getCooldownTimestamp(Context context) {
            return SharedPreferencesHelper.getInstance(context).getLong("key_rating_cooldown", 0L);
        }

        /**
         * Adds one to the stored launch count. A missing count starts from 0, so the first call
         * stores 1.
         */
        public static void recordAppOpen(Context context) {
            long appOpenCount = getAppOpenCount(context);
            SharedPreferencesHelper.getInstance(context).putLong("key_app_open", Long.valueOf(appOpenCount + 1));

        }

        /**
         * Adds one to the display count that isDisplayLimitReached compares against its limit.
         */
        public static void recordRatingDisplay(Context context) {
            long displayCount = getDisplayCount(context);
            SharedPreferencesHelper.getInstance(context).putLong("key_rating_display_count", Long.valueOf(displayCount + 1));
        }

        /**
         * Stores the current time in milliseconds. isCooldownOver subtracts it from the time of
         * its own call, and because it is nonzero, that check now measures real elapsed hours.
         */
        public static void recordRatingCooldown(Context context) {
            SharedPreferencesHelper.getInstance(context).putLong("key_rating_cooldown", Long.valueOf(System.currentTimeMillis()));
        }
    }


}
