/*
 * Encrypts local files into randomly named, separately encrypted part files and later restores
 * them, tracking each item through a StashItemInfo that records its parts, IV, size, crypto
 * version and thumbnail. One FileEncryptor per process holds the user hash. Every operation
 * derives an item key from that hash, the item's original name and its size, and stores it in the
 * shared key field. It then prepares the cipher with decryptData and only after that calls
 * transformBytes. encryptFile produces the StashItemInfo whose parts list, name and size
 * decryptFile, decryptParts, getThumbnail and deleteParts later read back, so those recorded
 * values must stay unchanged between encryption and decryption.
 */
package com.velvitra.stash.encrypt;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Pair;

import com.velvitra.stash.StashApplication;
import com.velvitra.stash.authentication.AuthenticationController;
import com.velvitra.stash.cloud.utils.ProviderType;
import com.velvitra.stash.data.StashItemInfo;
import com.velvitra.stash.gallery.core.GenericFile;
import com.velvitra.stash.gallery.core.GenericSDCardFile;
import com.velvitra.stash.util.PermissionHelper;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.CryptoHolder;
import unnamed.CryptoManager;
import unnamed.ErrorReporter;
import unnamed.FakePinController;
import unnamed.FileCacheManager;
import unnamed.FileHelper;

public class FileEncryptor extends CryptoHolder {

    /**
     * Created on the first getInstance call and then kept for the life of the process.
     */
    private static FileEncryptor instance;

    /**
     * User hash fed into every item key derivation; fixed when the singleton is built.
     */
    private final String hash;
    private final FakePinController fakeDetector;
    /**
     * Last derived item key; each encrypt, decrypt or thumbnail method overwrites it before use,
     * so it carries no meaning between calls.
     */
    private byte[] key;

    /**
     * Outcome of decryptFile; each constant carries an explicitly assigned numeric id, e.g.
     * NO_SPACE_LEFT is 4, exposed through getId.
     */
    public enum DECRYPT_RESULT {
        SUCCESS(0),
        NO_PERMISSION(1),
        MD5_DOES_NOT_MATCH(2),
        EXCEPTION(3),
        NO_SPACE_LEFT(4);

        private int mId;

        DECRYPT_RESULT(int id) {
            mId = id;
        }

        public int getId() {
            return mId;
        }
    }

    /**
     * Kind of stored item, each carrying an attribute string; in encryptFile PHOTO selects JPEG
     * re-encoding and image thumbnails, DOCUMENT skips thumbnails, and every other type gets a
     * video thumbnail.
     */
    public enum FILE_TYPE {
        PHOTO("PHOTOS"),
        VIDEO("VIDEO"),
        DOCUMENT("OTHERS"),
        FOLDER("FOLDERS");

        private String mAttribute;

        FILE_TYPE(String attribute) {
            this.mAttribute = attribute;
        }

        public String getAttribute() {
            return mAttribute;
        }

        /**
         * Maps an ordinal back to a constant, returning null instead of throwing when out of
         * range: fromOrdinal(2) gives DOCUMENT, while fromOrdinal(4) or fromOrdinal(-1) gives
         * null.
         */
        public static FILE_TYPE fromOrdinal(int ordinal) {
            if (ordinal < 0 || ordinal >= values().length) {
                return null;
            }

            return values()[ordinal];
        }
    }

    /**
     * The hash argument only matters on the first call; later calls return the existing instance
     * with its original hash even if a different hash is passed.
     */
    public static FileEncryptor getInstance(@NonNull String hash) {
        if (instance == null) instance = new FileEncryptor(hash);
        return instance;
    }

    /**
     * Reads the current user's hash through AuthenticationController and throws
     * IllegalStateException rather than building an encryptor without one.
     */
    public static FileEncryptor getInstanceForUser() {
        AuthenticationController auth = AuthenticationController.getInstance();
        String hash = auth.getHash(StashApplication.getAppContext());
        if (hash == null) {
            throw new IllegalStateException("Hash not initialized.");
        } else {
            return getInstance(hash);
        }
    }

    /**
     * Calls initialize on the inherited crypto manager with the user hash before any item
     * operation can run, and creates the fake-PIN detector used to tag new items.
     */
    private FileEncryptor(@NonNull String hash) {
        super(CryptoConfigV2.SECURITY.FILE);
        this.hash = hash;
        getCryptoManager().initialize(hash, "");
        this.fakeDetector = new FakePinController(StashApplication.getAppContext());
    }

