/*
 * Lists the kinds of shared-folder change, each paired with a fixed integer id for conversion to
 * and from a number.
 */
package com.velvitra.stash.share.data;

public enum SharedFolderChange {
    DELETION(0), INSERTION(1),
    USER_JOINED(2),USER_LEFT(3),
    FOLDER_RENAMED(4);

    private int mId;

    SharedFolderChange(int id) {
        mId = id;
    }

    public int getId() {
        return mId;
    }

    public static SharedFolderChange fromId(int id) {
        for (SharedFolderChange theme : SharedFolderChange.values()) {
            if (theme.mId == id) return theme;
        }
        // An id with no match, such as 5, gives null.
        return null;
    }
}
