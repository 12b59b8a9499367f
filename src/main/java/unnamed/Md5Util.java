/*
 * Produces lowercase-hex MD5 strings from strings or byte arrays, chaining hashString to hashToHex
 * to md5 to digest and then HexUtil. A null string gives an empty result. A digest failure,
 * including a null byte array reaching MessageDigest.update, is logged and flows through as null.
 */
package unnamed;

import android.util.Log;

import java.security.MessageDigest;

public class Md5Util {

    private static final String TAG = "fpw";

    public static String hashString(String in) {

        byte[] bytes;

        if (in == null) {
            return "";
        }
        else {
            // getBytes uses the platform default charset, so the hash of non-ASCII text depends on
            // that charset.
            bytes = in.getBytes();
        }

        return hashToHex(bytes);
    }

    public static String hashToHex(byte[] data){
        byte[] md5 = md5(data);

        // A null digest makes toHex return null, so hashToHex(null) returns null rather than
        // throwing.
        return HexUtil.toHex(md5);
    }

    public static byte[] md5(byte[] in) {
        return digest(in, "MD5");
    }

    public static byte[] digest(byte[] in, String algorithm) {
        try {
            MessageDigest digest = MessageDigest.getInstance(algorithm);
            digest.update(in);
            return digest.digest();
        } catch (Exception e) {
            Log.e(TAG, "", e);
            return null;
        }
    }
}
