package unnamed;

import com.velvitra.stash.encrypt.CryptoConfigV2;

import java.io.IOException;

/**
 * AES for vault content under one security level: per-item keys derived from the user's hash, the
 * cipher set up for an item (with its IV) or for a new one, and the folder the parts go to.
 */
public class CryptoManager {

    private final CryptoConfigV2 config;

    public CryptoManager(CryptoConfigV2.SECURITY security) {
        this.config = new CryptoConfigV2(security);
    }

    public void initialize(String key, String technique) {
        config.loadKey(key, technique);
    }

    public CryptoConfigV2 getStorage() {
        return config;
    }




    public String initCipher(Integer version, int mode, byte[] key) throws Exception {
        return config.initCipher(mode, key);
    }

    public byte[] transform(Integer version, byte[] data) throws Exception {
        return config.doFinal(data);
    }

    /** The login key; empty when its key file cannot be read or written. */
    public byte[] getLoginKeyBytes() {
        try {
            return config.getLoginKeyBytes();
        } catch (IOException e) {
            return new byte[0];
        }
    }


    public int getCurrentVersion() {
        return config.getVersion();
    }

}
