/*
 * Turns a string into its UTF-8 bytes, passes them through Native.f3, and returns the result as
 * Base64 without line breaks.
 */
package unnamed;

import android.util.Base64;

import com.velvitra.utils.Native;

public class NativeCipher{


    public static String encryptToBase64(final String in) throws Exception {
        // A null input throws a NullPointerException here, which reaches the caller through the
        // throws clause.
        byte[] data = encrypt(in.getBytes("utf-8"));
        String value64 = Base64.encodeToString(data,Base64.NO_WRAP);

        return value64;
    }

    /**
     * Encrypts the given bytes in native code.
     */
    public static byte[] encrypt(final byte[] in) throws Exception
    {
        return Native.f3(in);
    }
}
