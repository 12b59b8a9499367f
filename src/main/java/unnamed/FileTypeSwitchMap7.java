/*
 * Maps FileEncryptor.FILE_TYPE ordinals to case numbers for a switch on that enum; only DOCUMENT
 * is set, to 1.
 */
package unnamed;

import com.velvitra.stash.encrypt.FileEncryptor;

public final class FileTypeSwitchMap7 {
    public static final int[] $SwitchMap$com$velvitra$stash$encrypt$FileEncryptor$FILE_TYPE = new int[FileEncryptor.FILE_TYPE.values().length];

    static {
        $SwitchMap$com$velvitra$stash$encrypt$FileEncryptor$FILE_TYPE[FileEncryptor.FILE_TYPE.DOCUMENT.ordinal()] = 1;
    }
}
