/*
 * Keeps per-day counts of photos and videos in the default shared preferences, fed by media
 * broadcasts on API levels below 24. For each broadcast it reads the file path through the content
 * resolver and compares it with the last path seen for that kind, so a repeat broadcast for the
 * same file is not counted twice. When no path can be read, the event is counted anyway.
 * resetDailyCounter zeroes a counter whenever its stored day of year differs from today, and runs
 * before every increment and every read.
 */
package com.velvitra.stash.notification.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.preference.PreferenceManager;

import com.velvitra.stash.util.PermissionHelper;

import java.util.Calendar;

public class PhotoTakenReceiver extends BroadcastReceiver {
    /**
     * Static, so the last seen paths last only as long as the process and are shared by all
     * receiver instances.
     */
    private static String lastPhotoPath = "";
    private static String lastVideoPath = "";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Build.VERSION.SDK_INT >= 24) return;
        if (intent != null) {
            // Any action without NEW_PICTURE in it is counted as a video.
            boolean photoTaken = intent.getAction().contains("NEW_PICTURE");
            // Without data or the storage permission the path check is skipped and the event is
            // counted below.
            if (intent.getData() != null && PermissionHelper.hasPermission(PermissionHelper.PERMISSION.WRITE_STORAGE)) {
                Cursor query = context.getContentResolver().query(intent.getData(), null, null, null, null);
                if (query != null) {
                    query.moveToFirst();
                    if (query.getColumnCount() > 0 && query.getCount() > 0) {
                        // _data is the media store column holding the file path.
                        String path = query.getString(query.getColumnIndex("_data"));
                        query.close();
                        if (path != null) {
                            if (photoTaken) {
                                if (!path.equals(lastPhotoPath)) {
                                    lastPhotoPath = path;
                                    onPhotoTaken(context);
                                    return;
                                }
                            } else if (!path.equals(lastVideoPath)) {
                                lastVideoPath = path;
                                onVideoTaken(context);
                                return;
                            }
                            // Same path as last time: the broadcast is a repeat and is not
                            // counted.
                            return;
                        }
                    } else {
                        query.close();
                    }
                }
            }
            // Reached when the path could not be read: the event is counted without the duplicate
            // check.
            if (photoTaken) {
                onPhotoTaken(context);
            } else {
                onVideoTaken(context);
            }
        }
    }

    private static void onPhotoTaken(Context context) {
        resetDailyCounter(context, true);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        // apply updates the in-memory preferences at once, so this read sees a reset done just
        // above; with stored day 40, today 41 and count 5, the count is zeroed and then written as
        // 1.
        edit.putInt("key_photos_taken_today", sharedPreferences.getInt("key_photos_taken_today", 0) + 1);
        edit.apply();
    }

    private static void onVideoTaken(Context context) {
        resetDailyCounter(context, false);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putInt("key_videos_taken_today", sharedPreferences.getInt("key_videos_taken_today", 0) + 1);
        edit.apply();
    }

    // Zeroes the photo or video counter when the stored day of year is not today; returns whether it did.
    public static boolean resetDailyCounter(Context context, boolean isPhoto) {
        // Field 6 is Calendar.DAY_OF_YEAR, from 1 to 366.
        int dayOfYear = Calendar.getInstance().get(6);
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = defaultSharedPreferences.edit();
        String lastDayKey = isPhoto ? "key_last_photo_taken_doty" : "key_last_video_taken_doty";
        String counterKey = isPhoto ? "key_photos_taken_today" : "key_videos_taken_today";
        int lastDay = defaultSharedPreferences.getInt(lastDayKey, -1);
        // A missing day key reads as -1 and also triggers the reset.
        if (lastDay < 0 || lastDay != dayOfYear) {
            edit.putInt(counterKey, 0);
            edit.putInt(lastDayKey, dayOfYear);
            edit.apply();
            return true;
        }
        return false;
    }

    public static int getPhotosTakenToday(Context context) {
        // Resetting first makes a count left from an earlier day read as 0.
        resetDailyCounter(context, true);
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("key_photos_taken_today", 0);
    }

    public static int getVideosTakenToday(Context context) {
        resetDailyCounter(context, false);
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("key_videos_taken_today", 0);
    }
}
