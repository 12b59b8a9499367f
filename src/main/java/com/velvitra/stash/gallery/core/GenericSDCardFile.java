/*
 * Wraps a storage-access-framework document as a GenericFile. It keeps the document's URI string
 * and a filesystem path rebuilt from its document id. On API 21 and up, delete empties the content
 * and renames the document to PREFIX + name + SUFFIX instead of removing it, and createFile first
 * tries to rename that hidden document back before creating a new one. On older APIs delete
 * removes the document outright. Parcels carry the URI, path, file type and intent flags; the
 * context is taken from the application on the receiving side.
 */
package com.velvitra.stash.gallery.core;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.DocumentsContract;
import android.support.v4.provider.DocumentFile;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.velvitra.stash.StashApplication;
import com.velvitra.stash.data.StashItemInfo;
import com.velvitra.stash.encrypt.FileEncryptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.regex.Pattern;

import unnamed.FileHelper;

public class GenericSDCardFile extends GenericFile {
    /**
     * PREFIX and SUFFIX wrap a file name to form the hidden name written by delete and rebuilt by
     * buildHiddenName.
     */
    public static final String PREFIX = "._stash_file";
    public static final String SUFFIX = ".hidden";
    private static final long serialVersionUID = 1L;
    private DocumentFile mFile;
    private Context mContext;
    private String mUri;
    private String mAbsolutePath;
    private int mIntentFlags;
    private final FileEncryptor.FILE_TYPE mFileType;
    private boolean mIsTempFile = false;

