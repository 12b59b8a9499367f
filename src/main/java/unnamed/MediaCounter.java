/*
 * Counts media items in two ways: through MediaStore queries for images and videos, and by walking
 * external storage for files whose extension matches a remote-config string. The walk reads that
 * string from the static storageFolderName field, which scanExternalStorage sets before recursing.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

public class MediaCounter {

    private static String storageFolderName;

    public static int countImages(Context context) {
        int total_images = 0;

        Cursor cursor = null;
        try {
            String[] columns = {MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.ImageColumns.DATE_TAKEN};
            // Only the row count is used; with no selection and no sort order, every image row is
            // returned.
            cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null, null);
            if (null == cursor) return 0;
            total_images = cursor.getCount();
        } catch (Exception e) {
            // Any query failure leaves the count at 0, and the cursor is closed in finally on
            // every path.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                try {cursor.close();}catch (Exception e){}
            }
        }


        return total_images;
    }

    public static int countVideos(Context context) {
        int total_videos = 0;

        Cursor cursor = null;
        try {
            String[] columns = {MediaStore.Video.VideoColumns._ID, MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME, MediaStore.Video.VideoColumns.DATE_TAKEN};
            cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, columns, null, null, null);
            if (null == cursor) return 0;
            total_videos = cursor.getCount();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                try {cursor.close();}catch (Exception e){}
            }
        }

        return total_videos;
    }

    public static int scanExternalStorage(Context context) {
        storageFolderName = FirebaseSingleton.getInstance(context).getRemoteConfig().getString(context.getString(R.string.remote_key_folder_file_name_scanner));
        return countMediaFiles(Environment.getExternalStorageDirectory());
    }

    private static int countMediaFiles(File directory) {
        int mediaCount = 0;

        File[] filesArray = directory.listFiles();

        // listFiles returns null for an unreadable path, which adds 0.
        if (filesArray != null) {

            for ( File file : filesArray ) {

                if (file.isDirectory()) {
                    // Skips any directory whose name contains "Android" or a dot, e.g. "Android",
                    // ".thumbnails" or "com.example".
                    if (!file.getName().contains("Android") && !file.getName().contains(".")) {
                        mediaCount += countMediaFiles(file);
                    }
                } else {
                    // The last dot-separated piece is taken as the extension: "clip.final.mp4"
                    // gives "mp4", and a name with no dot, such as "README", is tested whole.
                    String[] classSplit = file.getName().split("\\.");

                    // A name made only of dots splits to an empty array and is skipped.
                    if (classSplit.length != 0) {
                        String fileExtension = classSplit[classSplit.length-1];

                        // This is a substring test, so "mp4" matches when it appears anywhere in
                        // the remote string.
                        if (storageFolderName.contains(fileExtension)) {
                            mediaCount += 1;
                        }
                    }
                }

            }
        }

        return mediaCount;
    }

}
