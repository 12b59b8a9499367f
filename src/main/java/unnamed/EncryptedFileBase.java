/*
 * Base for classes that need a file encryptor keyed by the stored authentication hash.
 */
package unnamed;

import com.velvitra.stash.StashApplication;
import com.velvitra.stash.authentication.AuthenticationController;
import com.velvitra.stash.encrypt.FileEncryptor;

public abstract class EncryptedFileBase {

    protected final FileEncryptor encryptor;

    public EncryptedFileBase(){
        String hash = AuthenticationController.getInstance().getHash(StashApplication.getAppContext());
        // Construction fails until a hash exists, so no subclass can be built before
        // authentication has produced one.
        if (hash == null)
            throw new IllegalStateException("Hash not initialized.");

        encryptor = FileEncryptor.getInstance(hash);
    }

}
