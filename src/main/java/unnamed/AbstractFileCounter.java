/*
 * Implements the photo, video and document counts of the folder details model by passing the
 * matching file type to countByType, which each subclass supplies.
 */
package unnamed;

import com.velvitra.stash.encrypt.FileEncryptor;

public abstract class AbstractFileCounter implements FolderDetailsContract.FolderDetailsModel {
    @Override
    public int getPhotoCount() {
        return countByType(FileEncryptor.FILE_TYPE.PHOTO);
    }

    @Override
    public int getVideoCount() {
        return countByType(FileEncryptor.FILE_TYPE.VIDEO);
    }

    @Override
    public int getDocumentCount() {
        return countByType(FileEncryptor.FILE_TYPE.DOCUMENT);
    }

    public abstract int countByType(FileEncryptor.FILE_TYPE fileType);
}
