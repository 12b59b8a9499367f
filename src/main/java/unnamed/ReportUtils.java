/*
 * Static helpers for building reports: bit-flag tests, map-to-JSON conversion with sorted keys,
 * UTC timestamp formatting, key-wise summing of two JSON count objects, and JSON comparison by
 * serialized text.
 */
package unnamed;

import android.text.TextUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportUtils {
    /**
     * One formatter is shared by all calls and fixed to UTC in the static block, so output does
     * not depend on the device time zone.
     */
    private static final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
    static {
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    public static boolean hasFlag(BiEvent2 biEvent, int flag) {
        return hasBits(biEvent.getFlags(), flag);
    }

    /**
     * A null map gives null. Keys are inserted in sorted order, and a JSONException from put is
     * rethrown as IllegalArgumentException.
     */
    public static JSONObject mapToJson(Map<String, ?> extrasMap) {
        if (extrasMap == null) {
            return null;
        }

        try {
            JSONObject result = new JSONObject();
            List<String> keysList = new ArrayList<>(extrasMap.keySet());
            Collections.sort(keysList);
            for (String key : keysList) {
                Object value = extrasMap.get(key);
                result.put(key, value);
            }

            return result;
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * True only when every mask bit is set. Example: value 0b1011 with mask 0b0011 is true, and
     * with mask 0b0110 false; mask 0 is always true.
     */
    public static boolean hasBits(int value, int mask) {
        return (value & mask) == mask;
    }

    /**
     * Takes milliseconds since the epoch, so 0 formats as 1970-01-01 00:00:00.000.
     */
    public static String formatTimestamp(long timestamp) {
        return dateFormat.format(timestamp);
    }

    /**
     * If either side is null, the other is returned as is. Otherwise every key from either object,
     * in sorted order, gets the sum of both int values, and missing or unreadable values count as
     * 0. Example: {"a":1,"b":2} plus {"b":3,"c":4} gives {"a":1,"b":5,"c":4}.
     */
    public static JSONObject sumJson(JSONObject obj1, JSONObject obj2) {
        if (obj1 == null || obj2 == null) {
            return obj1 == null ? obj2 : obj1;
        }
        Set<String> keys = new TreeSet<>();
        for (Iterator<String> iterator = obj1.keys(); iterator.hasNext(); ) {
            keys.add(iterator.next());
        }
        for (Iterator<String> iterator = obj2.keys(); iterator.hasNext(); ) {
            keys.add(iterator.next());
        }
        JSONObject result = new JSONObject();
        try {
            for (String key : keys) {
                result.put(key, obj1.optInt(key) + obj2.optInt(key));
            }
            return result;
        } catch (JSONException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Two nulls are equal and one null is not. Otherwise the serialized strings must match, so key
     * order in the output affects the result.
     */
    public static boolean jsonEquals(JSONObject o1, JSONObject o2) {
        if (o1 == null || o2 == null) {
            return o1 == o2;
        }

        return TextUtils.equals(o1.toString(), o2.toString());
    }
}
