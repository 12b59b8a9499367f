package unnamed;

import com.velvitra.stash.encrypt.CryptoConfigV2;

/**
 * Base of the classes that encrypt: holds their {@link CryptoManager} of one security level.
 */
public class CryptoHolder {

    protected final CryptoManager cryptoManager;

    public CryptoHolder(CryptoConfigV2.SECURITY security) {
        cryptoManager = new CryptoManager(security);
    }

    public CryptoManager getCryptoManager() {
        return cryptoManager;
    }
}
