package com.velvitra.stash.profile.database;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;

import unnamed.UserProfileDaoImpl;

/**
 * What Room's annotation processor generates for UserDatabase (schema version 1, table users),
 * found by Room.databaseBuilder under this name; its DAO is the existing UserProfileDaoImpl.
 */
public final class UserDatabase_Impl extends UserDatabase {
    private volatile UserDao userDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // Schema version 1 with identity and legacy hash "users-v1". Room compares these with the
        // hash stored in the file on open, so a schema change needs a new version and hash.
        RoomOpenHelper openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase db) {
                // publicId is the primary key, so one row per user; all three columns are NOT
                // NULL.
                db.execSQL("CREATE TABLE IF NOT EXISTS `users` (`publicId` TEXT NOT NULL, `nickname` TEXT NOT NULL, `lastUpdateTimestamp` INTEGER NOT NULL, PRIMARY KEY(`publicId`))");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase db) {
                db.execSQL("DROP TABLE IF EXISTS `users`");
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase db) {
            }

            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                // Keeps the open database and starts the invalidation tracker, which observed
                // queries on users rely on.
                mDatabase = db;
                internalInitInvalidationTracker(db);
            }

            @Override
            protected void validateMigration(SupportSQLiteDatabase db) {
            }
        }, "users-v1", "users-v1");
        SupportSQLiteOpenHelper.Configuration helperConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(openHelper)
                .build();
        return configuration.sqliteOpenHelperFactory.create(helperConfig);
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Only the users table is watched for changes.
        return new InvalidationTracker(this, "users");
    }

    @Override
    public void clearAllTables() {
        // Throws when called on the main thread. Rows are deleted inside one transaction; the
        // table itself stays.
        super.assertNotMainThread();
        SupportSQLiteDatabase db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            db.execSQL("DELETE FROM `users`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
        }
    }

    @Override
    public UserDao userDao() {
        // Double-checked on the volatile field, so only one DAO is ever built per database.
        if (userDao == null) {
            synchronized (this) {
                if (userDao == null) {
                    userDao = new UserProfileDaoImpl(this);
                }
            }
        }
        return userDao;
    }
}
