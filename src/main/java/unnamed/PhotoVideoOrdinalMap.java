/*
 * Holds a lookup array indexed by FILE_TYPE ordinal mapping PHOTO to 1 and VIDEO to 2; every other
 * type, DOCUMENT included, stays 0.
 */
package unnamed;

import com.velvitra.stash.encrypt.FileEncryptor;

public final class PhotoVideoOrdinalMap {
    public static final int[] $SwitchMap$com$velvitra$stash$encrypt$FileEncryptor$FILE_TYPE = new int[FileEncryptor.FILE_TYPE.values().length];

    static {
        $SwitchMap$com$velvitra$stash$encrypt$FileEncryptor$FILE_TYPE[FileEncryptor.FILE_TYPE.PHOTO.ordinal()] = 1;
        $SwitchMap$com$velvitra$stash$encrypt$FileEncryptor$FILE_TYPE[FileEncryptor.FILE_TYPE.VIDEO.ordinal()] = 2;
    }
}
