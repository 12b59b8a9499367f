package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.format.DateUtils;

import com.velvitra.notificationfactory.NotificationContent;
import com.velvitra.notificationfactory.NotificationMetadata;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

/**
 * The bookkeeping behind local notifications, kept in preferences: when the user last acted on one,
 * when each trigger last passed, each slug's and deeplink's cooldown, and how many were sent today.
 */
public final class NotificationHelper {
    private static final String PREFS = "notification_factory";
    private static final String LAST_ACTION = "last_action";
    private static final String TRIGGER_PREFIX = "trigger_";
    private static final String SLUG_COOLDOWN_PREFIX = "cooldown_until_";
    private static final String SLUG_COUNT_PREFIX = "sent_count_";
    private static final String DEEPLINK_COOLDOWN_PREFIX = "deeplink_cooldown_until_";
    private static final String DAY_SENT_TIME = "day_sent_time";
    private static final String DAY_SENT_COUNT = "day_sent_count";

    private static final Random random = new Random();

    private NotificationHelper() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Notification channels exist from API 26 (Android O) on.
     */
    public static boolean supportsChannels() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /** The user tapped a notification or one of its actions. */
    public static void recordAction(Context context) {
        prefs(context).edit().putLong(LAST_ACTION, System.currentTimeMillis()).apply();
    }

    /**
     * True when the trigger passes its checks: its own cooldown since it last passed, and the quiet
     * time after the user's last action. A passing trigger starts its cooldown again.
     */
    public static boolean isFiltered(Context context, NotificationConfig config, String trigger) {
        long now = System.currentTimeMillis();
        SharedPreferences prefs = prefs(context);
        long lastTrigger = prefs.getLong(TRIGGER_PREFIX + trigger, 0);
        // A stored 0 means the trigger never passed. Example: with a 24 h cooldown, a trigger that
        // passed at 10:00 yesterday passes again from 10:00 today. A 0 h cooldown never blocks.
        if (lastTrigger > 0 && now < lastTrigger + TimeUnit.HOURS.toMillis(config.getTriggerCooldownHours(trigger))) {
            return false;
        }
        long lastAction = prefs.getLong(LAST_ACTION, 0);
        if (lastAction > 0 && now < lastAction + TimeUnit.HOURS.toMillis(config.getActionCooldownHours())) {
            return false;
        }
        // Written only on a pass, so blocked attempts do not push the cooldown further out.
        prefs.edit().putLong(TRIGGER_PREFIX + trigger, now).apply();
        return true;
    }

    /** The notifications configured for the trigger, in file order; null when the trigger has none. */
    public static List<NotificationMetadata> parseNotifications(JSONObject root, String trigger) {
        JSONObject triggers = root.optJSONObject("triggers");
        JSONObject triggerJson = triggers != null ? triggers.optJSONObject(trigger) : null;
        JSONArray notifications = triggerJson != null ? triggerJson.optJSONArray("notifications") : null;
        if (notifications == null) {
            return null;
        }
        List<NotificationMetadata> result = new ArrayList<>();
        for (int i = 0; i < notifications.length(); i++) {
            JSONObject notification = notifications.optJSONObject(i);
            // Non-object entries and entries the factory builds as null are skipped. The list can
            // therefore be empty, but not null, once the array exists.
            NotificationMetadata metadata = notification != null
                    ? new NotificationMetadata.MetadataFactory(trigger, notification).build() : null;
            if (metadata != null) {
                result.add(metadata);
            }
        }
        return result;
    }

    public static boolean isOnCooldown(Context context, String slug) {
        // With nothing stored, the default 0 lies in the past, so an unseen slug is never on
        // cooldown.
        return System.currentTimeMillis() < prefs(context).getLong(SLUG_COOLDOWN_PREFIX + slug, 0);
    }

    public static boolean isDeeplinkOnCooldown(Context context, String deepLink) {
        return System.currentTimeMillis() < prefs(context).getLong(DEEPLINK_COOLDOWN_PREFIX + deepLink, 0);
    }

    public static boolean isDailyCapReached(Context context, NotificationConfig config) {
        return config.getDailyCap() > 0 && sentToday(prefs(context)) >= config.getDailyCap();
    }

    private static int sentToday(SharedPreferences prefs) {
        // A count from an earlier day reads as 0. DateUtils.isToday uses the device's time zone.
        return DateUtils.isToday(prefs.getLong(DAY_SENT_TIME, 0)) ? prefs.getInt(DAY_SENT_COUNT, 0) : 0;
    }

    /**
     * The content named by the trigger's content tag, or else one of the notification's contents
     * at random.
     */
    public static NotificationContent buildContent(NotificationMetadata metadata, String contentTag) {
        List<NotificationContent> contents = metadata.getContents();
        if (contentTag != null) {
            for (NotificationContent content : contents) {
                if (contentTag.equals(content.getTag())) {
                    return content;
                }
            }
        }
        // Precondition: contents is not empty, since nextInt(0) throws IllegalArgumentException. A
        // null or unmatched tag falls through to the random pick.
        return contents.get(random.nextInt(contents.size()));
    }

    /**
     * Counts the notification as sent: its slug's next cooldown (the n-th entry of its cooldown
     * list, in hours, the last one repeating), its deeplink's cooldown and today's count.
     */
    public static void recordSent(Context context, NotificationMetadata metadata, NotificationConfig config) {
        long now = System.currentTimeMillis();
        SharedPreferences prefs = prefs(context);
        // Number of earlier sends. It is used as the index into the cooldown list before being
        // raised.
        int count = prefs.getInt(SLUG_COUNT_PREFIX + metadata.getSlug(), 0);
        List<Integer> cooldowns = metadata.getCooldownList();
        SharedPreferences.Editor editor = prefs.edit();
        if (!cooldowns.isEmpty()) {
            // Example with cooldowns [24, 48, 168]: the first send gets 24 h, the second 48 h, the
            // third and later 168 h. An empty list leaves the slug's cooldown as it was, but the
            // count still rises.
            int hours = cooldowns.get(Math.min(count, cooldowns.size() - 1));
            editor.putLong(SLUG_COOLDOWN_PREFIX + metadata.getSlug(), now + TimeUnit.HOURS.toMillis(hours));
        }
        editor.putInt(SLUG_COUNT_PREFIX + metadata.getSlug(), count + 1);
        editor.putLong(DEEPLINK_COOLDOWN_PREFIX + metadata.getDeepLink(), now + TimeUnit.HOURS.toMillis(metadata.getDeeplinkCooldown()));
        // Read from prefs before apply. The first send of a new day therefore stores 1, not
        // yesterday's count plus one.
        editor.putInt(DAY_SENT_COUNT, sentToday(prefs) + 1);
        editor.putLong(DAY_SENT_TIME, now);
        editor.apply();
    }
}
