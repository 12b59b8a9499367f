// Part of the stand-in for the app's own backend (see StashServer): the server side of the app's
// CryptoHelper (AES-CBC with PKCS#5/7 padding, RSA PKCS#1 to a hex X.509 public key) and the hex
// and SHA-256 forms of StashUtils/ApiSession.
package com.velvitra.stubserver;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

final class Crypto {
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();
    private static final SecureRandom random = new SecureRandom();

    private Crypto() {
    }

    static String toHex(byte[] bytes) {
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            int v = bytes[i] & 0xFF;
            out[i * 2] = HEX[v >>> 4];
            out[i * 2 + 1] = HEX[v & 0x0F];
        }
        return new String(out);
    }

    static byte[] fromHex(String s) {
        byte[] data = new byte[s.length() / 2];
        for (int i = 0; i + 1 < s.length(); i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4) + Character.digit(s.charAt(i + 1), 16));
        }
        return data;
    }

    /** ApiSession's hashPair: hex SHA-256 of "a_b". */
    static String hashPair(String a, String b) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            return toHex(md.digest((a + "_" + b).getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return toHex(b);
    }

    /** AES-CBC with a hex key and iv; null when the data can't be read with them. */
    static byte[] aes(boolean encrypt, String hexKey, String hexIv, byte[] content) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE,
                    new SecretKeySpec(fromHex(hexKey), "AES"), new IvParameterSpec(fromHex(hexIv)));
            return cipher.doFinal(content);
        } catch (Exception e) {
            return null;
        }
    }

    /** RSA PKCS#1 to the client's hex X.509 public key, as hex; null when the key is unusable. */
    static String rsaToClient(String hexPublicKey, String text) {
        try {
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(fromHex(hexPublicKey)));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return toHex(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            return null;
        }
    }
}
