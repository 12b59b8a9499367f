/*
 * Opens the shared cloud database at version 2 and hands subclasses its SQLiteDatabase.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public abstract class CloudDatabaseAccess {

    protected SQLiteDatabase database;

    public CloudDatabaseAccess(Context context) {
        database = CloudDatabase.getInstance(context, 2).getReadableDatabase();
    }
}
