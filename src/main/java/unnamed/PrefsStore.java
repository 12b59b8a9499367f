/*
 * Reads and writes string, int and long values in one private SharedPreferences file, looked up by
 * name on each call and shared by every instance.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsStore {

    private static final String VELVITRA_BI_SP_NAME = "com.velvitra.psafebi.VELVITRA_BI_SP_NAME";

    private Context context;

    /**
     * Keeps the application context, so a store built from an activity does not hold that
     * activity.
     */
    public PrefsStore(Context context) {
        this.context = context.getApplicationContext();
    }

    public String getString2(String key, String defValue) {
        return getPrefs().getString(key, defValue);
    }

    /**
     * apply() updates the in-memory values at once and writes to disk in the background, so a
     * following get sees the new value.
     */
    public void putString2(String key, String value) {
        getPrefs().edit().putString(key, value).apply();
    }

    public int getInt2(String key, int defValue) {
        return getPrefs().getInt(key, defValue);
    }

    public void putInt2(String key, int value) {
        getPrefs().edit().putInt(key, value).apply();
    }

    public long getLong2(String key, long defValue) {
        return getPrefs().getLong(key, defValue);
    }

    public void putLong2(String key, long value) {
        getPrefs().edit().putLong(key, value).apply();
    }

    private SharedPreferences getPrefs() {
        return context.getSharedPreferences(VELVITRA_BI_SP_NAME, Context.MODE_PRIVATE);
    }
}
