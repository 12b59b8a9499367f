package unnamed;

import com.velvitra.stash.StashApplication;
import com.velvitra.stash.encrypt.CryptoConfigV2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES with the app's keys: the login key (made on first use and kept in the app's private files)
 * encrypts the stored unlock secrets.
 */
public class CryptoManager {

    private static final String LOGIN_KEY_FILE = "login.key";

    private final CryptoConfigV2.SECURITY security;
    private Cipher cipher;

    public CryptoManager(CryptoConfigV2.SECURITY security) {
        this.security = security;
    }

    /** mode: Cipher.ENCRYPT_MODE (1) or DECRYPT_MODE (2); version null is the current one. */
    public void initCipher(Integer version, int mode, byte[] key) throws Exception {
        cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"));
    }

    public byte[] transform(Integer version, byte[] data) throws Exception {
        return cipher.doFinal(data);
    }

    public synchronized byte[] getLoginKeyBytes() {
        File file = new File(StashApplication.getInternalFilesPath(), LOGIN_KEY_FILE);
        try {
            byte[] key = new byte[16];
            if (file.length() == key.length) {
                try (FileInputStream in = new FileInputStream(file)) {
                    if (in.read(key) == key.length) {
                        return key;
                    }
                }
            }
            new SecureRandom().nextBytes(key);
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(key);
            }
            return key;
        } catch (IOException e) {
            return new byte[0];
        }
    }
}