    /**
     * Encrypts one file into parts and returns its metadata, or null when the file is missing, a
     * directory, empty, or when any step throws; only a missing write-storage permission is
     * raised, as SecurityException. The secure flag is not read here.
     */
    public StashItemInfo encryptFile(GenericFile _file, boolean secure, FILE_TYPE fileType, ProviderType provider) throws Exception {

        if (!PermissionHelper.hasPermission(PermissionHelper.PERMISSION.WRITE_STORAGE)) throw new SecurityException("Permission Denied");

        if (_file == null || _file.isDirectory() || !_file.exists()) return null;
        CryptoManager encryptor = new CryptoManager(CryptoConfigV2.SECURITY.FILE);
        StashItemInfo returnData = new StashItemInfo(fileType, provider);

        InputStream fis = null;
        FileOutputStream fos = null;
        try {
            // Photos are first re-encoded as a JPEG stream; if that yields null the raw file
            // stream is used instead.
            if (fileType == FILE_TYPE.PHOTO) {
                fis = FileHelper.loadImageAsJpegStream(_file.getAbsolutePath());
            }
            if (fis == null) {
                fis = _file.openInputStream();
            }
            // The key input includes the stream's available() count at this point; decryption
            // rebuilds the key from the stored original name and size, and the size is set from
            // the same count below.
            key = encryptor.getHashForItem(null, hash, _file.getName(), String.valueOf(fis.available()));
            // In encrypt mode decryptData returns the IV string, which is stored on the item; the
            // decrypt paths pass the item back into decryptData.
            String iv = encryptor.decryptData(null, Cipher.ENCRYPT_MODE, key);

            returnData.setOriginalFileName(_file.getName());
            returnData.setIV(iv);
            returnData.setCryptoVersion(encryptor.getCurrentVersion());

            // MD5 of name, IV and current time, so encrypting the same file twice still yields
            // distinct unique keys.
            returnData.setUniqueKey(FileHelper.computeMd5((_file.getName() + iv + String.valueOf(System.currentTimeMillis())).getBytes("UTF-8")));
            // SD-card files record their URI instead of a filesystem path.
            if (_file instanceof GenericSDCardFile) {
                returnData.setPath(((GenericSDCardFile) _file).getUri());
            } else {
                returnData.setPath(_file.getAbsolutePath());
            }
            returnData.setSize(fis.available());
            returnData.setLastModifiedTimestamp(_file.lastModified());
            returnData.setTimestamp(System.currentTimeMillis());

            JSONArray parts = new JSONArray();
            int partSize = encryptor.getPartSize(null);
            // The buffer is one part size, capped to the available bytes; when available() reports
            // 0 it still starts at partSize, so streams that cannot report a length are still
            // read.
            byte[] data = new byte[fis.available() == 0 ? partSize : Math.min(fis.available(), partSize)];
            int read;
            // With a part size of 1000 and 2500 bytes available, parts of 1000, 1000 and 500 bytes
            // are written: after the second part available() is 500, so the buffer shrinks; after
            // the third it is 0, so the buffer stays and read returns -1.
            while (data.length > 0 && (read = fis.read(data)) != -1) {
                // A short read is copied so that the part and its MD5 cover exactly the bytes
                // read.
                byte[] chunk = read == data.length ? data : Arrays.copyOf(data, read);
                String uri;
                File file;
                JSONObject part = new JSONObject();
                // Picks random names until one is free in the storage directory, so a part never
                // overwrites an existing file.
                do {
                    uri = FileHelper.randomString();
                    file = new File(cryptoManager.getStorageDir(null), uri);
                }
                while (file.exists());

                file.createNewFile();
                fos = new FileOutputStream(file);

                // The md5 covers the plaintext chunk, and each chunk is encrypted on its own, so
                // decryption must transform each part file separately and in this array order.
                part.put("md5", FileHelper.computeMd5(chunk));
                byte[] encryptedData = encryptor.transformBytes(null, chunk);
                fos.write(encryptedData);
                fos.flush();
                fos.close();

                part.put("name", uri);
                parts.put(part);

                // Shrinks the buffer for a final partial part; at 0 it keeps the old buffer so the
                // next read can report end of stream.
                int newSize = Math.min(fis.available(), partSize);
                if (newSize != 0 && newSize != data.length) {
                    data = new byte[newSize];
                }
            }
            // An empty source produces no parts and therefore no item.
            if (parts.length() == 0) return null;

            returnData.setParts(parts);

            // Thumbnails are made for every type except DOCUMENT, built from the original path,
            // and encrypted with the same cipher as the parts.
            if (fileType != FILE_TYPE.DOCUMENT) {
                byte[] thumbnail;
                if (fileType == FILE_TYPE.PHOTO) {
                    thumbnail = FileHelper.createImageThumbnailBytes(_file.getAbsolutePath());
                } else {
                    thumbnail = FileHelper.createVideoThumbnailBytes(_file.getAbsolutePath());
                }

                if (thumbnail != null && thumbnail.length > 0) {
                    File thumbFile;
                    // Same collision avoidance as for the parts.
                    while (true) {
                        thumbFile = new File(cryptoManager.getStorageDir(null), FileHelper.randomString());
                        if (!thumbFile.exists()) {
                            break;
                        }
                    }
                    fos = new FileOutputStream(thumbFile);
                    fos.write(encryptor.transformBytes(null, thumbnail));
                    fos.flush();
                    fos.close();
                    // The thumbnail is recorded by absolute path, which getThumbnail reads
                    // directly for cached items.
                    returnData.setPathThumb(thumbFile.getAbsolutePath());
                }
            }

            // Marks items created during a fake-PIN session.
            returnData.setFake(fakeDetector.isFakePinSession());

            return returnData;
        } catch (Exception e) {
            e.printStackTrace();
            JSONArray parts;
            if ((parts = returnData.getParts()) != null && parts.length() > 0)
                deleteParts(returnData, parts, cryptoManager.getStorageDir(null));
        } finally {
            try {
                if (fis != null) fis.close();
                if (fos != null) fos.close();
            } catch (Exception ignored) {
            }
        }

        return null;
    }

