/*
 * Turns encrypted stash items into things the UI can use: decoded bitmaps, a decrypted temporary
 * file handed to an external viewer, or a content Uri. extractFile is the shared path: it asks
 * StashFileController to download the item, then decrypts it into a temp file on a private
 * HandlerThread and reports through FileListener. Thumbnails, and images of videos at any quality,
 * skip decryption here and come from the encryptor's thumbnail data. The decrypted copy meant for
 * other apps is tracked both in tempFile and in shared preferences, so it can still be deleted
 * after a restart.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.velvitra.stash.StashApplication;
import com.velvitra.stash.analytics.trackers.GalleryTrackerHelper;
import com.velvitra.stash.data.StashItemInfo;
import com.velvitra.stash.encrypt.FileEncryptor;
import com.velvitra.stash.fileprovider.StashFileController;
import com.velvitra.stash.gallery.PlayerActivity;
import com.velvitra.stash.gallery.content.GalleryContentCache;

import java.io.File;
import java.lang.ref.WeakReference;

public class GalleryContentOpener extends EncryptedFileBase {

    public interface ContentListener {
        void onImageLoaded(StashItemInfo info, GalleryContentCache.IMAGE_QUALITY quality, Bitmap bitmap);

        void onImageError(StashItemInfo info, GalleryContentCache.IMAGE_QUALITY quality, Exception error);
    }

    public interface FileListener {
        void onFileReady(File file);

        void onError(Exception e);
    }

    public interface UriListener {
        void onUriReady(Uri uri);
    }

    /**
     * All decryption posted by extractFile runs on this thread, one job at a time.
     */
    private HandlerThread thread;
    private Handler handler;
    /**
     * The decrypted copy currently handed to another app; its path is mirrored under the
     * preference key key_view_temp_file.
     */
    private File tempFile;

    public GalleryContentOpener(){
        startThread();
    }

    private void startThread() {
        this.thread = new HandlerThread("gallery_content_opener");
        this.thread.start();
        this.handler = new Handler(this.thread.getLooper());
    }

    /**
     * Called when the files screen starts again after a document was handed to another app: the
     * decrypted copy is removed. The decrypting thread keeps serving later opens and thumbnails.
     */
    public void shutdown() {
        clearTempFile();
    }

    /**
     * Decrypts the item, records the copy as the temp file, then opens it in a viewer. The context
     * and callback are held weakly, so a closed screen is not kept alive while decryption runs.
     */
    public void openWithViewer(Context context, final StashItemInfo info, StashCallback callback) {
        final WeakReference<Context> contextRef = new WeakReference<>(context);
        final WeakReference<StashCallback> callbackRef = new WeakReference<>(callback);
        this.extractFile(info, new FileListener() {
            @Override
            public void onFileReady(File file) {
                setTempFile(file);
                Context context = contextRef.get();
                StashCallback callback = callbackRef.get();
                if (context != null && callback != null){
                    callback.onFileReady(tempFile);
                    GalleryTrackerHelper.getInstance().trackView();
                    Uri uri = toContentUri(context, tempFile);
                    launchViewer(uri, info.getFileType(), context);
                    callback.onViewerLaunched();
                } else {
                    // If the screen or callback went away meanwhile, the copy is deleted rather
                    // than left on disk.
                    clearTempFile();
                }

            }

            @Override
            public void onError(Exception e) {
                callback.onCopyFailed();
            }
        });
    }

    /**
     * From API 23 on, the file is exposed through the FileProvider whose authority is the package
     * name plus .provider; below that, a plain file Uri is returned.
     */
    private static Uri toContentUri(Context context, File file){
        if (Build.VERSION.SDK_INT >= 23) {
            return FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", file);
        } else {
            return Uri.fromFile(file);
        }
    }

    public void loadImage(StashItemInfo info, GalleryContentCache.IMAGE_QUALITY quality, ContentListener listener) {
        // A requested width of 0 makes decodeImage decode the full-size image without sampling.
        decodeImage(info, quality, 0, 0, listener);
    }

    public void decodeImage(final StashItemInfo info, GalleryContentCache.IMAGE_QUALITY quality, final int reqWidth, final int reqHeight, final ContentListener listener) {

        // Thumbnails, and every video at any quality, are taken from the thumbnail data instead of
        // decrypting the full file.
        boolean requestOnServer = quality == GalleryContentCache.IMAGE_QUALITY.THUMBNAIL ||info.getFileType() == FileEncryptor.FILE_TYPE.VIDEO ;

        if (requestOnServer) {
            StashFileController.getInstance(StashApplication.getAppContext()).loadThumbnail(info, new StashFileController.ItemCallback() {
                @Override
                public void onSuccess(StashItemInfo info) {
                    try {
                        // Any failure turning the thumbnail into a bitmap, including a null data
                        // array, is routed to onError, so the listener hears of it as a
                        // THUMBNAIL-quality error.
                        byte[] data = encryptor.getThumbnail(info);
                        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                        listener.onImageLoaded(info, GalleryContentCache.IMAGE_QUALITY.THUMBNAIL, bitmap);
                    } catch (Exception e) {
                        onError(e);
                    }
                }

                @Override
                public void onError(Exception error) {
                    listener.onImageError(info, GalleryContentCache.IMAGE_QUALITY.THUMBNAIL, error);
                }
            });
            return;
        }

        this.extractFile(info, new FileListener() {
            @Override
            public void onFileReady(File file) {

                Bitmap bitmap = null;

                try {
                    // A zero reqWidth decodes at full size and hands the bitmap over without
                    // recycling it. Otherwise the bounds are read first, so the sample size is
                    // chosen before any pixels are loaded.
                    if (reqWidth == 0) {
                        listener.onImageLoaded(info, GalleryContentCache.IMAGE_QUALITY.NORMAL, BitmapFactory.decodeFile(file.getAbsolutePath()));
                    } else {
                        final BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        // With inJustDecodeBounds set, only outWidth and outHeight are filled in;
                        // no bitmap is allocated.
                        BitmapFactory.decodeFile(file.getAbsolutePath(), options);

                        options.inJustDecodeBounds = false;
                        options.inSampleSize = calculateSampleSize(options, reqWidth, reqHeight);

                        bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                        listener.onImageLoaded(info, GalleryContentCache.IMAGE_QUALITY.NORMAL, bitmap);
                    }
                } catch (OutOfMemoryError e) {
                    // The OutOfMemoryError is reported, then wrapped in an Exception so the
                    // listener gets a NORMAL-quality error.
                    Log.e("GalleryContentOpener", "out of memory exception", e);
                    ErrorReporter.report(e);
                    onError(new Exception(e.getCause()));
                } catch (Exception e) {
                    Log.e("GalleryContentOpener", "Error extracting the file", e);
                    onError(e);
                } finally {
                    // The decrypted temp file is removed in every case. A sampled bitmap is
                    // recycled after the listener returns, so listeners must finish with it or
                    // copy it inside onImageLoaded.
                    if (file != null && file.exists()) {
                        file.delete();
                    }
                    if (bitmap != null) {
                        bitmap.recycle();
                    }
                }
            }

            @Override
            public void onError(Exception e) {
                listener.onImageError(info, GalleryContentCache.IMAGE_QUALITY.NORMAL, e);
            }
        });
    }

    /**
     * Picks the largest power of two that keeps the sampled image at least as large as the request
     * in both dimensions. For example, a 3000-wide, 4000-high image with a 1080 by 1920 request
     * gives halves of 1500 and 2000. Both pass at size 1, so the size becomes 2; then 1000 falls
     * below 1920, and 2 is returned. An image already within the request in both dimensions keeps
     * 1.
     */
    public static int calculateSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Double the sample size while the halved image still covers the requested size
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Records a new temp file: the path stored before is deleted first, then the new path is
     * stored, so only the latest copy stays on record.
     */
    public void setTempFile(File file){
        this.tempFile = file;

        String prevPath = SharedPreferencesHelper.getInstance(StashApplication.getAppContext()).getString("key_view_temp_file");
        if (!TextUtils.isEmpty(prevPath)) {
            // Delete failures and bad paths are ignored, and the new path is saved regardless.
            try {
                File prev = new File(prevPath);
                prev.delete();
            } catch (Exception e) {
                // ignore
            }
        }

        SharedPreferencesHelper.getInstance(StashApplication.getAppContext()).putString("key_view_temp_file", tempFile.getAbsolutePath());
    }

    /**
     * Deletes the viewer copy. With no file in memory, it falls back to the stored path, so a copy
     * left by an earlier process can still be removed. The stored path is cleared only when that
     * file exists, and the field is reset either way.
     */
    public void clearTempFile(){
        if (tempFile == null){
            String cleanup = SharedPreferencesHelper.getInstance(StashApplication.getAppContext()).getStringOrDefault("key_view_temp_file", "");
            if (!cleanup.equals("")){
                tempFile = new File(cleanup);
            }
        }

        if (tempFile != null && tempFile.exists()){
            SharedPreferencesHelper.getInstance(StashApplication.getAppContext()).putString("key_view_temp_file", "");
            tempFile.delete();
        }
        tempFile = null;
    }

    /**
     * Works like openWithViewer but returns the Uri to the listener, using a fixed FileProvider
     * authority string; on failure, the listener receives null.
     */
    public void loadUri(final Context context, final StashItemInfo info, final UriListener listener){
        this.extractFile(info, new FileListener() {
            @Override
            public void onFileReady(File file) {
                setTempFile(file);
                if (Build.VERSION.SDK_INT >= 23) {
                    Uri photoURI = FileProvider.getUriForFile(context, "com.velvitra.stash.provider", file);
                    listener.onUriReady(photoURI);
                }   else {
                    listener.onUriReady(Uri.fromFile(file));
                }
            }
            @Override
            public void onError(Exception e) {
                Log.e("GalleryContentOpener", "Error extracting the file", e);
                listener.onUriReady(null);
                clearTempFile();
            }
        });
    }

    /**
     * Downloads through StashFileController, then decrypts on the handler thread into a new temp
     * file named by the item's extension. Download errors go straight to the listener, while
     * decryption results and exceptions are reported from the handler thread. The listener owns
     * the file only after onFileReady; on every failure the file is deleted here.
     */
    public void extractFile(final StashItemInfo info, final FileListener listener) {
        StashFileController.getInstance(StashApplication.getAppContext()).downloadItem(info, new StashFileController.ItemCallback() {
            @Override
            public void onSuccess(final StashItemInfo info) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {

                        File file = null;

                        try {

                            String fileExt = null;
                            // The text after the last dot becomes the lower-cased extension:
                            // IMG_1.JPG gives .jpg, and a name without a dot, such as notes, gives
                            // .notes.
                            String[] parts = info.getOriginalFileName().split("\\.");
                            if (parts.length > 0) {
                                fileExt = "." + parts[parts.length - 1];
                            }
                            if (fileExt != null) {
                                file = FileHelper.createTempStashFile(fileExt.toLowerCase());
                            } else {
                                // Reached only when split returns no parts, such as for a name
                                // made only of dots.
                                file = FileHelper.createTempStmFile();
                            }

                            FileEncryptor.DECRYPT_RESULT result = encryptor.decryptFile(info, false, file);

                            // On any non-success result the temp file is deleted and onError is
                            // called.
                            if (result == FileEncryptor.DECRYPT_RESULT.SUCCESS) {
                                listener.onFileReady(file);
                            } else {
                                file.delete();
                                listener.onError(new Exception("Decryption failed: " + result));
                            }
                        } catch (Exception e) {
                            if (file != null) {
                                file.delete();
                            }
                            listener.onError(e);
                        }
                    }
                });

            }

            @Override
            public void onError(Exception error) {
                listener.onError(error);
            }
        });
    }

    /**
     * Videos go to the in-app PlayerActivity. Every other type is sent as an ACTION_VIEW intent
     * with read permission on the Uri and a MIME type looked up from the Uri's extension, which is
     * null when the extension is unknown.
     */
    public static void launchViewer(Uri uri, FileEncryptor.FILE_TYPE fileType, Context context){
        String mime = "";

        try {
            switch (fileType) {
                case VIDEO:

                    PlayerActivity.launch(context, uri);
                    break;
                default:
                    mime = "*/*";
                    String ext = FileHelper.getUriExtension(uri);
                    MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
                    String mimeTest = mimeTypeMap.getMimeTypeFromExtension(ext);

                    Intent intent = new Intent();
                    intent.setAction(android.content.Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // the context may be the application's (StashFileController's)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setDataAndType(uri, mimeTest);
                    context.startActivity(intent);
                    break;
            }

        } catch (Exception e) {
            Logger.logWarning("GalleryController", "ActivityNotFoundException: " + e.getMessage());
            // Retries with a wildcard type, or with an empty type for video; a failure of this
            // second start is logged.
            Intent intent = new Intent();
            intent.setAction(android.content.Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(uri, mime);
            try {
                context.startActivity(intent);
            } catch (Exception ex) {
                Logger.logWarning("GalleryController", "No viewer found: " + ex.getMessage());
            }
        }
    }

    /**
     * Opens an existing plain file as a document, so the video player is never chosen; a null file
     * is ignored.
     */
    public static void openFile(Context context, File file){
        if (file == null) return;
        Uri uri = toContentUri(context, file);
        launchViewer(uri, FileEncryptor.FILE_TYPE.DOCUMENT, context);
    }
}
