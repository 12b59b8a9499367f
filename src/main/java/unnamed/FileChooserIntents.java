/*
 * Builds the system document-picker intent for a file category and sorts files into categories,
 * using comma-separated lists read from remote config under a per-category key. startFilePicker
 * gets its intent from createOpenDocumentIntent, which takes the MIME list from getMimeTypes, and
 * launches it with request code 11000 so the caller's result handler can tell it apart.
 * guessFileType reads the same settings through getMimeTypeSetting, checks the photo list before
 * the video list, and otherwise returns DOCUMENT.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.velvitra.stash.R;
import com.velvitra.stash.StashApplication;
import com.velvitra.stash.encrypt.FileEncryptor.FILE_TYPE;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

public class FileChooserIntents {

    /**
     * With no category the picker accepts every type. setType takes the first list entry while
     * EXTRA_MIME_TYPES carries the whole list, and multi-select and local-only are both set on
     * every intent.
     */
    private static Intent createOpenDocumentIntent(Context context,FILE_TYPE file_type) {
        String[] mimetypes = {"*/*"};
        boolean allow_multiple = true;

        if(file_type != null)
            mimetypes = getMimeTypes(context, file_type);
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);

        intent.setType(mimetypes[0]);
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimetypes);
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, allow_multiple);

        intent.addFlags(getIntentFlags());

        return intent;
    }

    public static void startFilePicker(Activity activity,FILE_TYPE file_type){
        Intent toOpenDocumentIntent = createOpenDocumentIntent(activity,file_type);
        // The picked documents come back to the activity's onActivityResult under request code
        // 11000.
        activity.startActivityForResult(toOpenDocumentIntent, 11000);
    }

    public static String[] getMimeTypes(Context context,FILE_TYPE file_type) {
        String type = null;
        FirebaseSingleton firebaseSingleton = FirebaseSingleton.getInstance(context);
        FirebaseRemoteConfig firebaseRemoteConfig = firebaseSingleton.getRemoteConfig();

        switch (file_type){
            case PHOTO:
                type = firebaseRemoteConfig.getString(context.getString(R.string.remote_key_extension_media));
                break;
            case DOCUMENT:
                type = firebaseRemoteConfig.getString(context.getString(R.string.remote_key_extension_file));
                break;
            case VIDEO:
                type = firebaseRemoteConfig.getString(context.getString(R.string.remote_key_extension_video));
                break;
        }

        // Splits the setting on commas, so "image/jpeg,image/png" gives two entries; no trimming
        // is done, so any spaces stay in the entries.
        return (type != null)? type.split("\\,") : new String[]{};
    }

    public static String getMimeTypeSetting(Context context,FILE_TYPE file_type) {
        String type = null;
        FirebaseSingleton firebaseSingleton = FirebaseSingleton.getInstance(context);
        FirebaseRemoteConfig firebaseRemoteConfig = firebaseSingleton.getRemoteConfig();

        switch (file_type){
            case PHOTO:
                type = firebaseRemoteConfig.getString(context.getString(R.string.remote_key_extension_media));
                break;
            case DOCUMENT:
                type = firebaseRemoteConfig.getString(context.getString(R.string.remote_key_extension_file));
                break;
            case VIDEO:
                type = firebaseRemoteConfig.getString(context.getString(R.string.remote_key_extension_video));
                break;
        }

        return type;
    }

    /**
     * A null MIME type returns DOCUMENT before any setting is read. Matching is by substring: a
     * photo setting "image/jpeg,image/png" matches extension "png" or MIME "image/png", and the
     * video list is checked only when the photo list does not match.
     */
    public static FILE_TYPE guessFileType(String extension, String mimeType){
        if(mimeType == null)
            return FILE_TYPE.DOCUMENT;

        String mMediaTypes = getMimeTypeSetting(StashApplication.getAppContext(),FILE_TYPE.PHOTO);
        if (!TextUtils.isEmpty(mMediaTypes)
                && (mMediaTypes.contains(extension) || mMediaTypes.contains(mimeType))) {
            return FILE_TYPE.PHOTO;
        }

        mMediaTypes = getMimeTypeSetting(StashApplication.getAppContext(),FILE_TYPE.VIDEO);
        if (!TextUtils.isEmpty(mMediaTypes)
                && (mMediaTypes.contains(extension) || mMediaTypes.contains(mimeType))) {
            return FILE_TYPE.VIDEO;
        }
        return FILE_TYPE.DOCUMENT;
    }

    /**
     * The read and write grants apply to the returned URIs, and the persistable flag lets the
     * receiver keep its access through takePersistableUriPermission.
     */
    public static int getIntentFlags() {
        int flags = 0;
        flags |= Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
        flags |= Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION;
        return flags;
    }
}