    /**
     * Reassembles an item's parts into a plaintext file and reports the outcome as a
     * DECRYPT_RESULT; most failures, including key derivation, become EXCEPTION after diagnostics
     * are logged. With delete set and no target file, the item is restored to its recorded
     * original path, and its encrypted parts are removed afterwards.
     */
    public DECRYPT_RESULT decryptFile(StashItemInfo fileInfo, boolean delete, File file) throws Exception {
        if (!PermissionHelper.hasPermission(PermissionHelper.PERMISSION.WRITE_STORAGE)) {
            return DECRYPT_RESULT.NO_PERMISSION;
        }
        OutputStream fos = null;
        InputStream fis = null;
        // Declared outside the try so the catch can report which part index was being processed.
        int i = 0;
        try {
            key = cryptoManager.getHashForItem(fileInfo, hash, fileInfo.getOriginalFileName(), String.valueOf(fileInfo.getSize()));
            cryptoManager.decryptData(fileInfo, Cipher.DECRYPT_MODE, key);

            if (delete && file == null) {
                file = new File(fileInfo.getPath());
            }

            // Destination order: the target itself when its folder is writable, otherwise an
            // SD-card stream at the original path, otherwise a same-named file in the public
            // directory.
            if (file.getParentFile().canWrite()) {
                fos = null;
            } else {
                OutputStream temp = GenericSDCardFile.createFile(StashApplication.getAppContext(), fileInfo.getPath(), fileInfo.getOriginalFileName());
                if (temp != null) {
                    fos = temp;
                } else {
                    File externalDir = StashApplication.getPublicDir();
                    file = new File(externalDir, file.getName());
                }
            }

            // When no SD-card stream was obtained, the file is created if needed and opened; if it
            // cannot be opened, the public directory is the last resort.
            if (fos == null) {
                if (!file.exists()) {
                    file.createNewFile();
                }

                if (file.canWrite()) {

                    try {
                        fos = new FileOutputStream(file);
                    } catch (Exception ignored) {
                    }
                }

                if (fos == null) {
                    File externalDir = StashApplication.getPublicDir();
                    file = new File(externalDir, file.getName());
                    fos = new FileOutputStream(file);
                }
            }

            JSONArray parts = fileInfo.getParts();
            File directory;
            // Cached items keep their parts in the cache directory rather than the storage
            // directory.
            if (fileInfo.isFromCache()) {
                directory = FileCacheManager.getCacheDirectory();
            } else {
                directory = cryptoManager.getStorageDir(fileInfo);
            }
            BufferedOutputStream bos = new BufferedOutputStream(fos);
            fis = null;
            // Each part file is read whole, transformed on its own and appended in array order; a
            // missing part aborts the output partway and jumps to the catch.
            for (i = 0; i < parts.length(); i++) {
                JSONObject part = parts.getJSONObject(i);
                File partFile = new File(directory, part.getString("name"));
                fis = new FileInputStream(partFile);

                byte[] data = new byte[fis.available()];
                fis.read(data);
                fis.close();

                data = cryptoManager.transformBytes(fileInfo, data);
                bos.write(data);

                bos.flush();
            }
            fos.flush();
            fos.close();

            bos.flush();
            bos.close();

            // Parts and thumbnail are deleted only after all data is written; then the original
            // modification time is restored before the file is handed to deleteOrScanFile.
            if (delete) {
                deleteParts(fileInfo, parts, directory);
                file.setLastModified(fileInfo.getLastModifiedTimestamp());

                FileHelper.deleteOrScanFile(StashApplication.getAppContext(), file.getAbsolutePath(), 0, null);
            }

            return DECRYPT_RESULT.SUCCESS;

        } catch (Exception e) {
            // Out-of-space IO errors are returned directly, without logging or reporting.
            if (e instanceof IOException && e.getMessage() != null && e.getMessage().contains("ENOSPC")) {
                return DECRYPT_RESULT.NO_SPACE_LEFT;
            }
            // Diagnostics are gathered inside their own try, so a failure while logging never
            // hides the original exception, which is still reported below.
            try {
                ErrorReporter.log("name: " + fileInfo.getOriginalFileName());
                try {
                    ErrorReporter.log(
                            "key size: "
                                    + cryptoManager.getHashForItem(fileInfo, hash, fileInfo.getOriginalFileName(), String.valueOf(fileInfo.getSize())).length);
                } catch (Exception ignored) {
                }
                ErrorReporter.log("size: " + fileInfo.getSize());
                ErrorReporter.log("IV: " + fileInfo.getIV());
                ErrorReporter.log("path: " + fileInfo.getPath());
                ErrorReporter.log("sync: " + fileInfo.getSyncConfiguration());
                ErrorReporter.log("parts: " + fileInfo.getParts().length());
                // Logged before i is reused by the loop below; e.g. a failure while reading the
                // third part logs 2.
                ErrorReporter.log("part with error: " + i);

                JSONArray parts = fileInfo.getParts();
                File directory;
                if (fileInfo.isFromCache()) {
                    directory = FileCacheManager.getCacheDirectory();
                } else {
                    directory = cryptoManager.getStorageDir(fileInfo);
                }
                ErrorReporter.log("parts location: " + directory.getAbsolutePath());

                for (i = 0; i < parts.length(); i++) {
                    JSONObject part = parts.getJSONObject(i);
                    File partFile = new File(directory, part.getString("name"));
                    ErrorReporter.log("part " + i + " exists: " + partFile.exists());
                    ErrorReporter.log("part " + i + " size: " + partFile.length());
                }

                // For missing part files, the whole storage folder is listed with sizes to show
                // what is actually on disk.
                if (e instanceof FileNotFoundException) {
                    File folder = cryptoManager.getStorageDir(fileInfo);

                    StringBuilder fileList = new StringBuilder();
                    File[] array = folder.listFiles();
                    if (array != null) {
                        for (File partFile : array) {
                            fileList.append(partFile.getAbsolutePath()).append(" | ").append(partFile.length()).append(";");
                        }
                    }
                    ErrorReporter.log("folder files:" + fileList.toString());
                }
            } catch (Exception ignored) {
            }

            ErrorReporter.report(e);

            return DECRYPT_RESULT.EXCEPTION;
        } finally {
            try {
                System.gc();
                if (fos != null) {
                    fos.flush();
                    fos.close();
                }
                if (fis != null) {
                    fis.close();
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Deletes every part file named in parts, then the item's thumbnail, all within directory;
     * delete results are ignored, and a part without a name throws JSONException and stops the
     * loop.
     */
    public void deleteParts(StashItemInfo fileInfo, JSONArray parts, File directory) throws JSONException {
        File file;
        for (int i = 0; i < parts.length(); i++) {
            JSONObject part = parts.getJSONObject(i);
            file = new File(directory, part.getString("name"));
            file.delete();
        }

        if (!TextUtils.isEmpty(fileInfo.getThumbName())) {
            file = new File(directory, fileInfo.getThumbName());
            file.delete();
        }
    }

    /**
     * Returns the decrypted thumbnail bytes, or null when the item has no thumbnail name or any
     * step fails.
     */
    public byte[] getThumbnail(StashItemInfo info) {
        if (TextUtils.isEmpty(info.getThumbName())) return null;
        FileInputStream fis = null;
        try {
            key = getCryptoManager().getHashForItem(info, hash, info.getOriginalFileName(), String.valueOf(info.getSize()));
            getCryptoManager().decryptData(info, Cipher.DECRYPT_MODE, key);

            File thumbnailFile = null;
            // Cached items read the recorded thumbnail path; other items resolve the thumbnail
            // name in their storage directory.
            if (info.isFromCache()) {
                thumbnailFile = new File(info.getPathThumb());
            } else {
                thumbnailFile = new File(getCryptoManager().getStorageDir(info), info.getThumbName());
            }
            fis = new FileInputStream(thumbnailFile);
            byte[] data = new byte[fis.available()];
            fis.read(data);
            return getCryptoManager().transformBytes(info, data);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fis != null) fis.close();
            } catch (Exception ignored) {
            }
        }
        return null;
    }

    /**
     * Builds a thumbnail from a plaintext file, writes it encrypted under the item's existing
     * thumbnail name, and returns the unencrypted bytes for immediate display. Key derivation
     * errors propagate to the caller, while a null thumbnail or a write failure gives null.
     */
    public byte[] encryptThumbnail(FILE_TYPE fileType, StashItemInfo info, File file) throws Exception {
        byte[] thumbnail;
        if (fileType == FILE_TYPE.PHOTO) {
            thumbnail = FileHelper.createImageThumbnailBytes(file.getAbsolutePath());
        } else {
            thumbnail = FileHelper.createVideoThumbnailBytes(file.getAbsolutePath());
        }
        if (thumbnail == null) return null;

        // A fresh CryptoManager holds the cipher state, while the inherited one still supplies the
        // storage directory below.
        CryptoManager cryptoManager = new CryptoManager(CryptoConfigV2.SECURITY.FILE);
        key = cryptoManager.getHashForItem(info, hash, info.getOriginalFileName(), String.valueOf(info.getSize()));
        cryptoManager.decryptData(info, Cipher.ENCRYPT_MODE, key);

        File parent = this.cryptoManager.getStorageDir(info);
        File thumbnailFile = new File(parent, info.getThumbName());

        try {
            if (!thumbnailFile.exists()) {
                thumbnailFile.createNewFile();
            }
            FileOutputStream fos = new FileOutputStream(thumbnailFile);
            byte[] encryptedThumbnail = cryptoManager.transformBytes(info, thumbnail);
            fos.write(encryptedThumbnail);
            fos.flush();
            fos.close();
            return thumbnail;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Decrypts all parts into memory as pairs of part name and plaintext, in parts order; any
     * failure returns null, never a partial list.
     */
    public List<Pair<String, byte[]>> decryptParts(StashItemInfo info) {
        CryptoManager cryptoManager = getCryptoManager();
        File directory = null;
        if (info.isFromCache()) {
            directory = FileCacheManager.getCacheDirectory();
        } else {
            directory = cryptoManager.getStorageDir(info);
        }
        JSONArray parts = info.getParts();
        List<Pair<String, byte[]>> list = new ArrayList<>();
        FileInputStream fis = null;
        try {
            // derive the item key and prepare the cipher for decryption
            cryptoManager.decryptData(info, Cipher.DECRYPT_MODE,
                    cryptoManager.getHashForItem(info, hash, info.getOriginalFileName(), String.valueOf(info.getSize())));

            for (int i = 0; i < parts.length(); i++) {
                JSONObject part = parts.getJSONObject(i);
                String partName = part.getString("name");
                File partFile = new File(directory, partName);
                fis = new FileInputStream(partFile);
                byte[] encryptedData = new byte[fis.available()];

                fis.read(encryptedData);
                fis.close();

                byte[] data = cryptoManager.transformBytes(info, encryptedData);
                list.add(new Pair(partName, data));
            }

            return list;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException ignored) {
            }
        }
        return null;
    }

    /**
     * Pairs the thumbnail name with its decrypted bytes; the bytes are null when getThumbnail
     * fails.
     */
    public Pair<String, byte[]> getThumbnailPair(StashItemInfo info) {
        byte[] thumbnail = getThumbnail(info);
        return new Pair<>(info.getThumbName(), thumbnail);
    }
}
