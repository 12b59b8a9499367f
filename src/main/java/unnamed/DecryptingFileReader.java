package unnamed;

import android.support.annotation.NonNull;

import com.velvitra.stash.encrypt.CryptoConfigV2;

import java.io.File;
import java.io.FileInputStream;

public class DecryptingFileReader extends CryptoHolder {

    /**
     * Uses the NORMAL security level, then initializes the inherited cryptoManager with the given
     * key and technique before any read.
     */
    public DecryptingFileReader(@NonNull String keyEnc, String technique) {
        super(CryptoConfigV2.SECURITY.NORMAL);
        cryptoManager.initialize(keyEnc, technique);
    }

    /**
     * Reads the given local file and decrypts its content with the given key.
     *
     * @param encryptionVersion version used to decrypt the content
     * @param eLocalFile        the encrypted file
     * @param fek               the key used to decrypt the file
     * @return plain content, or null on failure
     */
    public byte[] readDecryptedFile(int encryptionVersion, File eLocalFile, byte[] fek) {
        byte[] content = null;
        FileInputStream fis = null;
        try {
            // mode 2 decrypts
            cryptoManager.initCipher(encryptionVersion, 2, fek);

            fis = new FileInputStream(eLocalFile);
            // The buffer is sized by available(), and a single read() fills it, so the whole file
            // is expected to arrive in one call.
            byte[] buffer = new byte[fis.available()];
            fis.read(buffer);

            // Any exception from here back to initCipher is swallowed, so content stays null and
            // the caller only sees null.
            content = cryptoManager.transform(encryptionVersion, buffer);
        } catch (Exception e) {
        } finally {
            try {
                // If the FileInputStream constructor threw, fis is still null; the resulting
                // exception is caught by the empty handler.
                fis.close();
            } catch (Exception e) {
            }
        }
        return content;
    }

}
