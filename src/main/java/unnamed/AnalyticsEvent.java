package unnamed;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * A product analytics event: its name is the path segments joined with dots, e.g.
 * {"cloud_backup", "setup", "click"} is "cloud_backup.setup.click", plus its parameters.
 */
public class AnalyticsEvent {
    private final String name;
    /**
     * One value per key; adding a key again replaces its value.
     */
    private final Map<String, Object> params = new HashMap<String, Object>();

    /**
     * A null path throws. An empty path gives the name "", and a single segment is the name as it
     * stands.
     */
    public AnalyticsEvent(String[] path) {
        StringBuilder builder = new StringBuilder();
        for (String segment : path) {
            if (builder.length() > 0) {
                builder.append('.');
            }
            builder.append(segment);
        }
        name = builder.toString();
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the live map, so changes to it change the event.
     */
    public Map<String, Object> getParams() {
        return params;
    }

    public void addParam(String key, Object value) {
        params.put(key, value);
    }

    public void putString(String key, String value) {
        params.put(key, value);
    }

    public void putInt(String key, int value) {
        params.put(key, value);
    }

    public void putFloat(String key, float value) {
        params.put(key, value);
    }

    /**
     * Integer, Long, Float, Double and Boolean keep their type. Any other value goes in as its
     * toString, so a Short becomes a string, and null values are left out.
     */
    public Bundle getBundle() {
        Bundle bundle = new Bundle();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof Integer) {
                bundle.putInt(entry.getKey(), (Integer) value);
            } else if (value instanceof Long) {
                bundle.putLong(entry.getKey(), (Long) value);
            } else if (value instanceof Float) {
                bundle.putFloat(entry.getKey(), (Float) value);
            } else if (value instanceof Double) {
                bundle.putDouble(entry.getKey(), (Double) value);
            } else if (value instanceof Boolean) {
                bundle.putBoolean(entry.getKey(), (Boolean) value);
            } else if (value != null) {
                bundle.putString(entry.getKey(), value.toString());
            }
        }
        return bundle;
    }
}
