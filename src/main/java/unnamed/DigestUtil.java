/*
 * Computes message digests with the JDK's MessageDigest and renders MD5 results as lowercase hex
 * through HexUtil. Null input yields null bytes or an empty string rather than an exception, and
 * an algorithm failure is logged and returns null.
 */
package unnamed;

import android.util.Log;

import java.security.MessageDigest;

public class DigestUtil {
    private static final String TAG = "fqd";

    public static byte[] digest(byte[] in, String algorithm) {
        try {
            // A new MessageDigest is created per call, so concurrent callers share no digest
            // state.
            MessageDigest digest = MessageDigest.getInstance(algorithm);
            digest.update(in);
            return digest.digest();
        } catch (Exception e) {
            Log.e(TAG, "", e);
            return null;
        }
    }

    /**
     * The null guard returns before MessageDigest.update could throw on a null array.
     */
    public static byte[] md5(byte[] in) {
        if (in == null) {
            return null;
        }
        return digest(in, "MD5");
    }

    public static String md5Hex(byte[] in) {
        if (in == null) {
            return "";
        }

        byte[] digest = md5(in);

        // If md5 returns null, HexUtil.toHex also returns null, so this method can give null as
        // well as "".
        return HexUtil.toHex(digest);
    }

    public static String md5Hex(String in) {
        if (in == null) {
            return "";
        }

        // getBytes uses the platform default charset, so non-ASCII input hashes according to that
        // charset.
        return md5Hex(in.getBytes());
    }

}
