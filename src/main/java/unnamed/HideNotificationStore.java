/*
 * Singleton storage layer over HideNotificationDbHelper. It saves and reads hidden notifications
 * per package, keeps the set of protected packages and reports whether protection is active. The
 * database handle is opened writable on the first getInstance call and kept in a static field used
 * by every query; the context from that first call is also kept. Adding or removing a protected
 * package also sends an analytics event and notifies SettingsStore.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.velvitra.stash.StashApplication;
import com.velvitra.stash.analytics.trackers.HideNotificationTrackerHelper;
import com.velvitra.stash.data.model.VaultApp;
import com.velvitra.stash.util.PermissionHelper;

import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HideNotificationStore {
    private static HideNotificationStore instance;
    private static SQLiteDatabase database;
    private Context context;

    /**
     * The helper is requested at version 1. Because both the helper and the store are singletons,
     * only the first context passed is used.
     */
    private HideNotificationStore(Context context) {
        HideNotificationDbHelper dbHelper = HideNotificationDbHelper.getInstance(context, 1);
        database = dbHelper.getWritableDatabase();
        this.context = context;
    }

    public static HideNotificationStore getInstance(Context context) {
        if (instance == null) {
            synchronized (HideNotificationStore.class) {
                if (instance == null) {
                    instance = new HideNotificationStore(context);
                }
            }
        }
        return instance;
    }

    /**
     * Any row with the same ticker is deleted first, so this method leaves at most one row per
     * notification_key. Fields are stored crosswise: the app name goes in text, the title in
     * big_text and the text in TITLE. getHiddenNotifications reverses the same mapping, so the two
     * methods must change together. A missing icon is stored as an empty byte array, and the
     * method returns false when insert reports -1.
     */
    public boolean saveNotification(NotificationData notificationUi) {
        deleteNotification(notificationUi.getTicker());
        byte[] byteArray = new byte[0];

        ContentValues cv = new ContentValues();
        cv.put("notification_key", notificationUi.getTicker());
        cv.put("pkg_name", notificationUi.getPackageName());
        cv.put("text", notificationUi.getAppName());
        cv.put("big_text", notificationUi.getTitle());
        cv.put("TITLE", notificationUi.getText());
        cv.put("summary_text", notificationUi.getSummary());
        cv.put("large_icon", notificationUi.getIconBytes() != null ? notificationUi.getIconBytes() : byteArray);

        if (database.insert("hidedNotifications", null, cv) == -1) {
            Logger.logError(getClass().getName(), "Erro on save notification");
            return false;
        }
        return true;
    }

    public ArrayList<NotificationData> getHiddenNotifications(String appPkgName) {
        ArrayList<NotificationData> apps = new ArrayList<>();
        Cursor cursor = database.query(
                "hidedNotifications",
                HideNotificationDbHelper.HiddenNotificationColumns.columnNames,
                "pkg_name=?",
                new String[]{appPkgName},
                null,
                null,
                "pkg_name"
        );
        // If no row matches, the result is an empty list; the cursor is closed after reading.
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    NotificationData notification = new NotificationData();
                    notification.setPackageName(getStringValue(cursor, "pkg_name"));
                    notification.setAppName(getStringValue(cursor, "text"));
                    // The blob is read through getColumnIndex directly, without the fallback used
                    // for the string fields; large_icon is in columnNames, so the index is found.
                    notification.setIconBytes(cursor.getBlob(cursor.getColumnIndex("large_icon")));
                    notification.setTitle(getStringValue(cursor, "big_text"));
                    notification.setTicker(getStringValue(cursor, "notification_key"));
                    notification.setText(getStringValue(cursor, "TITLE"));
                    notification.setSummary(getStringValue(cursor, "summary_text"));
                    apps.add(notification);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return apps;
    }

    /**
     * Groups hidden notifications by package and counts each group. The count comes back as a
     * string in appName, so three rows for one package give appName "3".
     */
    public ArrayList<NotificationData> getNotificationCounts() {
        ArrayList<NotificationData> apps = new ArrayList<>();
        Cursor cursor = database.query(
                "hidedNotifications",
                new String[]{"pkg_name", "count(*) AS quantity"},
                null,
                null,
                "pkg_name",
                null,
                "pkg_name"
        );
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    String packageName = getStringValue(cursor, "pkg_name");
                    // A group whose pkg_name is NULL is skipped.
                    if (packageName != null) {
                        NotificationData notificationData = new NotificationData();
                        notificationData.setPackageName(packageName);
                        notificationData.setAppName("" + getIntValue(cursor, "quantity"));
                        apps.add(notificationData);
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return apps;
    }

    /**
     * Falls back to "" when the column is absent from the cursor; a column that is present but
     * NULL still comes back as null from getString.
     */
    private String getStringValue(Cursor cursor, String columnName) {
        int i = cursor.getColumnIndex(columnName);
        if (i >= 0) {
            return cursor.getString(i);
        }
        return "";
    }

    /**
     * Same lookup for integers, returning 0 when the column is absent.
     */
    private int getIntValue(Cursor cursor, String columnName) {
        int i = cursor.getColumnIndex(columnName);
        if (i >= 0) {
            return cursor.getInt(i);
        }
        return 0;
    }

    /**
     * Removes every row with this notification_key; when nothing matches, no row changes.
     */
    public void deleteNotification(String key) {
        if (database.delete(
                "hidedNotifications",
                "notification_key=?",
                new String[]{key}
        ) == -1) {
            Logger.logError(getClass().getCanonicalName(), "Error on delete notification " + key);
        }
    }

    public void deleteNotificationsForPackage(String pkgName) {
        if (database.delete(
                "hidedNotifications",
                "pkg_name=?",
                new String[]{pkgName}
        ) == -1) {
            Logger.logError(getClass().getCanonicalName(), "Error on delete all notifications from " + pkgName);
        }
    }

    /**
     * The candidate packages are the ones AppInfoHelper reports as launchable.
     */
    public static HashSet<String> getNotifiablePackages(Context context) {
        return AppInfoHelper.getLaunchablePackages(context);
    }

    /**
     * The emptiness check runs before the insert, so the setup-success event fires only when this
     * insert adds the first protected package. For example, a successful insert into an empty
     * table is tracked, while a second package is not. A duplicate package breaks the UNIQUE
     * constraint and returns false, but the ADD event and the SettingsStore notice still fire.
     */
    public boolean addProtectedApp(VaultApp app) {
        ContentValues cv = new ContentValues();
        cv.put("pkg_name", app.getPkgName());
        boolean empty = getProtectedPackages().size() == 0;
        long retorno = database.insert("protected_apps", null, cv);
        HideNotificationTrackerHelper.getInstance().trackConfiguration(HideNotificationTrackerHelper.Event.ADD, app.getDisplayName());
        SettingsStore.onProtectedAppsChanged(StashApplication.getAppContext());
        if (empty && retorno != -1) {
            SetupSuccessTracker tracker = new SetupSuccessTracker(context);
            tracker.trackSetupSuccess();
        }
        return retorno != -1;
    }

    /**
     * delete returns the number of rows removed, so this returns true even when the package was
     * not in the table. The REMOVE event and the SettingsStore notice fire either way.
     */
    public boolean removeProtectedApp(VaultApp app) {
        long retorno = database.delete("protected_apps", "pkg_name=?", new String[]{app.getPkgName()});
        HideNotificationTrackerHelper.getInstance().trackConfiguration(
                HideNotificationTrackerHelper.Event.REMOVE, app.getDisplayName());
        SettingsStore.onProtectedAppsChanged(StashApplication.getAppContext());
        return retorno != -1;
    }

    /**
     * True when at least one protected_apps row has this package name.
     */
    public boolean isProtectedApp(String pkgName) {
        new ContentValues().put("pkg_name", pkgName);
        Cursor cursor = database.query(
                "protected_apps",
                new String[]{"pkg_name"},
                "pkg_name=?",
                new String[]{pkgName},
                null,
                null,
                null
        );
        if (cursor == null) {
            return false;
        }
        boolean result = cursor.getCount() > 0;
        cursor.close();
        return result;
    }

    /**
     * Null or empty names are left out of the set.
     */
    public HashSet<String> getProtectedPackages() {
        HashSet<String> apps = new HashSet<>();
        Cursor cursor = database.query("protected_apps", HideNotificationDbHelper.ProtectedAppColumns.columnNames,
                null, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    String packageName = getStringValue(cursor, "pkg_name");
                    if (!TextUtils.isEmpty(packageName)) {
                        apps.add(packageName);
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return apps;
    }

    /**
     * Builds one {"app_name": label} object per non-empty stored package, with the label from
     * AppInfoHelper. A JSONException skips only that entry.
     */
    public JSONArray getProtectedAppsJson() {
        JSONArray apps = new JSONArray();
        HashSet<String> set = new HashSet<>();
        Cursor cursor = database.query("protected_apps", HideNotificationDbHelper.ProtectedAppColumns.columnNames,
                null, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    String packageName = getStringValue(cursor, "pkg_name");
                    if (!TextUtils.isEmpty(packageName)) {
                        set.add(packageName);
                        try {
                            JSONObject json = new JSONObject();
                            json.put("app_name", AppInfoHelper.getAppLabel(context, packageName));
                            apps.put(json);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return apps;
    }

    /**
     * Uses the context passed in, not the stored one. The score is AppLockManager's popularity for
     * the package, which HideNotificationFragment uses to choose its popular section.
     */
    public int getPackageScore(Context context, String packageName) {
        return AppLockManager.getInstance(context).getPopularity(packageName);
    }

    /**
     * Requires notification access and at least one protected package.
     */
    public boolean isProtectionActive() {
        return PermissionHelper.hasNotificationAccess(context) && this.getProtectedPackages().size() > 0;
    }
}
