package unnamed;

import com.velvitra.stash.encrypt.CryptoConfigV2;

/**
 * Base of the classes that encrypt with a {@link CryptoManager} of one security level.
 */
public abstract class CryptoHolder {

    protected final CryptoManager cryptoManager;

    public CryptoHolder(CryptoConfigV2.SECURITY security) {
        // Each holder gets its own CryptoManager, so holders share no cipher state.
        this.cryptoManager = new CryptoManager(security);
    }

    public CryptoManager getCryptoManager() {
        return cryptoManager;
    }

    public BaseStashStorage getStorageHelper() {
        // The storage is the manager's own config, the same directory and key file it encrypts
        // with.
        return cryptoManager.getStorage();
    }
}
