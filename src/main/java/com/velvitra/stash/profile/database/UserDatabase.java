package com.velvitra.stash.profile.database;

import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.content.Context;

/**
 * The Room database that caches other users' profiles (public id, nickname, when it was fetched)
 * in the users table.
 */
public abstract class UserDatabase extends RoomDatabase {
    /**
     * volatile is needed for the double-checked creation in getDatabase to publish a fully built
     * instance.
     */
    private static volatile UserDatabase instance;

    public interface UserDao {
        void insertUser(UserProfile user);

        UserProfile findUserByPublicId(String publicId);
    }

    public abstract UserDao userDao();

    /**
     * One database per process. The application context keeps the singleton from holding an
     * activity.
     */
    public static UserDatabase getDatabase(Context context) {
        if (instance == null) {
            synchronized (UserDatabase.class) {
                if (instance == null) {
                    instance = Room.databaseBuilder(context.getApplicationContext(), UserDatabase.class, "user_database").build();
                }
            }
        }
        return instance;
    }
}
