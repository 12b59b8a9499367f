package unnamed;

import java.security.Key;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Wrapper for all the cryptography.
 *
 */
public class CryptoHelper {

    /**
     * Shared by encrypt and decrypt and reinitialised by each call, so one instance must not serve
     * two threads at once.
     */
    private Cipher cipher;

    /**
     * AES-CBC with a hex key and a hex IV. Returns null on any failure instead of throwing.
     */
    public byte[] encrypt(String key, String iv, byte[] content) {
        try {
            byte[] raw = StashUtils.fromHex(key);

            initCipher(Cipher.ENCRYPT_MODE, iv, raw);

            return cipher.doFinal(content);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Loads the current instance of AES with the desired key and initialization vector (iv)
     *
     * @param mode
     *            Encrypt/Decrypt
     * @param iv
     *            initialization vector hex string
     * @param raw
     *            raw encoded key byte array
     */
    private void initCipher(int mode, String iv, byte[] raw) {
        // AES accepts only 16, 24 or 32 byte keys, and CBC needs a 16 byte IV.
        try {
            cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            cipher.init(mode, new SecretKeySpec(raw, "AES"), new IvParameterSpec(StashUtils.fromHex(iv)));
        } catch (Exception e) {}
    }

    /**
     * Decrypt the content given the key/iv used in the original encryption.
     *
     * @param key
     *            AES Encoded key (hex)
     * @param iv
     *            Initialization Vector (hex)
     * @param content
     *            Raw byte array
     */
    public byte[] decrypt(String key, String iv, byte[] content) {
        // Returns null on any failure, so callers must check for null before using the result.
        try {
            byte[] raw = StashUtils.fromHex(key);

            initCipher(Cipher.DECRYPT_MODE, iv, raw);

            return cipher.doFinal(content);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * RSA decryption with a hex encoded private key. Any failure is swallowed and gives null.
     */
    public byte[] decrypt(String key, byte[] content) {
        try {
            Cipher rsaCipher = Cipher.getInstance("RSA/ECB/PKCS1PADDING");

            Key rsaKey = loadKey(key, false);

            rsaCipher.init(Cipher.DECRYPT_MODE, rsaKey);

            return rsaCipher.doFinal(content);
        } catch (Exception e) {}

        return null;
    }

    /**
     * Hex encoded DER key bytes: X.509 SubjectPublicKeyInfo when isPublic, PKCS#8 otherwise.
     */
    private Key loadKey(String key, boolean isPublic) throws NoSuchAlgorithmException, InvalidKeySpecException {
        byte[] keyBytes = StashUtils.fromHex(key);
        Key keyToLoad;

        KeyFactory keyFactory = KeyFactory.getInstance("RSA");

        if (isPublic) {
            X509EncodedKeySpec publicKeySpec = new X509EncodedKeySpec(keyBytes);
            keyToLoad = keyFactory.generatePublic(publicKeySpec);
        } else {
            PKCS8EncodedKeySpec privateKeySpec = new PKCS8EncodedKeySpec(keyBytes);
            keyToLoad = keyFactory.generatePrivate(privateKeySpec);
        }

        return keyToLoad;
    }
}
