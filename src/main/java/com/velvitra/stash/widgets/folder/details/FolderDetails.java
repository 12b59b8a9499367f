/*
 * Provides one shared instance and a nested enum whose only constant carries the integer code 1,
 * which getCode returns; the private constructor blocks other instances.
 */
package com.velvitra.stash.widgets.folder.details;

public final class FolderDetails {
    public static final FolderDetails instance = new FolderDetails();

    public enum Result {
        ON_FOLDER_SHARED(1);

        private final int code;

        private Result(int code) {
            this.code = code;
        }

        public final int getCode() {
            return this.code;
        }
    }

    private FolderDetails() {
    }
}
