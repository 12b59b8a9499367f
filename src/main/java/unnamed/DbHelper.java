/*
 * Creates and migrates the SQLite database that holds the Event, EventCount and State tables,
 * building each CREATE TABLE statement from the contract's column arrays. The schema version is 2.
 * An upgrade from version 1 only adds EventCount. Any other upgrade, and any downgrade, drops all
 * three tables and recreates them, which discards their rows.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DbHelper extends SQLiteOpenHelper {
    private static final String TAG = "evh";

    public DbHelper(Context context) {
        // Version 2 drives onUpgrade and onDowngrade, so raising it sends existing databases
        // through those paths.
        super(context, "velvitra-bi.db", null, 2);
    }

    public void onCreate(SQLiteDatabase db) {
        createTable(db, "Event", VelvitraBiContract.EventTable.COLUMNS, null);
        createTable(db, "EventCount", VelvitraBiContract.EventCountTable.COLUMNS, VelvitraBiContract.EventCountTable.CONSTRAINTS);
        createTable(db, "State", VelvitraBiContract.StateTable.COLUMNS, null);
    }

    /**
     * Builds, for example, "CREATE TABLE IF NOT EXISTS EventCount (endpoint INTEGER,event_code
     * INTEGER,count INTEGER,PRIMARY KEY (endpoint, event_code));". Constraints follow all columns
     * and may be null. IF NOT EXISTS makes repeat calls harmless.
     */
    public void createTable(SQLiteDatabase db, String table, Column2[] columns2, String[] constraints) {

        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE IF NOT EXISTS ").append(table).append(" (");

        for (int i = 0; i < columns2.length; i++) {
            // A comma goes only between columns, never before the first one.
            if (i > 0) {
                sb.append(',');
            }
            columns2[i].appendTo(sb);
        }

        if (constraints != null) {
            for (String constraint : constraints) {
                sb.append(',').append(constraint);
            }
        }
        sb.append(");");

        String query = sb.toString();
        db.execSQL(query);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only a version 1 database keeps its rows. Every other old version is rebuilt from
        // scratch.
        if (oldVersion != 1) {
            resetDatabase(db);
        } else {
            upgradeFromVersion1(db);
        }
    }

    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        resetDatabase(db);
    }

    private void resetDatabase(SQLiteDatabase db) {
        dropTables(db);
        // The drop must come first, because IF NOT EXISTS would otherwise keep the old table
        // layouts.
        onCreate(db);
    }

    private void dropTables(SQLiteDatabase db) {
        Log.w(TAG, "Cleaning database");
        db.execSQL("DROP TABLE IF EXISTS Event;");
        db.execSQL("DROP TABLE IF EXISTS EventCount;");
        db.execSQL("DROP TABLE IF EXISTS State;");
    }

    // Version 1 had no EventCount table
    private void upgradeFromVersion1(SQLiteDatabase db) {
        createTable(db, "EventCount", VelvitraBiContract.EventCountTable.COLUMNS, VelvitraBiContract.EventCountTable.CONSTRAINTS);
    }
}
