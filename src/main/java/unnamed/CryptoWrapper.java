/*
 * Encrypts and decrypts byte arrays with the login key held by the inherited crypto manager. On
 * failure it logs a small diagnostic map and returns null instead of throwing.
 */
package unnamed;

import android.support.annotation.NonNull;

import com.velvitra.stash.LogExceptionController;
import com.velvitra.stash.encrypt.CryptoConfigV2;

import java.util.HashMap;

public class CryptoWrapper extends CryptoHolder {

    public CryptoWrapper() {
        super(CryptoConfigV2.SECURITY.NORMAL);
    }

    /**
     * Encrypts with the loginKey
     *
     * @param bytes plain bytes
     * @return encrypted bytes
     */
    public byte[] encrypt(byte[] bytes) {
        try {
            // Mode 1 here, against mode 2 in decrypt, selects the direction, and the cipher is
            // initialised again with the login key on every call.
            cryptoManager.initCipher(null, 1, cryptoManager.getLoginKeyBytes());
            return cryptoManager.transform(null, bytes);
        } catch (Exception e) {
            // Any failure, including a null manager, is logged with the input bytes and the
            // context map, and the method then falls through to return null.
            LogExceptionController.logEncryptFailure(bytes, buildErrorContext());
        }
        return null;
    }

    /**
     * Decrypts with the loginKey
     *
     * @param bytes encrypted bytes
     * @return decrypted bytes
     */
    public byte[] decrypt(byte[] bytes) {
        try {
            cryptoManager.initCipher(null, 2, cryptoManager.getLoginKeyBytes());
            return cryptoManager.transform(null, bytes);
        } catch (Exception e) {
            LogExceptionController.logDecryptFailure(bytes, buildErrorContext());
        }
        return null;
    }

    @NonNull
    private HashMap<String, Object> buildErrorContext() {
        HashMap<String, Object> errorContext = new HashMap<>();
        // The null check is needed because encrypt and decrypt also reach this method after a
        // NullPointerException caused by a missing manager.
        if (cryptoManager != null) {
            errorContext.put("loginKeyEmpty", cryptoManager.getLoginKeyBytes().length == 0);
        } else {
            errorContext.put("CryptoConfigIsNull", true);
        }

        return errorContext;
    }
}
