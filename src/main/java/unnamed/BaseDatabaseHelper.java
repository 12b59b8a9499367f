package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

/**
 * Base of the app's SQLite helpers: builds the CREATE TABLE statements (with the {@link BaseColumns}
 * _id key) and runs the subclass's migration step for each version passed on upgrade.
 */
public abstract class BaseDatabaseHelper extends SQLiteOpenHelper {

    protected BaseDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /** Migrates the schema of version oldVersion to oldVersion + 1. */
    protected abstract void migrate(SQLiteDatabase db, int oldVersion);

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // One step per version, in order: upgrading 3 to 6 calls migrate with 3, 4 and 5. Equal
        // versions run nothing.
        for (int version = oldVersion; version < newVersion; version++) {
            migrate(db, version);
        }
    }

    protected static String buildCreateTable(String table, String[] columnNames, String[] columnTypes) {
        // IF NOT EXISTS lets the statement run again on a database that already has the table.
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table)
                .append(" (").append(BaseColumns._ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
        // columnTypes must be at least as long as columnNames; extra types are left out.
        for (int i = 0; i < columnNames.length; i++) {
            sql.append(", ").append(columnNames[i]).append(' ').append(columnTypes[i]);
        }
        return sql.append(')').toString();
    }
}
