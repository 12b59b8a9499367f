package unnamed;

import android.annotation.TargetApi;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.v4.provider.DocumentFile;
import android.text.TextUtils;
import android.util.Log;

import com.velvitra.stash.StashApplication;
import com.velvitra.stash.encrypt.FileEncryptor.FILE_TYPE;
import com.velvitra.stash.gallery.core.GenericCommonFile;
import com.velvitra.stash.gallery.core.GenericFile;
import com.velvitra.stash.gallery.core.GenericSDCardFile;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Static helpers for hashing, reading and writing files, building thumbnails and resolving content
 * Uris to local files; every method is static and keeps no state between calls.
 */
public final class FileHelper {
    /**
     * Computes the MD5 checksum of the given data as a hex string
     *
     * @param buf : data to compute a MD5 checksum for
     * @return : a MD5 checksum or null
     */
    public static String computeMd5(byte[] buf) {
        // Any failure returns null instead of throwing, so callers must null-check the result.
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
        md.update(buf);
        byte[] digest = md.digest();
        // Signum 1 makes the digest read as a positive number, so a high first byte never produces
        // a leading minus sign.
        BigInteger bigInt = new BigInteger(1, digest);
        String md5 = bigInt.toString(16);

        // Fill to 32 chars
        while (md5.length() < 32) {
            // BigInteger drops leading zero nibbles; for example a digest starting with 0x0A
            // prints 31 chars and gets one "0" prepended to reach 32.
            md5 = "0" + md5;
        }

        return md5;
    }


    /**
     * Read bytes from file
     *
     * @param file the file to read
     * @return All file bytes
     */
    public static byte[] readBytes(File file) {

        BufferedInputStream bis = null;
        try {
            bis = new BufferedInputStream(new FileInputStream(file));
            // The buffer size comes from available(), which for a local file stream is the
            // remaining length; a single read is then expected to fill it.
            byte[] file_buffer = new byte[bis.available()];
            bis.read(file_buffer, 0, file_buffer.length);
            return file_buffer;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if(bis != null) bis.close();
            } catch (IOException ignored) {
            }
        }

