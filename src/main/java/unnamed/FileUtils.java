/*
 * Keeps downloaded copies of files in an update directory under app storage, each next to a
 * sibling ending in .timestamp that holds a decimal number, and chooses between that copy and the
 * bundled asset of the same name. installFile moves a download in and then writes its timestamp.
 * readCachedTimestamp and readAssetTimestamp read the two numbers, and openCachedOrAsset opens
 * whichever source is not older. openLocalized tries locale-based name variants on top of that
 * lookup. The remaining methods are stream helpers: reading a file as text, hashing it with SHA-1
 * and closing without exceptions.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public class FileUtils {

    private static final String LOG_TAG = "fpo";

    /**
     * Resolves a name inside the update directory without checking that the file exists. The
     * directory itself is created if needed.
     */
    public static File getCacheFile(Context context, String fileName) {
        return new File(getUpdateDir(context), fileName);
    }

    public static File getUpdateDir(Context context) {
        File updateDir = new File(context.getFilesDir(), "updatemanager");
        // The result of mkdir is not checked, so a directory that could not be created shows up
        // only when a file in it is opened or written.
        if (!updateDir.exists()) {
            updateDir.mkdir();
        }

        return updateDir;
    }

    public static String readFileText(File file) throws IOException {
        InputStream in = null;
        ByteArrayOutputStream response = null;

        try {
            in = new FileInputStream(file);
            // The file length only sizes the initial buffer to avoid regrowth. The loop reads
            // until end of stream regardless.
            response = new ByteArrayOutputStream((int)file.length());
            byte[] buffer = new byte[1024];
            int bytesRead;

            while ((bytesRead = in.read(buffer)) > 0) {
                response.write(buffer, 0, bytesRead);
            }

            return new String(response.toByteArray(), "UTF8");
        } finally {
            closeQuietly(in);
            closeQuietly(response);
        }
    }

    public static InputStream openCachedOrAsset(Context context, String fileName) {
        long cachedTimestamp = readCachedTimestamp(context, fileName);
        long assetTimestamp = readAssetTimestamp(context, fileName);

        InputStream in = null;

        // Both timestamps read as 0 when missing, so with no timestamp files at all the cached
        // copy still wins if it exists. For example, cached 5 and asset 7 skips the cache and
        // opens the asset.
        if (cachedTimestamp >= assetTimestamp) {
            try {
                File cachedFile = getCacheFile(context, fileName);
                if (cachedFile.exists()) {
                    in = new FileInputStream(cachedFile);
                }
            } catch (Exception e) {}
        }

        // Reached when the asset is newer, or the cached copy is missing or failed to open.
        // Returns null if the asset cannot be opened either.
        if (in == null) {
            try {
                in = context.getAssets().open(fileName);
            } catch (Exception e) {}
        }

        return in;
    }

    public static InputStream openLocalized(Context context, String fileName) {
        String fileNameOnly;
        String ext;
        int pos = fileName.lastIndexOf('.');
        // Splits at the last dot, so "a.b.json" gives "a.b" and ".json". A dot at index 0, as in
        // ".cfg", counts as no extension and the whole name becomes the base.
        if (pos > 0) {
            fileNameOnly = fileName.substring(0, pos);
            ext = fileName.substring(pos);
        } else {
            fileNameOnly = fileName;
            ext = "";
        }

        return openVariant(context, fileNameOnly, ext);
    }

    private static InputStream openVariant(Context context, String fileNameOnly, String ext) {
        // Worked example for base "strings", extension ".json" and locale de-AT. It tries
        // strings_lde_cat.json, strings_lde.json, strings_cat.json and strings.json, then the
        // fixed names strings_len.json, strings_len_cus.json, strings_lpt.json and
        // strings_lpt_cbr.json, and returns the first stream that opens.
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        String country = locale.getCountry();

        // An empty language or country falls back to en or us. Codes are lower-cased with a fixed
        // locale so the built names do not depend on the device's case rules.
        String languageExt = "_l" + (TextUtils.isEmpty(language) ? "en" : language.toLowerCase(Locale.US));
        String countryExt = "_c" + (TextUtils.isEmpty(country) ? "us" : country.toLowerCase(Locale.US));

        InputStream in;

        in = openCachedOrAsset(context, fileNameOnly + languageExt + countryExt + ext);
        if (in != null) {
            return in;
        }

        in = openCachedOrAsset(context, fileNameOnly + languageExt + ext);
        if (in != null) {
            return in;
        }

        in = openCachedOrAsset(context, fileNameOnly + countryExt + ext);
        if (in != null) {
            return in;
        }

        in = openCachedOrAsset(context, fileNameOnly + ext);
        if (in != null) {
            return in;
        }

        in = openCachedOrAsset(context, fileNameOnly + "_len" + ext);
        if (in != null) {
            return in;
        }

        in = openCachedOrAsset(context, fileNameOnly + "_len_cus" + ext);
        if (in != null) {
            return in;
        }

        in = openCachedOrAsset(context, fileNameOnly + "_lpt" + ext);
        if (in != null) {
            return in;
        }

        in = openCachedOrAsset(context, fileNameOnly + "_lpt_cbr" + ext);
        if (in != null) {
            return in;
        }

        // Null means no variant could be opened from either the update directory or the assets.
        return null;
    }

    public static long readCachedTimestamp(Context context, String fileName) {
        try {
            // The cached timestamp is read even if the cached file itself is gone. A missing or
            // unreadable timestamp file gives 0.
            File timestampFile = getCacheFile(context, fileName + ".timestamp");
            if (timestampFile.exists()) {
                return parseTimestamp(new FileInputStream(timestampFile));
            }
        } catch (Exception e) {}

        return 0L;
    }

    public static long readAssetTimestamp(Context context, String fileName) {
        try {
            // A missing asset timestamp throws and yields 0, so an asset without one never beats
            // an existing cached copy.
            InputStream in = context.getAssets().open(fileName + ".timestamp");
            return parseTimestamp(in);
        } catch (Exception e) {
            return 0L;
        }
    }

    public static String computeSha1(File file) throws IOException, NoSuchAlgorithmException {
        InputStream in = null;
        try {
            java.security.MessageDigest md = java.security.MessageDigest.getInstance("SHA-1");
            in = new java.io.BufferedInputStream(new java.io.FileInputStream(file));

            byte[] buffer = new byte[1024];
            int bytesRead;

            while ((bytesRead = in.read(buffer)) > 0) {
                md.update(buffer, 0, bytesRead);
            }

            byte[] sha1 = md.digest();
            StringBuilder sb = new StringBuilder();

            // Each byte is masked to 0..255 and written as two lowercase hex digits, with a
            // leading zero below 16, so 0x0A becomes "0a". The 20-byte SHA-1 digest therefore
            // yields 40 characters.
            for (int i = 0; i < sha1.length; i++) {
                if ((sha1[i] & 0xFF) < 16) {
                    sb.append('0');
                }

                sb.append(Integer.toHexString(sha1[i] & 0xFF));
            }

            return sb.toString();
        } finally {
            closeQuietly(in);
        }
    }

    /**
     * Null is ignored, and any exception from close is swallowed, unchecked ones included.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {}
        }
    }

    public static void installFile(Context context, File downloaded, String fileName, long newTimestamp) throws Exception {
        File updateDir = getUpdateDir(context);
        File installedFile = new File(updateDir, fileName);
        File timestampFile = new File(updateDir, fileName + ".timestamp");

        // Both old files are deleted first. If the move and the copy both fail, the name has no
        // installed file and no timestamp, and readCachedTimestamp then returns 0.
        installedFile.delete();
        timestampFile.delete();

        // renameTo can fail, for example across file systems, so the bytes are copied by hand as a
        // fallback.
        if (!downloaded.renameTo(installedFile)) {
            InputStream in = null;
            OutputStream out = null;

            try {
                in = new FileInputStream(downloaded);
                out = new FileOutputStream(installedFile);

                byte[] buffer = new byte[1024];
                int bytesRead;

                while ((bytesRead = in.read(buffer)) > 0) {
                    out.write(buffer, 0, bytesRead);
                }
            } catch (Exception e) {
                closeQuietly(in);
                closeQuietly(out);

                // The partial target is removed before rethrowing, so a truncated file is never
                // paired with a new timestamp.
                installedFile.delete();
                throw e;
            }

            closeQuietly(in);
            closeQuietly(out);
        }

        // The timestamp is written only after the file is in place.
        FileUtils.writeTimestamp(context, fileName, newTimestamp);
    }

    public static void writeTimestamp(Context context, String fileName, long newTimestamp) throws IOException {
        File timestampFile = new File(getUpdateDir(context), fileName + ".timestamp");
        PrintWriter pw = null;

        try {
            pw = new PrintWriter(timestampFile);
            // No newline is written. parseTimestamp reads only the first line, so the two formats
            // match.
            pw.print(String.valueOf(newTimestamp));
        } finally {
            if (pw != null) {
                pw.close();
            }
        }
    }

    private static long parseTimestamp(InputStream in) {
        BufferedReader br = null;
        try {
            br = new BufferedReader(new InputStreamReader(in));
            String line = br.readLine();

            // An empty stream makes readLine return null and parseLong throw. Empty, non-numeric
            // and overflowing content all end in the catch and give 0.
            return Long.parseLong(line);
        } catch (Exception e) {
            Log.e(LOG_TAG, "", e);
        } finally {
            closeQuietly(br);
        }

        return 0L;
    }

}
