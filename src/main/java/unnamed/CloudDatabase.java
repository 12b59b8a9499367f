/*
 * Defines the SQLite file clouddatabase.db, which holds one cloud_providers table and is shared
 * through a single lazily created instance. The table's columns and types come from two parallel
 * arrays in CloudProviderColumns. migrate adds the stash_map_reference column when moving from
 * version 2.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public class CloudDatabase extends BaseDatabaseHelper {

    private static CloudDatabase instance;

    private CloudDatabase(Context context, int databaseVersion) {
        super(context, "clouddatabase.db", null, databaseVersion);
    }

    /**
     * Context and version matter only on the first call. Later calls return the existing instance
     * whatever they pass.
     */
    public static CloudDatabase getInstance(Context context, int version) {
        if (instance == null) {
            synchronized(AppLockDatabaseHelper.class) {
                if (instance == null) {
                    instance = new CloudDatabase(context, version);
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(buildCreateTable("cloud_providers", CloudProviderColumns.columns, CloudProviderColumns.columnTypes));
    }

    @Override
    protected void migrate(SQLiteDatabase db, int oldVersion) {
        // Fresh databases already get stash_map_reference from onCreate, since it is in the column
        // list. This branch adds it only for a database whose old version is 2.
        if (oldVersion == 2) {
            db.execSQL("ALTER TABLE cloud_providers ADD COLUMN stash_map_reference VARCHAR(50)");
        }
    }

    public abstract static class CloudProviderColumns implements BaseColumns {
        static final String[] columns = {
                "provider_id",
                "email",
                "access_token",
                "active",
                "limit_storage",
                "usage_storage",
                "account_key",
                "stash_folder_reference",
                "stash_map_reference",
        };

        /**
         * Each type belongs to the column at the same index in columns, e.g. index 3, active, is
         * BOOLEAN DEFAULT false. Both arrays must keep the same length and order.
         */
        static final String[] columnTypes = {
                "INTEGER NOT NULL",
                "VARCHAR(50)",
                "TEXT NOT NULL",
                "BOOLEAN DEFAULT false",
                "BIGINT DEFAULT 0",
                "BIGINT DEFAULT 0",
                "VARCHAR(32)",
                "VARCHAR(50)",
                "VARCHAR(50)",
        };
    }
}
