/*
 * Stores stash data under a "/v2" folder and wraps a javax.crypto Cipher for AES in the mode
 * chosen at construction. Callers must call initCipher or initCipherWithIv before doFinal, and
 * each init call replaces the shared cipher. NORMAL uses no IV and returns null; FILE makes a
 * 16-byte IV and returns it as hex, so decryption can pass it back through initCipherWithIv.
 */
package com.velvitra.stash.encrypt;

import com.velvitra.stash.StashApplication;

import java.io.File;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import unnamed.BaseStashStorage;
import unnamed.StashUtils;

public class CryptoConfigV2 extends BaseStashStorage {

    private final SECURITY security;
    private Cipher cipher;

    public CryptoConfigV2(SECURITY security) {
        this(StashApplication.getExternalDataPath(), security);
    }

    public CryptoConfigV2(String baseDirectory, SECURITY security) {
        super(baseDirectory);
        this.security = security;
    }

    @Override
    public void loadKey(String key, String keyAlias) {
        super.loadKey(key, keyAlias);
        ensureKeyFile();
    }

    private void ensureKeyFile(){
        try {
            File file = getFile();
            // When the key file is missing or empty, storage moves to the internal files
            // directory; any exception is printed and the directory stays unchanged.
            if (!file.exists() || file.length() == 0){
                setDirectory(StashApplication.getInternalFilesPath());
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public String initCipher(int mode, byte[] key) throws Exception {
        cipher = Cipher.getInstance(security.mEncryptionTag);
        String iv;
        if (security == SECURITY.NORMAL) {
            cipher.init(mode, new SecretKeySpec(key, "AES"));
            iv = null;
        } else {
            // 16 bytes is the AES block size, which CBC needs as its IV length.
            byte[] ivBytes = new SecureRandom().generateSeed(16);
            cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(ivBytes));
            iv = StashUtils.toHex(ivBytes);
        }
        return iv;
    }

    /**
     * For FILE, iv must be the hex string an earlier initCipher returned.
     */
    public String initCipherWithIv(int mode, byte[] key, String iv) throws Exception {
        cipher = Cipher.getInstance(security.mEncryptionTag);
        if (security == SECURITY.NORMAL) {
            cipher.init(mode, new SecretKeySpec(key, "AES"));
        } else {
            cipher.init(mode, new SecretKeySpec(key, "AES"),
                    new IvParameterSpec(StashUtils.fromHex(iv)));
        }
        return iv;
    }

    public byte[] doFinal(byte[] data) throws Exception {
        // Throws NullPointerException if neither init method ran first.
        return cipher.doFinal(data);
    }

    @Override
    public String getFolderSuffix() {
        return "/v2";
    }

    public int getVersion() {
        return 2;
    }

    public enum SECURITY {
        NORMAL("AES/ECB/PKCS7Padding"),
        FILE("AES/CBC/PKCS7Padding");

        /**
         * Transformation string passed to Cipher.getInstance.
         */
        private final String mEncryptionTag;

        SECURITY(String encryptionTag) {
            mEncryptionTag = encryptionTag;
        }
    }
}
