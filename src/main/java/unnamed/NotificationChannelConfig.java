package unnamed;

import android.graphics.Color;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One Android notification channel as notification.cfg describes it.
 */
public class NotificationChannelConfig {
    private final String channelId;
    private final String name;
    private final String description;
    private final int importance;
    private final boolean lightsEnabled;
    private final int lightColor;
    private final boolean vibrationEnabled;
    private final boolean showBadge;

    /**
     * Missing "id" or "name" throws JSONException. Other keys fall back to defaults: importance 3,
     * lights and vibration off, badge on.
     */
    NotificationChannelConfig(JSONObject json) throws JSONException {
        channelId = json.getString("id");
        name = json.getString("name");
        description = json.optString("description", "");
        importance = json.optInt("importance", 3);
        lightsEnabled = json.optBoolean("lights", false);
        // Takes "#RRGGBB" or "#AARRGGBB". An unparsable color throws IllegalArgumentException, not
        // JSONException.
        lightColor = Color.parseColor(json.optString("light_color", "#FFFFFF"));
        vibrationEnabled = json.optBoolean("vibration", false);
        showBadge = json.optBoolean("badge", true);
    }

    public String getChannelId() {
        return channelId;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public int getImportance() {
        return importance;
    }

    public boolean getLightsEnabled() {
        return lightsEnabled;
    }

    public int getLightColor() {
        return lightColor;
    }

    public boolean getVibrationEnabled() {
        return vibrationEnabled;
    }

    public boolean getShowBadge() {
        return showBadge;
    }
}
