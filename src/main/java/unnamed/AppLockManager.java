/*
 * Keeps app lock state behind one process-wide instance: it opens the app lock database, says
 * whether any package is on the blocked list, gives a popularity score per package from remote app
 * config, and stores a one-time notice flag in shared preferences. The database handle and the
 * popularity map are static, so every caller shares them. getInstance builds the instance under a
 * lock on first use, and the first context passed is the one used to open the database.
 */
package unnamed;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.velvitra.stash.StashApplication;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONObject;

public final class AppLockManager {
    private static AppLockManager instance;
    /**
     * Set by the constructor from the helper's writable database; read by getBlockedPackages.
     */
    private static SQLiteDatabase database;
    /**
     * Package name to popularity score, loaded lazily by getPopularity; an empty map is taken to
     * mean not loaded yet.
     */
    private static final HashMap<String, Integer> featuredApps = new HashMap();
    public static final Companion Companion = new Companion((DefaultConstructorMarker)null);

    private AppLockManager(Context applicationContext) {
        AppLockDatabaseHelper dbHelper = AppLockDatabaseHelper.getInstance(applicationContext.getApplicationContext(), 1);
        Intrinsics.checkExpressionValueIsNotNull(dbHelper, "AppLockDatabaseCreator.w\u2026xt.applicationContext, 1)");
        database = dbHelper.getWritableDatabase();
    }

    public static final AppLockManager getInstance(Context context) {
        return Companion.getInstance(context);
    }

    /**
     * Reads every row of blocked_apps and keeps the non-empty pkg_name values; being a set,
     * repeated names collapse. A null cursor yields an empty set.
     */
    private final HashSet getBlockedPackages() {
        HashSet pkgs = new HashSet();
        SQLiteDatabase db = database;
        if(db == null) {
            Intrinsics.throwNpe();
        }

        Cursor cursor = db.query("blocked_apps", AppLockDatabaseHelper.BlockedAppsTable.projection, (String)null, (String[])null, (String)null, (String)null, (String)null);
        if(cursor != null) {
            if(cursor.moveToFirst()) {
                do {
                    String name = this.getColumnString(cursor, "pkg_name");
                    if(!TextUtils.isEmpty((CharSequence)name)) {
                        pkgs.add(name);
                    }
                } while(cursor.moveToNext());
            }

            cursor.close();
        }

        return pkgs;
    }

    /**
     * Runs the full query on every call; true when at least one non-empty package name is stored.
     */
    public final boolean hasBlockedApps() {
        return this.getBlockedPackages().size() > 0;
    }

    /**
     * Returns "" when the cursor has no such column; a NULL cell makes the not-null check throw
     * instead of returning null.
     */
    private final String getColumnString(Cursor cursor, String columnName) {
        String value = "";
        int index = cursor.getColumnIndex(columnName);
        if(index >= 0) {
            value = cursor.getString(index);
            Intrinsics.checkExpressionValueIsNotNull(value, "cursor.getString(column)");
        }

        return value;
    }

    /**
     * On first use fills featuredApps from the "app_lock"/"popularity" config object, then looks
     * the package up. Each value goes through optInt, so a value that is not a number becomes 0. A
     * missing or empty config leaves the map empty, so the config is read again on the next call.
     * For example, with config {"a.b": 5}, getPopularity("a.b") returns 5 and any other name
     * returns 0.
     */
    public final int getPopularity(String pkgName) {
        Intrinsics.checkParameterIsNotNull(pkgName, "app");
        JSONObject appConfigJson;
        if(featuredApps.isEmpty()) {
            JSONObject config = AppConfig2.getDefault(StashApplication.getAppContext()).getJsonObject("app_lock", "popularity");
            appConfigJson = config;
            if(config == null) {
                appConfigJson = new JSONObject();
            }

            Iterator keysIterator = appConfigJson.keys();

            while(keysIterator.hasNext()) {
                Object next = keysIterator.next();
                Intrinsics.checkExpressionValueIsNotNull(next, "keyIterator.next()");
                String key = (String)next;
                HashMap apps = featuredApps;
                Object appKey = key;
                int popularity = appConfigJson.optInt(key, 0);
                apps.put(appKey, Integer.valueOf(popularity));
            }
        }

        int result;
        if(featuredApps.containsKey(pkgName)) {
            Object value = featuredApps.get(pkgName);
            if(value == null) {
                Intrinsics.throwNpe();
            }

            Intrinsics.checkExpressionValueIsNotNull(value, "FEATURED_APPS[app]!!");
            result = ((Number)value).intValue();
        } else {
            result = 0;
        }

        return result;
    }

    /**
     * False until setDisabledNoticeShown has stored true.
     */
    public final boolean isDisabledNoticeShown(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        return SharedPreferencesHelper.getInstance(context).getBoolean("app_lock_disabled_showed", false);
    }

    public final void setDisabledNoticeShown(Context context, boolean value) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        SharedPreferencesHelper.getInstance(context).putBoolean("app_lock_disabled_showed", value);
    }

    public AppLockManager(Context context, DefaultConstructorMarker marker) {
        this(context);
    }

    public static final class Companion {

        public final AppLockManager getInstance() {
            return AppLockManager.instance;
        }

        public final void setInstance(AppLockManager manager) {
            AppLockManager.instance = manager;
        }

        public final AppLockManager getInstance(Context context) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            // Double-checked creation: the outer check skips the lock once an instance exists, and
            // the inner one stops two threads from each building one. Contexts passed after the
            // first are ignored.
            if(this.getInstance() == null) {
                synchronized(AppLockManager.class) {
                    if(this.getInstance() == null) {
                        this.setInstance(new AppLockManager(context, (DefaultConstructorMarker)null));
                    }
                }
            }

            AppLockManager manager = this.getInstance();
            if(manager == null) {
                Intrinsics.throwNpe();
            }

            return manager;
        }

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
