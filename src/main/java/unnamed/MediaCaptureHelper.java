/*
 * Starts camera capture of a photo or video and turns the result into GenericFile objects for a
 * listener. Capture checks storage permission, then camera permission, and starts the intent only
 * when both are granted; for a photo it first creates a target file and keeps its path and URI.
 * Those two fields are the state shared between launch and handleResult, and saveState and
 * restoreState carry them across recreation of the host. handleResult either wraps the kept path
 * or reads the data and clip URIs from the returned intent, then hands the list to the listener.
 */
package unnamed;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.content.FileProvider;

import com.velvitra.stash.encrypt.FileEncryptor;
import com.velvitra.stash.gallery.core.GenericCommonFile;
import com.velvitra.stash.gallery.core.GenericFile;
import com.velvitra.stash.media.MediaType;
import com.velvitra.stash.util.PermissionHelper;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;
import java.util.ArrayList;

public final class MediaCaptureHelper {

    public static final Companion Companion = new Companion();
    /**
     * Absolute path of the photo file created at launch; it is set only for photos and cleared by
     * handleResult after use.
     */
    private String capturedPath;
    private MediaCaptureListener listener;
    /**
     * Output URI given to the camera; it is reset to null on each launch that passes the
     * permission checks, so after a video launch it stays null.
     */
    private Uri capturedUri;
    private final Context context;

    public MediaCaptureHelper(@NotNull Context context) {
        this.context = context;
    }

    public static final class Companion {
        private Companion() {
        }
    }

    public final void setListener(@NotNull MediaCaptureListener l) {
        listener = l;
    }

    public final void capture(@NotNull Activity activity, @NotNull MediaType media) {
        launchCapture(activity, media);
    }

    @NotNull
    public final Bundle saveState() {
        Bundle bundle = new Bundle();
        // A key is written only when its field is non-null, so restoreState must handle a missing
        // key.
        if (capturedPath != null) {
            bundle.putString("KEY_MEDIA_PATH", capturedPath);
        }

        if (capturedUri != null) {
            bundle.putString("KEY_MEDIA_URI", capturedUri.toString());
        }

        return bundle;
    }

    public final void restoreState(@NotNull Bundle bundle) {
        // The path is always overwritten and becomes null when its key is missing, while the URI
        // is replaced only when a non-empty string was saved.
        capturedPath = bundle.getString("KEY_MEDIA_PATH", (String) null);
        String uriString = bundle.getString("KEY_MEDIA_URI", (String) null);
        CharSequence source = (CharSequence) uriString;
        boolean isEmpty = false;
        if (source == null || source.length() == 0) {
            isEmpty = true;
        }

        if (!isEmpty) {
            capturedUri = Uri.parse(uriString);
        }

    }

    /**
     * When both the intent and the kept URI are null, nothing happens and the listener is not
     * called. realDir is passed to the listener unchanged.
     */
    public final void handleResult(@Nullable Intent result, boolean realDir) {
        if (result != null || capturedUri != null) {
            ArrayList files = new ArrayList<GenericFile>();
            // With no kept URI, as after a video capture, the files are read from the returned
            // intent.
            if (capturedUri == null) {
                Uri uri;
                if (result != null && (uri = result.getData()) != null) {
                    try {
                        // A SecurityException from the grant or the conversion is printed and that
                        // URI is skipped, while the remaining URIs are still processed.
                        this.context.grantUriPermission(this.context.getPackageName(), uri, FileChooserIntents.getIntentFlags());
                        // Every URI is converted with the PHOTO file type, and the intent's own
                        // flags are passed along.
                        GenericFile file = FileHelper.uriToGenericFile(context, uri, FileEncryptor.FILE_TYPE.PHOTO, result.getFlags());
                        if (file != null) {
                            files.add(file);
                        }
                    } catch (SecurityException e) {
                        e.printStackTrace();
                    }
                }

                if (result != null) {
                    ClipData data = result.getClipData();
                    if (data != null) {
                        int itemCount = data.getItemCount();
                        // Clip items are added after the data URI, and contains() skips an equal
                        // file already in the list, for example when the data URI is also the
                        // first clip item.
                        for (int i = 0; i < itemCount; ++i) {
                            try {
                                context.grantUriPermission(context.getPackageName(), data.getItemAt(i).getUri(), FileChooserIntents.getIntentFlags());
                                GenericFile clipFile = FileHelper.uriToGenericFile(context, data.getItemAt(i).getUri(), FileEncryptor.FILE_TYPE.PHOTO, result.getFlags());
                                if (clipFile != null && !files.contains(clipFile)) {
                                    files.add(clipFile);
                                }
                            } catch (SecurityException err) {
                                err.printStackTrace();
                            }
                        }
                    }
                }
            } else {
                // A kept URI means the photo went to the file made at launch. It is wrapped by its
                // path and both fields are cleared, so a repeated result cannot add it twice; if
                // the path is null, an empty list still reaches the listener and the URI stays
                // set.
                context.grantUriPermission(this.context.getPackageName(), capturedUri, FileChooserIntents.getIntentFlags());
                if (capturedPath != null) {
                    files.add(new GenericCommonFile(capturedPath));
                    capturedUri = (Uri) null;
                    capturedPath = (String) null;
                }
            }
            MediaCaptureListener listener = this.listener;
            if (listener != null) {
                listener.showFiles(files, realDir);
            }
        }
    }

    private final void launchCapture(Activity activity, MediaType media) {
        // Without storage or camera permission the listener is asked to request it. No intent is
        // launched in either case.
        if (!PermissionHelper.hasPermission(PermissionHelper.PERMISSION.WRITE_STORAGE)) {
            MediaCaptureListener listener = this.listener;
            if (listener != null) {
                listener.requestStoragePermission();
            }
        } else if (!PermissionHelper.hasPermission(PermissionHelper.PERMISSION.CAMERA)) {
            MediaCaptureListener listener = this.listener;
            if (listener != null) {
                listener.requestCameraPermission();
            }
        } else {
            Intent intent = new Intent();
            capturedUri = (Uri) null;
            if (media == MediaType.PHOTO) {
                intent.setAction("android.media.action.IMAGE_CAPTURE");
                File path = FileHelper.createPictureFile();
                // If the picture file cannot be created, the intent still launches without an
                // output extra, and capturedUri stays null.
                if (path != null) {
                    capturedPath = path.getAbsolutePath();
                    // Below API 24 a file URI is passed directly; from 24 on, the file is exposed
                    // through a FileProvider whose authority is the package name plus ".provider".
                    if (Build.VERSION.SDK_INT < 24) {
                        capturedUri = Uri.fromFile(path);
                    } else {
                        capturedUri = FileProvider.getUriForFile(this.context.getApplicationContext(), this.context.getPackageName() + ".provider", path);
                    }

                    intent.putExtra("output", (Parcelable) capturedUri);
                }
            } else {
                intent.setAction("android.media.action.VIDEO_CAPTURE");
            }

            // The host activity receives the result in onActivityResult under request code 11001.
            activity.startActivityForResult(intent, 11001);
        }
    }
}
