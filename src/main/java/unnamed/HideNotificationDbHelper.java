/*
 * Process-wide SQLite helper for hideNotifications.db. Its onCreate builds two tables:
 * protected_apps, which lists protected package names, and hidedNotifications, which holds the
 * stored fields of each hidden notification. Each table's column names and types come from
 * parallel arrays in the nested column classes and are passed to the base class's
 * buildCreateTable.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public class HideNotificationDbHelper extends BaseDatabaseHelper {
    private static HideNotificationDbHelper sInstance;

    private HideNotificationDbHelper(Context context, int version) {
        super(context, "hideNotifications.db", null, version);
    }

    /**
     * Double-checked lazy singleton. The context and version from the first call are used, and
     * arguments from later calls are ignored.
     */
    public static HideNotificationDbHelper getInstance(Context pContext, int version) {
        if (sInstance == null) {
            synchronized (HideNotificationDbHelper.class) {
                if (sInstance == null) {
                    sInstance = new HideNotificationDbHelper(pContext, version);
                }
            }
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(buildCreateTable("protected_apps", ProtectedAppColumns.columnNames, ProtectedAppColumns.columnTypes));
        db.execSQL(buildCreateTable("hidedNotifications", HiddenNotificationColumns.columnNames, HiddenNotificationColumns.columnTypes));
    }

    @Override
    protected void migrate(SQLiteDatabase db, int oldVersion) {
    }

    /**
     * The UNIQUE constraint on pkg_name makes a second insert of the same package fail, which
     * SQLiteDatabase.insert reports as -1.
     */
    public static abstract class ProtectedAppColumns implements BaseColumns {
        static final String[] columnNames = new String[]{"pkg_name"};
        static final String[] columnTypes = new String[]{"TEXT UNIQUE"};
    }

    abstract static class HiddenNotificationColumns implements BaseColumns {
        static final String TITLE = "TITLE";
        static final String NOTIFICATION_KEY = "notification_key";
        static final String PKG_NAME = "pkg_name";
        static final String TEXT = "text";
        static final String BIG_TEXT = "big_text";
        static final String TICKER_TEXT = "ticker_text";
        static final String LARGE_ICON = "large_icon";
        static final String SUMMARY_TEXT = "summary_text";
        /**
         * columnNames and columnTypes are matched by index, so large_icon at position 6 is the
         * only BLOB column. Entries must be added or reordered in both arrays together.
         */
        static final String[] columnNames = new String[]{TITLE, NOTIFICATION_KEY, PKG_NAME, TEXT, BIG_TEXT, TICKER_TEXT, LARGE_ICON, SUMMARY_TEXT};
        static final String[] columnTypes = new String[]{"TEXT", "TEXT", "TEXT", "TEXT", "TEXT", "TEXT", "BLOB", "TEXT"};
    }
}
