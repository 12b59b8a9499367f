/*
 * Converts a byte array to a lowercase hexadecimal string, two characters per byte, high nibble
 * first.
 */
package unnamed;

public class HexUtil {

    public static String toHex(byte[] in) {
        if (in == null) {
            return null;
        }

        StringBuilder sb = new StringBuilder(in.length * 2);
        String HEX = "0123456789abcdef";

        for (int i = 0; i < in.length; i++) {
            // Masking after the shift removes sign extension: byte 0xff is -1, -1 >> 4 is still
            // -1, and & 0x0f gives 15, so the pair is "ff".
            sb.append(HEX.charAt((in[i] >> 4) & 0x0f));
            sb.append(HEX.charAt(in[i] & 0x0f));
        }

        return sb.toString();
    }
}
