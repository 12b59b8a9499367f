package unnamed;

import com.velvitra.stash.data.StashItemInfo;
import com.velvitra.stash.encrypt.CryptoConfigV2;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * AES for vault content under one security level: per-item keys derived from the user's hash, the
 * cipher set up for an item (with its IV) or for a new one, and the folder the parts go to.
 */
public class CryptoManager {

    /** Plain bytes per encrypted part. */
    private static final int PART_SIZE = 1024 * 1024;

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

    /** The AES-256 key of one item: SHA-256 over the user's hash, the item's name and size. */
    public byte[] getHashForItem(StashItemInfo item, String hash, String name, String size) throws Exception {
        // Hash "h", name "a.jpg", size "10" digest "h:a.jpg:10" into 32 bytes. Another order or
        // separator changes every item's key.
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        return digest.digest((hash + ":" + name + ":" + size).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Sets the cipher up for mode with key: with the item's IV for a stored item, with a fresh IV
     * for a new one (item null). Returns the IV in hex.
     */
    public String decryptData(StashItemInfo item, int mode, byte[] key) throws Exception {
        if (item == null) {
            // New item: the config chooses the IV and returns it, and the caller must store it
            // with the item.
            return config.initCipher(mode, key);
        }
        // A stored item reuses its own IV, which its parts need to decrypt.
        return config.initCipherWithIv(mode, key, item.getIV());
    }

    public byte[] transformBytes(StashItemInfo item, byte[] data) throws Exception {
        return config.doFinal(data);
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
            // Callers get an empty array instead of an exception and must check its length.
            return new byte[0];
        }
    }

    public File getStorageDir(StashItemInfo item) {
        return config.getDirectory(item);
    }

    public int getCurrentVersion() {
        return config.getVersion();
    }

    public int getPartSize(StashItemInfo item) {
        // The same for every item: a 2.5 MiB file makes three parts, the last of 0.5 MiB.
        return PART_SIZE;
    }
}
