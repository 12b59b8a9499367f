package unnamed;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The global part of notification.cfg: the daily cap, the quiet time after a user action, each
 * trigger's cooldown (hours) and the channels.
 */
public class NotificationConfig {
    private final int dailyCap;
    private final int actionCooldownHours;
    private final Map<String, Integer> triggerCooldownHours;
    private final List<NotificationChannelConfig> channels;

    private NotificationConfig(int dailyCap, int actionCooldownHours, Map<String, Integer> triggerCooldownHours,
                               List<NotificationChannelConfig> channels) {
        this.dailyCap = dailyCap;
        this.actionCooldownHours = actionCooldownHours;
        this.triggerCooldownHours = triggerCooldownHours;
        this.channels = channels;
    }

    /** Reads the file's root; null when "settings" or "channels" is missing or malformed. */
    public static class Parser {
        private final JSONObject root;
        private final boolean debug;

        public Parser(JSONObject root, boolean debug) {
            this.root = root;
            this.debug = debug;
        }

        /**
         * Any failure makes the whole config null, including a bad channel color or a trigger
         * entry that is not an object. Nothing is partly read.
         */
        public NotificationConfig parse() {
            try {
                // A missing "settings" throws here, even though only optional keys are read from
                // it.
                JSONObject settings = root.getJSONObject("settings");
                Map<String, Integer> cooldowns = new HashMap<>();
                JSONObject triggers = root.optJSONObject("triggers");
                if (triggers != null) {
                    for (java.util.Iterator<String> it = triggers.keys(); it.hasNext(); ) {
                        String trigger = it.next();
                        // A trigger without "cooldown" gets 0, which never holds it back.
                        cooldowns.put(trigger, triggers.getJSONObject(trigger).optInt("cooldown", 0));
                    }
                }
                List<NotificationChannelConfig> channels = new ArrayList<>();
                // "channels" is required. An empty array gives a config with no channels.
                JSONArray channelsJson = root.getJSONArray("channels");
                for (int i = 0; i < channelsJson.length(); i++) {
                    channels.add(new NotificationChannelConfig(channelsJson.getJSONObject(i)));
                }
                NotificationConfig config = new NotificationConfig(settings.optInt("daily_cap", 0),
                        settings.optInt("action_cooldown", 0), cooldowns, channels);
                if (debug) {
                    Log.d("NotificationFactory", "Config: cap " + config.dailyCap + ", action cooldown "
                            + config.actionCooldownHours + "h, triggers " + cooldowns + ", " + channels.size() + " channels");
                }
                return config;
            } catch (Exception ex) {
                Log.d("NotificationFactory", "FAILED: Notification config error!", ex);
                return null;
            }
        }
    }

    public Collection<NotificationChannelConfig> getChannels() {
        return channels;
    }

    /**
     * Linear search in file order: the first channel with the id wins, and null comes back when
     * none matches.
     */
    public NotificationChannelConfig getChannel(String channelId) {
        for (NotificationChannelConfig channel : channels) {
            if (channel.getChannelId().equals(channelId)) {
                return channel;
            }
        }
        return null;
    }

    /** 0 means no cap. */
    public int getDailyCap() {
        return dailyCap;
    }

    public int getActionCooldownHours() {
        return actionCooldownHours;
    }

    /**
     * Unknown triggers count as 0 hours, the same as no cooldown.
     */
    public int getTriggerCooldownHours(String trigger) {
        Integer hours = triggerCooldownHours.get(trigger);
        return hours != null ? hours : 0;
    }
}