    /**
     * extractAbsolutePath throws if the document id has no ':' and can return null, so
     * mAbsolutePath may be null.
     */
    public GenericSDCardFile(Context context, DocumentFile documentFile, FileEncryptor.FILE_TYPE fileType, int intentFlags) {
        this.mContext = context;
        this.mFile = documentFile;
        this.mUri = documentFile.getUri().toString();
        this.mAbsolutePath = extractAbsolutePath(context, documentFile);
        this.mFileType = fileType;
        this.mIntentFlags = intentFlags;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. The context cannot be
     * parcelled, so the application context is used to rebuild the DocumentFile from the URI.
     */
    public GenericSDCardFile(Parcel in) {
        this.mUri = in.readString();
        this.mAbsolutePath = in.readString();
        this.mFileType = FileEncryptor.FILE_TYPE.fromOrdinal(in.readInt());
        this.mIntentFlags = in.readInt();
        this.mContext = StashApplication.getAppContext();
        this.mFile = DocumentFile.fromSingleUri(mContext, Uri.parse(mUri));
    }

    @Override
    public String getName() {
        return mFile.getName();
    }

    @Override
    public long length() {
        return mFile.length();
    }

    @Override
    public boolean isDirectory() {
        return mFile.isDirectory();
    }

    @Override
    public boolean exists() {
        return mFile.exists();
    }

    /**
     * Returns null when the provider cannot open the document; the caller owns and must close the
     * stream.
     */
    @Override
    public InputStream openInputStream() {
        try {
            return mContext.getContentResolver().openInputStream(mFile.getUri());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public String getAbsolutePath() {
        return mAbsolutePath;
    }

    public String getUri() {
        return mUri;
    }

    @Override
    public long lastModified() {
        return mFile.lastModified();
    }

    @Override
    public boolean delete() {
        // Truncate the content before the file is hidden or deleted
        OutputStream output = null;
        try {
            // Mode "rwt" opens the document for writing and truncates it, then a single zero byte
            // is written. Any failure here is swallowed after closing the stream, and the rename
            // or delete below still runs.
            output = mContext.getContentResolver().openOutputStream(Uri.parse(mUri), "rwt");
            output.write(0);
            output.flush();
            output.close();
        } catch (Exception e) {
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e1) {
                    // No-op
                }
            }
        }

        Uri renamedFileUri = null;
        // The rename turns, for example, "clip.mp4" into "._stash_fileclip.mp4.hidden". Only a
        // successful rename returns true; a null URI or FileNotFoundException falls through to
        // false, with the content already truncated.
        if (Build.VERSION.SDK_INT >= 21) {
            try {
                renamedFileUri = DocumentsContract.renameDocument(mContext.getContentResolver(), Uri.parse(mUri), PREFIX + getName() + SUFFIX);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            if (renamedFileUri != null) {
                FileHelper.deleteOrScanFile(mContext, extractAbsolutePath(mContext, DocumentFile.fromSingleUri(mContext, renamedFileUri)), 1, mFileType);
                // Takes persistable write access on the renamed URI so the hidden document can be
                // opened again later.
                mContext.getContentResolver().takePersistableUriPermission(renamedFileUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                return true;
            }
        } else {
            // Below API 21 the document is deleted, not hidden, so createFile cannot restore it.
            try {
                return DocumentsContract.deleteDocument(mContext.getContentResolver(), Uri.parse(mUri));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    @Override
    public boolean isTempFile() {
        return mIsTempFile;
    }

    /**
     * Tries three ways to get a stream in order. First, if the rebuilt path's parent directory
     * exists and is writable, it writes straight to the file. Second, on API 21 and up, it renames
     * the hidden counterpart back to outputFileName; below 21 it returns null here. Third, it
     * creates the document under its parent if missing and opens the original URI. Any exception
     * along the way yields null.
     */
    public static OutputStream createFile(Context context, String uri, String outputFileName) {
        try {
            DocumentFile documentFile = DocumentFile.fromSingleUri(context, Uri.parse(uri));
            String absoluteFilePath = extractAbsolutePath(context, documentFile);
            if (!TextUtils.isEmpty(absoluteFilePath)) {
                File finalFile = new File(absoluteFilePath);
                File parentDir = finalFile.getParentFile();
                if (parentDir != null && parentDir.exists() && parentDir.canWrite()) {
                    return new FileOutputStream(finalFile.getAbsolutePath());
                }
            }

            String hiddenFileUri = buildHiddenName(uri, outputFileName);

            try {
                if (Build.VERSION.SDK_INT >= 21) {
                    // If no hidden document exists the rename throws, and the catch below moves on
                    // to creating the document.
                    Uri uri_ = DocumentsContract.renameDocument(context.getContentResolver(), Uri.parse(hiddenFileUri), outputFileName);
                    OutputStream outputStream = context.getContentResolver().openOutputStream(uri_);
                    if (outputStream != null) {
                        return outputStream;
                    }
                } else {
                    return null;
                }
            } catch (Exception e) {
                // Restoring the hidden file failed, fall back to creating the document
            }

            String mimeType = MimeTypeMap.getSingleton()
                    .getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(uri));
            if (!documentFile.exists()) {
                // Keeps only the text before the first dot, so "clip.mp4" becomes "clip" and
                // "my.clip.mp4" becomes "my". The MIME type above comes from the URI's extension.
                String newFileName = outputFileName.split("\\.")[0];
                DocumentFile newFile = documentFile.getParentFile().createFile(mimeType, newFileName);
                if (newFile == null) {
                    if (Build.VERSION.SDK_INT >= 21) {
                        // Only a null result is acted on here; on success the stream is still
                        // opened on the original uri below, not on resultUri.
                        Uri resultUri = DocumentsContract.createDocument(context.getContentResolver(), documentFile.getParentFile().getUri(), mimeType, newFileName);
                        if (resultUri == null) {
                            return null;
                        }
                    } else {
                        return null;
                    }
                }
            }

            return StashApplication.getAppContext().getContentResolver().openOutputStream(Uri.parse(uri));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String buildHiddenName(String prevFileURI, String outputFileName) {
        // Keeps the URI text before the first occurrence of the name, then appends the hidden
        // name. For a URI ending "movies%2Fclip.mp4" with name "clip.mp4", this yields the URI up
        // to "movies%2F" followed by "._stash_fileclip.mp4.hidden". If the name does not occur,
        // the whole URI is kept and the hidden name is appended to it.
        String prevFilePath = prevFileURI.split(Pattern.quote(outputFileName))[0];
        return prevFilePath + PREFIX + outputFileName + SUFFIX;
    }

    /**
     * Rebuilds a filesystem path from a document id of the form volume:relative/path. The primary
     * volume maps to the external storage directory; otherwise it matches the volume against the
     * app's external files dirs first, then falls back to SECONDARY_STORAGE.
     */
    public static String extractAbsolutePath(Context context, DocumentFile documentFile) {
        String docId = DocumentsContract.getDocumentId(documentFile.getUri());
        String[] split = docId.split(":"); // 1230-0615:movies/name.mov or primary:movies/name.mp4

        String volumeName = split[0];
        // An id without ':' throws ArrayIndexOutOfBoundsException here. Any text after a second
        // ':' is dropped.
        String filePath = split[1];
        if ("primary".equalsIgnoreCase(volumeName)) {
            return Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + filePath;
        }
        File[] possibleExternalDirs = context.getExternalFilesDirs(null);
        String reconstructedPath;
        if (possibleExternalDirs != null) {
            for (File possibleDir : possibleExternalDirs) {
                if (possibleDir != null) {
                    String absolutePath = possibleDir.getAbsolutePath();
                    if (absolutePath.contains(volumeName)) {
                        // Example: volume "1230-0615" with app dir
                        // "/storage/1230-0615/Android/data/app/files" gives "/storage/" +
                        // "1230-0615/" + "movies/name.mov".
                        reconstructedPath = absolutePath.split(volumeName)[0] +
                                volumeName + "/" +
                                filePath;
                        return reconstructedPath;
                    }
                }
            }
        }

        // If SECONDARY_STORAGE is unset, getenv returns null and the path begins with "null/".
        reconstructedPath =  System.getenv("SECONDARY_STORAGE")
                + "/" + filePath;

        File file = new File(reconstructedPath);
        if (file.exists()) {
            return file.getAbsolutePath();
        }

        // Unlike the branches above, this one creates missing parent directories and an empty file
        // so the path exists. It returns null if creation fails or throws.
        try {
            File folderToCreate = file.getParentFile();
            if (folderToCreate!= null) {
                if (!folderToCreate.exists()) {
                    folderToCreate.mkdirs();
                }
                if (file.createNewFile()) {
                    return file.getAbsolutePath();
                }
            }
        } catch (SecurityException | IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Deletes the hidden counterpart of a stored item, built from its path and original name. If
     * the provider reports false, the same string is tried as a plain file path. Every exception
     * is swallowed, so callers get no sign of failure.
     */
    public static void deleteFile(StashItemInfo stashItemInfo){
        String path = stashItemInfo.getPath();
        String hiddenPath = buildHiddenName(path, stashItemInfo.getOriginalFileName());
        try {
            if (!DocumentsContract.deleteDocument(StashApplication.getAppContext().getContentResolver(), Uri.parse(hiddenPath))) {
                File file = new File(hiddenPath);
                file.delete();
            }
        } catch (Exception e) {
            // No-op
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order must match the Parcel constructor. The file type travels as an ordinal and is
     * read back with fromOrdinal. mIsTempFile is not written, so it is false after unparcelling.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mUri);
        dest.writeString(this.mAbsolutePath);
        dest.writeInt(this.mFileType.ordinal());
        dest.writeInt(this.mIntentFlags);
    }

    public static final Parcelable.Creator<GenericSDCardFile> CREATOR = new Parcelable.Creator<GenericSDCardFile>() {
        @Override
        public GenericSDCardFile createFromParcel(Parcel in) {
            return new GenericSDCardFile(in);
        }

        @Override
        public GenericSDCardFile[] newArray(int size) {
            return new GenericSDCardFile[size];
        }
    };
}
