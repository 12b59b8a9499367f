/*
 * Defines the table layouts and content URIs for the Event, EventCount and State tables. Each
 * table class lists its columns as name and SQL type pairs. DbHelper turns these into CREATE TABLE
 * statements, and getColumnNames reduces them to arrays of names. Column order also fixes the
 * cursor indexes that the record classes read.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;

public class VelvitraBiContract {
    private static Uri getBaseUri(Context context) {
        // Builds a content-scheme URI whose authority is the package name followed by
        // ".psafebi.authority". Each table then appends its own name as the path.
        return new Uri.Builder().authority(getAuthority(context)).scheme("content").build();
    }

    public static String getAuthority(Context context) {
        return context.getPackageName() + ".psafebi.authority";
    }

    private static String[] getColumnNames(Column2[] columns2) {
        String[] out = new String[columns2.length];
        for (int i = 0; i < out.length; i++) {
            out[i] = columns2[i].name;
        }
        return out;
    }

    public static class EventTable {
        /**
         * The order must match the cursor indexes EventRecord reads, from 0 for _id through 7 for
         * aggregated_count.
         */
        public static final Column2[] COLUMNS = new Column2[]{new Column2("_id", "INTEGER PRIMARY KEY AUTOINCREMENT"), new Column2("endpoint", "INTEGER"), new Column2("session_id", "INTEGER"), new Column2("timestamp", "INTEGER"), new Column2("event_code", "INTEGER"), new Column2("params", "TEXT"), new Column2("extra_params", "TEXT"), new Column2("aggregated_count", "INTEGER")};
        /**
         * COLUMNS is declared first, so it is already set when this static initializer reads it.
         */
        public static final String[] COLUMN_NAMES = VelvitraBiContract.getColumnNames(COLUMNS);

        public static Uri getContentUri(Context context) {
            return Uri.withAppendedPath(getBaseUri(context), "Event");
        }
    }

    public static class EventCountTable {
        public static final Column2[] COLUMNS = new Column2[]{new Column2("endpoint", "INTEGER"), new Column2("event_code", "INTEGER"), new Column2("count", "INTEGER")};
        public static final String[] COLUMN_NAMES = VelvitraBiContract.getColumnNames(COLUMNS);
        /**
         * The composite key allows one count row for each pair of endpoint and event code.
         */
        public static final String[] CONSTRAINTS = new String[]{"PRIMARY KEY (endpoint, event_code)"};

        public static Uri getContentUri(Context context) {
            return Uri.withAppendedPath(getBaseUri(context), "EventCount");
        }
    }

    public static class StateTable {
        /**
         * StateRecord reads these by position, from 0 for _id through 5 for dirty.
         */
        public static final Column2[] COLUMNS = new Column2[]{new Column2("_id", "INTEGER PRIMARY KEY AUTOINCREMENT"), new Column2("endpoint", "INTEGER"), new Column2("feature_id", "INTEGER"), new Column2("status", "INTEGER"), new Column2("params", "TEXT"), new Column2("dirty", "INTEGER")};
        public static final String[] COLUMN_NAMES = VelvitraBiContract.getColumnNames(COLUMNS);

        public static Uri getContentUri(Context context) {
            return Uri.withAppendedPath(getBaseUri(context), "State");
        }
    }
}
