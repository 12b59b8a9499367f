/*
 * Holds a lookup array indexed by FILE_TYPE ordinal in which only DOCUMENT maps to 1; every other
 * type stays 0.
 */
package unnamed;

import com.velvitra.stash.encrypt.FileEncryptor;

public final class DocumentOrdinalMap {
    public static final int[] $SwitchMap$com$velvitra$stash$encrypt$FileEncryptor$FILE_TYPE = new int[FileEncryptor.FILE_TYPE.values().length];

    static {
        $SwitchMap$com$velvitra$stash$encrypt$FileEncryptor$FILE_TYPE[FileEncryptor.FILE_TYPE.DOCUMENT.ordinal()] = 1;
    }
}
