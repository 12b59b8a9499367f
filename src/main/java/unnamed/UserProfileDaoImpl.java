/*
 * Implements the user DAO on Room. insertUser writes a profile through an insertion adapter inside
 * a transaction, replacing any row that conflicts on a unique key. findUserByPublicId runs a
 * one-parameter query and maps the first row back to a UserProfile. Both methods use the
 * RoomDatabase given to the constructor.
 */
package unnamed;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import com.velvitra.stash.profile.database.UserDatabase;
import com.velvitra.stash.profile.database.UserProfile;

public class UserProfileDaoImpl implements UserDatabase.UserDao {

    private final RoomDatabase __db;
    private final EntityInsertionAdapter<UserProfile> __insertionAdapterOfUserProfile;

    public UserProfileDaoImpl(RoomDatabase database) {
        this.__db = database;
        this.__insertionAdapterOfUserProfile = new EntityInsertionAdapter<UserProfile>(database) {

            @Override
            public String createQuery() {
                // OR REPLACE makes a conflicting insert overwrite the stored row instead of
                // failing. bind fills the three placeholders in column order.
                return "INSERT OR REPLACE INTO `users`(`publicId`,`nickname`,`lastUpdateTimestamp`) VALUES (?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, UserProfile value) {
                // A null public id or nickname is bound as SQL NULL, because bindString does not
                // accept null.
                if (value.getPublicId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getPublicId());
                }
                if (value.getNickname() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getNickname());
                }
                stmt.bindLong(3, value.getLastUpdateTimestamp());
            }
        };
    }

    @Override
    public void insertUser(UserProfile user) {
        // endTransaction runs in finally, and the insert is committed only when
        // setTransactionSuccessful was reached; an exception rolls it back.
        __db.beginTransaction();
        try {
            __insertionAdapterOfUserProfile.insert(user);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public UserProfile findUserByPublicId(String publicId) {
        final String _sql = "SELECT * FROM users WHERE publicId = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // A null id binds NULL, and since = never matches NULL in SQL, the lookup then returns
        // null.
        if (publicId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, publicId);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfPublicId = _cursor.getColumnIndexOrThrow("publicId");
            final int _cursorIndexOfNickname = _cursor.getColumnIndexOrThrow("nickname");
            final int _cursorIndexOfLastUpdateTimestamp = _cursor.getColumnIndexOrThrow("lastUpdateTimestamp");
            final UserProfile _result;
            // Only the first row is read, and no match yields null rather than an exception.
            if (_cursor.moveToFirst()) {
                final String _tmpPublicId;
                _tmpPublicId = _cursor.getString(_cursorIndexOfPublicId);
                final String _tmpNickname;
                _tmpNickname = _cursor.getString(_cursorIndexOfNickname);
                final long _tmpLastUpdateTimestamp;
                _tmpLastUpdateTimestamp = _cursor.getLong(_cursorIndexOfLastUpdateTimestamp);
                _result = new UserProfile(_tmpPublicId, _tmpNickname, _tmpLastUpdateTimestamp);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // The cursor is closed and the pooled query released even when reading a column
            // throws.
            _cursor.close();
            _statement.release();
        }
    }
}
