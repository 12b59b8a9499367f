package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

/**
 * Database helper for App Lock's database object.
 */
public class AppLockDatabaseHelper extends BaseDatabaseHelper {
    /**
     * One helper per process; the version passed on later calls is ignored.
     */
    private static AppLockDatabaseHelper instance = null;

    /** Columns of the blocked apps table. */
    public static abstract class BlockedAppsTable implements BaseColumns {
        /**
         * Column names of blocked_apps; AppLockManager queries with this projection.
         */
        static final String[] projection = new String[]{
                "pkg_name"
        };

        /**
         * Types line up by index with the projection; UNIQUE keeps one row per package.
         */
        static final String[] columnTypes = new String[]{
                "TEXT UNIQUE"
        };
    }

    /** Columns of the unblocked apps table. */
    public static abstract class UnblockedAppsTable implements BaseColumns {
        static final String[] projection = new String[]{
                "pkg_name"
        };

        static final String[] columnTypes = new String[]{
                "TEXT UNIQUE"
        };
    }

    /**
     * Return the single instance of this helper.
     * @param context Context.
     * @param version Database version.
     * @return The AppLockDatabaseHelper instance
     */
    public static AppLockDatabaseHelper getInstance(Context context, int version) {
        if (instance == null) {
            synchronized(AppLockDatabaseHelper.class) {
                if (instance == null) {
                    instance = new AppLockDatabaseHelper(context, version);
                }
            }
        }

        return instance;
    }

    /**
     * Private because this is a singleton.
     * @param context Context.
     */
    private AppLockDatabaseHelper(Context context, int version) {
        super(context, "applock.db", null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Both tables are created together on first database creation.
        db.execSQL(buildCreateTable(
                "blocked_apps",
                BlockedAppsTable.projection,
                BlockedAppsTable.columnTypes));

        db.execSQL(buildCreateTable(
                "unblocked_apps",
                UnblockedAppsTable.projection,
                UnblockedAppsTable.columnTypes));
    }

    @Override
    protected void migrate(SQLiteDatabase db, int oldVersion) {
    }
}
