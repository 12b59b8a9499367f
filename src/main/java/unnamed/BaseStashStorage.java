package unnamed;

import com.velvitra.stash.data.StashItemInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.SecureRandom;

/**
 * Where a crypto configuration keeps its data: the folder of encrypted parts (base directory plus
 * the configuration's suffix) and the key file that holds the device's login key.
 */
public abstract class BaseStashStorage {

    private static final String KEY_FILE_NAME = ".stash_key";
    private static final int LOGIN_KEY_SIZE = 16;

    private String directory;
    private String keyAlias = "";

    public BaseStashStorage(String baseDirectory) {
        this.directory = baseDirectory;
    }

    /**
     * Selects the key under the given alias and makes sure its key file exists.
     */
    public void loadKey(String key, String keyAlias) {
        // A null alias counts as none: the key file is then named by KEY_FILE_NAME alone.
        this.keyAlias = keyAlias == null ? "" : keyAlias;
        try {
            // Called for its effect: it creates and writes the key file when missing. An
            // IOException is only printed.
            getLoginKeyBytes();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public File getFile() {
        // Each alias has its own key file in the base directory, e.g. alias "2" gives
        // ".stash_key2".
        return new File(directory, KEY_FILE_NAME + keyAlias);
    }

    public void setDirectory(String directory) {
        this.directory = directory;
    }

    public String getFolderSuffix() {
        return "";
    }

    /** The folder holding the encrypted parts of the item (of new items when item is null). */
    public File getDirectory(StashItemInfo item) {
        // The suffix is joined to the path string, not added as a child folder. The item does not
        // change the path.
        File dir = new File(directory + getFolderSuffix());
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /** The login key, made at random and written to the key file the first time. */
    public byte[] getLoginKeyBytes() throws IOException {
        File file = getFile();
        // A file of any other length is not read; a new random key overwrites it.
        if (file.exists() && file.length() == LOGIN_KEY_SIZE) {
            byte[] key = new byte[LOGIN_KEY_SIZE];
            try (FileInputStream in = new FileInputStream(file)) {
                int read = 0;
                while (read < key.length) {
                    int n = in.read(key, read, key.length - read);
                    if (n < 0) {
                        break;
                    }
                    read += n;
                }
            }
            return key;
        }
        byte[] key = new byte[LOGIN_KEY_SIZE];
        new SecureRandom().nextBytes(key);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // Written before it is returned, so the next call reads this same key back.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(key);
        }
        return key;
    }
}
