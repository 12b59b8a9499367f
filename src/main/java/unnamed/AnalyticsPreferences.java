package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Typed access to the private "product_analytics" preferences file. All writes use apply, so they
 * are asynchronous.
 */
public class AnalyticsPreferences {

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("product_analytics", Context.MODE_PRIVATE);
    }

    public static int getInt(Context context, String key, int defValue) {
        return getPrefs(context).getInt(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        final SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getPrefs(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        final SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    /**
     * If the stored value has a different type, getString throws; the second read then fails the
     * same way and the default is returned.
     */
    public static String getString(Context context, String key, String defValue) {
        final SharedPreferences prefs = getPrefs(context);
        try {
            defValue = prefs.getString(key, defValue);
        } catch (Exception e) {
            try {
                final String aux = prefs.getString(key, null);
                if (aux != null) {
                    defValue = aux;
                }
            } catch (Exception ex) {
                //Discard
            }
        }

        return defValue;
    }

    public static void putString(Context context, String key, String value) {
        final SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * Falls back to a stored String holding a number, e.g. "42" is read as 42L. Any other type, or
     * text that does not parse, gives the default.
     */
    public static long getLong(Context context, String key, long defValue) {
        final SharedPreferences prefs = getPrefs(context);
        try {
            defValue = prefs.getLong(key, defValue);
        } catch (Exception e) {
            try {
                final String aux = prefs.getString(key, null);
                if (aux != null) {
                    defValue = Long.valueOf(aux);
                }
            } catch (Exception ex) {
                //Discard
            }
        }

        return defValue;
    }

    public static void putLong(Context context, String key, long value) {
        final SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public static boolean contains(Context context, String key) {
        return getPrefs(context).contains(key);
    }
}