        // Reached only after an IOException, so null means the read failed while an empty array
        // means an empty file.
        return null;
    }

    /**
     * Read bytes from file as String message
     *
     * @param mFile to be read in text mode (UTF-8)
     * @return String message
     */
    public static String readText(File mFile) {
        byte[] data = readBytes(mFile);
        // Both an empty file and a failed read give null, so callers cannot tell the two apart.
        return ((data != null && data.length != 0) ? new String(data, StandardCharsets.UTF_8): null);
    }

    /**
     * Returns a random string identifier
     *
     * @return : a new String identifier
     */
    public static String randomString() {
        SecureRandom random = new SecureRandom();
        // 130 random bits printed in base 32 give at most 26 characters; fewer when the top bits
        // happen to be zero.
        return new BigInteger(130, random).toString(32);
    }


    /**
     * @param filePath : video file path
     * @return byte[] of Video file Thumbnail
     */
    public static byte[] createVideoThumbnailBytes(String filePath) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            Bitmap thumb = ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Images.Thumbnails.MINI_KIND);
            // Both thumbnail builders use the same 168 px square so video and image thumbnails
            // line up.
            int outSize = 168;
            // extractThumbnail center-crops to a square, so a 1920x1080 frame loses its sides
            // instead of being squashed.
            thumb = ThumbnailUtils.extractThumbnail(thumb, outSize, outSize);
            thumb.compress(Bitmap.CompressFormat.PNG, 100, bos);
            return bos.toByteArray();
        } catch (Exception e) {
            Log.e("FileHelper", "Error while creating thumbnail for video", e);
            // A video with no decodable frame leaves thumb null; the resulting exception is caught
            // here and also yields null.
            return null;
        }
    }


    /**
     * Returns a correctly oriented bitmap based on exif info
     * from original file
     *
     * @param bitmap from original image file
     * @param filePath the path to original image file
     * @return : a bitmap object with rotation/flip corrections applied
     */
    public static Bitmap correctOrientation(Bitmap bitmap, String filePath) throws IOException {
        // Rotate the bitmap if needed
        ExifInterface ei = new ExifInterface(filePath);
        // A missing orientation tag counts as normal, leaving the bitmap unchanged.
        int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

        // Transpose and transverse orientations fall into default and are left as they are.
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                bitmap = rotateBitmap(bitmap, 90.0f);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                bitmap = rotateBitmap(bitmap, 180.0f);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                bitmap = rotateBitmap(bitmap, 270.0f);
                break;
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                bitmap = flipBitmap(bitmap, true, false);
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                bitmap = flipBitmap(bitmap, false, true);
                break;
            case ExifInterface.ORIENTATION_NORMAL:
            default:
                break;
        }

        return bitmap;
    }

    /**
     * Rotate a bitmap given a number of degrees
     *
     * @param source to be rotated
     * @param degrees to rotate the source
     * @return : the rotated bitmap
     */
    public static Bitmap rotateBitmap(Bitmap source, float degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // createBitmap with a rotation matrix returns a new bitmap; a 90 or 270 degree turn swaps
        // width and height.
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }


    /**
     * Flip a bitmap horizontally and/or vertically
     *
     * @param source to be flipped
     * @param horizontal flip horizontally
     * @param vertical flip vertically
     * @return : the flipped bitmap
     */
    public static Bitmap flipBitmap(Bitmap source, boolean horizontal, boolean vertical) {
        Matrix matrix = new Matrix();
        // Pre-scaling by -1 mirrors around the origin, and createBitmap then shifts the result
        // back into view.
        matrix.preScale(horizontal ? -1 : 1, vertical ? -1 : 1);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }


    /**
     * Decodes a png or jpg file, applies its EXIF orientation and re-encodes it as JPEG at quality
     * 100 in memory; returns null for other extensions.
     */
    public static ByteArrayInputStream loadImageAsJpegStream(String filePath) {
        // Check for image type
        String ext = getFileExtension(filePath);
        // The extension test is a substring check, so ".jpeg" does not contain "jpg" and returns
        // null here.
        if (TextUtils.isEmpty(ext) || (!ext.toLowerCase().contains("png") && !ext.toLowerCase().contains("jpg"))) {
            return null;
        }

        ByteArrayInputStream bis;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        BitmapFactory.Options bo = new BitmapFactory.Options();

        // If decoding fails bitmap is null, and null is returned.
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, bo);
        if (bitmap == null) {
            return null;
        }

        // Rotate the bitmap if needed
        try {
            // Orientation is best effort; unreadable EXIF data leaves the bitmap as decoded.
            bitmap = correctOrientation(bitmap, filePath);
        } catch (Exception ignored) {
        }

        // Compress bitmap
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);

        // Wrap the compressed bytes in an input stream
        bis = new ByteArrayInputStream(bos.toByteArray());

        return bis;
    }


    /**
     * Create a image thumbnail (png)
     *
     * @param filePath : image file path
     * @return : byte[] of thumbnail
     */
    public static byte[] createImageThumbnailBytes(String filePath) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;
            // RGB_565 uses two bytes per pixel instead of four, halving the memory for a full-size
            // decode that is then shrunk.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inDither = true;
            Bitmap thumb = BitmapFactory.decodeFile(filePath, options);

            int outSize = 168;
            // Orientation is corrected after cropping to a square, so only the small thumbnail is
            // rotated.
            thumb = ThumbnailUtils.extractThumbnail(thumb, outSize, outSize);
            // Rotate the thumb if needed
            try {
                thumb = correctOrientation(thumb, filePath);
            } catch (Exception ignored) {
            }

            thumb.compress(Bitmap.CompressFormat.PNG, 100, bos);
            return bos.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Create a GenericFile from Uri.
     *
     * This method will look for a local file path (_data) from the given Uri,
     * if no file path is found the file is copied to local storage as a CommonFile
     *
     * @param context : the Context object
     * @param uri : the Uri object
     * @return : a GenericFile object or null
     */
    public static GenericFile uriToGenericFile(Context context, Uri uri, FILE_TYPE file_type, int status) {
        // Returns null when no local path can be found and the stream cannot be copied either.
        if (uri == null || context == null) return null;

        String filePath = null;
        // DocumentProvider
        if (DocumentsContract.isDocumentUri(context, uri)) {
            // ExternalStorageProvider
            if (isExternalStorageDocument(uri)) {
                final String docId = DocumentsContract.getDocumentId(uri);
                // External storage document ids look like "volume:relative/path"; only the primary
                // volume maps to a plain file path.
                final String[] split = docId.split(":");
                final String type = split[0];

                if ("primary".equalsIgnoreCase(type)) {
                    filePath = Environment.getExternalStorageDirectory() + "/" + split[1];
                }else{
                    // Secondary volumes cannot be reached by path here, so they are wrapped as a
                    // DocumentFile instead.
                    return new GenericSDCardFile(StashApplication.getAppContext(), DocumentFile.fromSingleUri(context, uri),file_type,status);
                }
            }
            // DownloadsProvider
            else if (isDownloadsDocument(uri)) {
                final String id = DocumentsContract.getDocumentId(uri);

                // -1 marks "no numeric id"; it is also the value left when the id parses as
                // neither number nor "x:path".
                long fileId = -1L;
                try {
                    fileId = Long.valueOf(id);
                } catch (NumberFormatException e) {
                    if (id != null && id.contains(":")) {
                        String[] tmp = id.split(":");
                        try {
                            fileId = Long.valueOf(tmp[0]);
                        } catch (Exception e2) {
                            // Not a numeric id: use the part after the colon as path
                            try {
                                // For a non-numeric id containing ":" the second part is used
                                // directly as a file path.
                                filePath = tmp[1];
                            } catch (Exception e3) {
                            }
                        }
                    }
                }

                if (fileId != -1L) {
                    // The same download id is tried against three download collections in turn
                    // until one returns a _data value.
                    final Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), fileId);
                    filePath = getDataColumnValue(context, contentUri, null, null);

                    if (filePath == null) {
                        final Uri contentUri2 = ContentUris.withAppendedId(Uri.parse("content://downloads/my_downloads"), fileId);
                        filePath = getDataColumnValue(context, contentUri2, null, null);

                        if (filePath == null) {
                            final Uri contentUri3 = ContentUris.withAppendedId(Uri.parse("content://downloads/all_downloads"), fileId);
                            filePath = getDataColumnValue(context, contentUri3, null, null);
                        }
                    }
                }
            }
            // MediaProvider
            else if (isMediaDocument(uri)) {
                String docId = "";
                try {
                    // Media document ids may arrive URL-encoded, for example "image%3A42", which
                    // must become "image:42" before splitting.
                    docId = URLDecoder.decode(DocumentsContract.getDocumentId(uri), "UTF-8");
                    ErrorReporter.log("Doc id parsed");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    docId = DocumentsContract.getDocumentId(uri);
                    ErrorReporter.log("Doc id exception");
                }

                ErrorReporter.log("Doc id: "+docId);
                String[] split = docId.split(":");
                if(split.length == 1) {
                    // One more decode is tried when no ":" was found, in case the id was encoded
                    // twice.
                    split = URLDecoder.decode(docId).split(":");
                }

                final String type = split[0];

                Uri contentUri;
                if ("image".equals(type)) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }else{
                    // An unknown type leaves the Uri null; the query then fails inside
                    // queryColumnValue and yields null.
                    contentUri = null;
                }

                final String selection = "_id=?";
                ErrorReporter.log("Split length2: "+split.length);
                // A media id with no ":" has no row id to look up.
                if(split.length == 1)
                    return null;
                final String[] selectionArgs =  {split[1]};

                filePath = getDataColumnValue(context, contentUri, selection, selectionArgs);
                ErrorReporter.log("Doc path: "+filePath);
            }else if (isGoogleDriveUri(uri)) {
                // Drive content has no local path, so it is copied into the public dir under its
                // display name, with a number prefix when that name is already taken.
                try(Cursor returnCursor =
                         context.getContentResolver().query(uri, null, null, null, null)) {
                    if (returnCursor != null && returnCursor.moveToFirst()) {
                        String fileName = returnCursor.getString(returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                        InputStream inputStream = context.getContentResolver().openInputStream(uri);

                        // baseFileName strips any path parts from the provider name so the copy
                        // cannot leave the public dir.
                        File destFile = new File(StashApplication.getPublicDir(), baseFileName(fileName));
                        int attempt = 1;
                        while (!destFile.createNewFile()) {
                            destFile = new File(StashApplication.getPublicDir(), attempt++ + "_" + baseFileName(fileName));
                        }

                        FileOutputStream outputStream = new FileOutputStream(destFile);
                        // The copy reads the stream in chunks until its end, so a remote stream
                        // is copied whole.
                        byte[] dst_buffer = new byte[8192];
                        int count;
                        while ((count = inputStream.read(dst_buffer)) != -1) {
                            outputStream.write(dst_buffer, 0, count);
                        }
                        outputStream.close();
                        filePath = destFile.getPath();
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            else{
                // Last test on document uri
                filePath = queryColumnValue(context,uri,null,null, DocumentsContract.Document.COLUMN_DOCUMENT_ID);
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            // MediaStore provider
            filePath = getDataColumnValue(context, uri, null, null);

        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            // File provider
            filePath = uri.getPath();
        }

        // Check if it is a local file
        GenericCommonFile mFile = (filePath != null) ? new GenericCommonFile(filePath) : null;

        // If no local file path found we copy file to local storage
        if (filePath == null) {
            try {
                InputStream inputStream = context.getContentResolver().openInputStream(uri);
                byte[] dst_buffer;

                if (inputStream == null) {
                    return null;
                }

                String mName = "";
                // The display name is reduced to its last path component before it is used as a
                // file name.
                String displayName = baseFileName(queryColumnValue(context,uri,null,null,OpenableColumns.DISPLAY_NAME));
                if(displayName != null){
                    String[] splitedDisplayName = displayName.split("\\.");
                    if(splitedDisplayName.length > 0){
                        // The text after the last dot becomes the extension; with no dot the whole
                        // name is taken as the extension.
                        mName = splitedDisplayName[splitedDisplayName.length-1];
                        // replace removes every occurrence of ".ext", not only the last one.
                        displayName = displayName.replace("."+mName,"");
                    }
                    // createUniqueFile adds a counter rather than overwriting a file that already
                    // exists.
                    File destFile = FileHelper.createUniqueFile(displayName,mName);
                    FileOutputStream outputStream = new FileOutputStream(destFile);

                    dst_buffer = new byte[8192];
                    int count;
                    while ((count = inputStream.read(dst_buffer)) != -1) {
                        outputStream.write(dst_buffer, 0, count);
                    }
                    outputStream.close();
                    mFile = new GenericCommonFile(destFile.getAbsolutePath());
                    // Marks the copy as temporary so it can be told apart from an existing user
                    // file.
                    mFile.isTempFile(true);
                }

            } catch (IOException e) {
                e.printStackTrace();
                mFile = null;
            }
        }

        // Null when the provider gives no display name, since no destination file name can then be
        // built.
        return mFile;
    }

    /**
     * Reduce a provider supplied display name to its last path component
     *
     * @param name the display name, may be null
     * @return the last path component of the name, or null
     */
    private static String baseFileName(String name) {
        if (name == null) return null;
        return new File(name).getName();
    }

    private static boolean isGoogleDriveUri(Uri uri) {
        // Throws when the Uri has no authority, unlike the other checks, which compare against a
        // constant.
        return uri.getAuthority().equals("com.google.android.apps.docs.storage");
    }

    /**
     * Get the value of the data column for this Uri. This is useful for
     * MediaStore Uris, and other file-based ContentProviders.
     *
     * @param context the Context object
     * @param uri The Uri to query.
     * @param selection (Optional) Filter used in the query.
     * @param selectionArgs (Optional) Selection arguments used in the query.
     * @return The value of the _data column, which is typically a file path.
     */
    private static String getDataColumnValue(
            Context context, Uri uri, String selection, String[] selectionArgs) {
        // The images DATA constant names the shared "_data" column, so this works for any
        // MediaStore-style Uri.
        return queryColumnValue(context,uri,selection, selectionArgs, MediaStore.Images.Media.DATA);
    }

    /**
     * Get the value of the given column for this Uri.
     *
     * @param context the Context object
     * @param uri The Uri to query.
     * @param selection (Optional) Filter used in the query.
     * @param selectionArgs (Optional) Selection arguments used in the query.
     * @param column The column to read.
     * @return The value of the column in the first row, or null.
     */
    private static String queryColumnValue(Context context, Uri uri,
                                           String selection, String[] selectionArgs, String column) {

        Cursor cursor = null;
        final String[] projection = {column};

        try {
            cursor = context.getContentResolver().query(uri, projection,
                    selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                // Any exception, including a missing column or a null Uri, is caught below and
                // turns into a null result.
                final int index = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(index);
            }
        }catch (Exception e){
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return null;
    }

    /**
     * Storage Access Framework
     *
     * @param uri get uri authority
     * @return True if uri is from storage provider (built-in in android)
     */
    public static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    /**
     * Downloads documents
     *
     * @param uri authority
     * @return True if uri is from download provider (built-in in android)
     */
    public static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    /**
     * Media documents
     *
     * @param uri authority
     * @return True if uri is from media provider (built-in in android)
     */
    public static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }


    /**
     * Scan or delete the given file path
     *
     * @param context : the context obj
     * @param filePath : the file path
     * @param operation : the operation, 0 to scan and 1 to delete
     */
    public static void deleteOrScanFile(Context context, final String filePath, int operation, FILE_TYPE file_type) {
        // Used only by the document branch below, to delete image rows that match the same path.
        Uri uri = MediaStore.Images.Media.getContentUri("external");

        // Operation codes other than 0 and 1 do nothing.
        if(operation == 0){
            // Ask the media scanner to scan the file
            MediaScannerConnection.scanFile(
                    context,
                    new String[]{new File(filePath).toString()},
                    null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            Log.i("ExternalStorage", "Scanned " + path + ":");
                            Log.i("ExternalStorage", "-> uri=" + uri);
                        }
                    });
        }else if(operation == 1){
            switch (file_type){
                case PHOTO:
                case VIDEO:
                    context.getContentResolver().delete(getMediaUriForPath(filePath, context, file_type), null, null);
                    break;
                case DOCUMENT:
                default:
                    // Delete media store entry
                    context.getContentResolver().delete(getMediaUriForPath(filePath, context, file_type), null, null);

                    // Also delete any image entry with the same path
                    context.getContentResolver().delete(uri, MediaStore.Images.Media.DATA + " LIKE ?", new String[]{filePath});
                    break;
            }
        }
    }

    /**
     * Retrieves a Media Store URI for a File
     *
     * @param filePath a File path object
     * @return a Media Store URI for a File
     */
    private static Uri getMediaUriForPath(String filePath,Context ctx,FILE_TYPE file_type) {
        Uri media_uri;
        switch (file_type){
            case PHOTO:
                media_uri = MediaStore.Images.Media.getContentUri("external");
                break;
            case VIDEO:
                media_uri = MediaStore.Video.Media.getContentUri("external");
                break;
            case DOCUMENT:
                // Documents are looked up in the audio collection.
                media_uri = MediaStore.Audio.Media.getContentUri("external");
                break;
            default:
                media_uri = MediaStore.Images.Media.getContentUri("external");
        }
        
        String[] mediaColumn = { "_id" };
        Cursor cursor = ctx.getContentResolver().query(
                media_uri, mediaColumn, "_data LIKE ?", new String[]{filePath}, null);

        // The query result is dereferenced without a null check, so a null cursor throws here.
        cursor.moveToFirst();

        int column = cursor.getColumnIndex(mediaColumn[0]);
        long id = 0;

        // With no matching row the id stays 0, and the returned Uri points at row 0.
        if(cursor.getCount() > 0){
            id = cursor.getLong(column);
        }

        cursor.close();

        // The id is appended to the Uri of the collection it was found in.
        return ContentUris.withAppendedId(media_uri, id);
    }


    public static File createTempStashFile(String ext) throws IOException {
        // File.createTempFile needs a prefix of at least three characters; "0_s" meets that.
        return File.createTempFile("0_s", ext, StashApplication.getTempDir());
    }
    /**
     * Tries name.ext, then name1.ext, name2.ext and so on until createNewFile succeeds; the loop
     * has no upper bound.
     */
    public static File createUniqueFile(String name,String extension) throws IOException {
        boolean notCreated = true;
        int attempt = 0;
        File tmp = null;
        while (notCreated){
            String fileName = name+"."+extension;
            if(attempt != 0)
                fileName = name+attempt+"."+extension;
            tmp = new File(StashApplication.getPublicDir()+"/"+fileName);
            // Try the next name while this one is already taken
            notCreated = !tmp.createNewFile();
            attempt++;
        }
        return tmp;
    }
    public static File createTempStmFile() throws IOException {
        return createTempStashFile("stm");
    }

    public static String getFileExtension(String absPath){
        String ext = null;
        // Returns the text after the last dot with a dot in front; a path with no dot returns the
        // whole path, for example ".photo".
        String[]arr = absPath.split("\\.");
        if(arr.length > 0)
            ext = "." + arr[arr.length-1];
        return ext;
    }

    public static String getUriExtension(Uri uri){
        String ext = null;
        // The Uri is split as a whole string, so a dot in the authority or query can become the
        // "extension".
        String[]arr = uri.toString().split("\\.");
        if(arr.length > 0)
            ext = "." + arr[arr.length-1];
        return ext;
    }



    /**
     * Convert an Icon to a byte[] in PNG format
     *
     * @param icon : the icon
     * @return byte[] of the icon in PNG format
     */
    @TargetApi(23)
    public static byte[] iconToPngBytes(Icon icon) {
        if (icon != null) {
            Drawable d = icon.loadDrawable(StashApplication.getAppContext());
            Bitmap mBitmap;
            if (d instanceof BitmapDrawable) {
                mBitmap = ((BitmapDrawable) d).getBitmap();
            } else {
                // Non-bitmap drawables are drawn onto a canvas of their bounds, or of their
                // intrinsic size when the bounds are empty.
                int width = !d.getBounds().isEmpty() ? d.getBounds().width() : d.getIntrinsicWidth();
                int height = !d.getBounds().isEmpty() ? d.getBounds().height() : d.getIntrinsicHeight();
                // Intrinsic size is -1 for drawables without one; it is clamped to 1 because
                // createBitmap rejects zero or negative sizes.
                width = width > 0 ? width : 1;
                height = height > 0 ? height : 1;
                mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(mBitmap);
                d.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                d.draw(canvas);
            }
            return bitmapToPngBytes(mBitmap);
        }

        return null;
    }


    /**
     * Convert Bitmap to a PNG format byte array
     *
     * @param bitmap the Bitmap to be converted
     * @return A PNG byte[] version of the given Bitmap
     */
    public static byte[] bitmapToPngBytes(Bitmap bitmap) {
        if (bitmap != null) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
            return bytes.toByteArray();
        }

        return null;
    }


    /**
     * Create a empty picture file in the public directory
     *
     * @return : a File object of the target picture file
     */
    public static File createPictureFile() {
        // Names include seconds, so two pictures taken in the same second clash and the second
        // call returns null.
        File dir = StashApplication.getPublicDir();
        GregorianCalendar cal = new GregorianCalendar();
        // "hh" is a 12-hour clock with no AM/PM marker, so 01:00 and 13:00 give the same name.
        SimpleDateFormat dateformat = new SimpleDateFormat("dd_MM_yyyy_hh_mm_ss", Locale.US);
        String fileName = "picture_" + dateformat.format(cal.getTime()) + ".jpg";
        File file = new File(dir, fileName);

        // Returns null if the file already exists
        try {
            if (file.createNewFile()) {
                return file;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Write a String to a file as bytes
     *
     * @param mFile : the file
     * @param data : the text data
     * @return true on success
     */
    public static boolean writeStringToFile(File mFile, String data) {
        FileOutputStream mOutputStream = null;
        try {
            mOutputStream = new FileOutputStream(mFile);
            mOutputStream.write(data.getBytes(StandardCharsets.UTF_8));
            mOutputStream.flush();
            // close is also called in finally; calling close again on an already closed stream
            // does nothing.
            mOutputStream.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally{
            try {
                if(mOutputStream != null) mOutputStream.close();
            } catch (IOException ignored) {
            }
        }
        return false;
    }
}
