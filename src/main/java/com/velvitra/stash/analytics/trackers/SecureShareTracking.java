/*
 * Reports secure-share (shared album) events to the BI reporter. The nested enums turn app states
 * such as file type, origin or user role into the fixed strings sent as event attributes.
 * SecureShareEvents builds each attribute map in insertion order and calls BiReporter.track with
 * an event constant. A shared instance, Companion, is exposed together with three static shortcuts
 * that forward to it. Events without attributes pass 6 as the fourth argument and those with an
 * attribute map pass 4.
 */
package com.velvitra.stash.analytics.trackers;

import com.velvitra.stash.analytics.bi.BiEvent;
import com.velvitra.stash.encrypt.FileEncryptor;

import java.util.LinkedHashMap;
import java.util.Map;

import unnamed.BiReporter;

public final class SecureShareTracking {

    /**
     * biName is sent as "user_type" in the unshare and leave events.
     */
    public static enum SharedFolderUserType {

        OWNER("owner"),
        RECIPIENT("recipient");

        private final String biName;

        public final String getBiName() {
            return this.biName;
        }

        SharedFolderUserType(String biName) {
            this.biName = biName;
        }
    }

    /**
     * Sent as "origin" when an album is created; FOLDER is sent as "existing_regular_album" and
     * SHARED_FOLDER as "shared_tab".
     */
    public static enum SharedFolderCreationOrigin {

        GALLERY("gallery"),
        FOLDER("existing_regular_album"),
        SHARED_FOLDER("shared_tab");

        private final String biName;

        public final String getBiName() {
            return this.biName;
        }

        SharedFolderCreationOrigin(String biName) {
            this.biName = biName;
        }
    }

    /**
     * Sent as "file_type" in sendFileAdded; toAddFileType picks the constant from an encryptor
     * file type.
     */
    public static enum SharedFolderAddFileType {

        IMAGE("image"),
        VIDEO("video"),
        DOC("doc");

        private final String biName;

        public final String getBiName() {
            return this.biName;
        }

        SharedFolderAddFileType(String biName) {
            this.biName = biName;
        }
    }

    /**
     * Sent as "origin" in sendFileAdded, telling whether the add began inside or outside the
     * shared album.
     */
    public static enum SharedFolderAddFileOrigin {

        INSIDE("inside_shared_album"),
        OUTSIDE("outside_shared_album");

        private final String biName;

        public final String getBiName() {
            return this.biName;
        }

        SharedFolderAddFileOrigin(String biName) {
            this.biName = biName;
        }
    }

    /**
     * Sent as "action" in sendFileAdded.
     */
    public static enum SharedFolderAddFileAction {

        IMPORT_MEDIA("import_media"),
        ADD_FROM_GALLERY("add_from_gallery"),
        TAKE_PHOTO("take_photo"),
        RECORD_VIDEO("record_video"),
        MOVE_FILES("move_files");

        private final String biName;

        public final String getBiName() {
            return this.biName;
        }

        SharedFolderAddFileAction(String biName) {
            this.biName = biName;
        }
    }

    /**
     * Sent as "origin" in sendFilesUnshared.
     */
    public static enum SharedFolderUnshareOrigin {

        FILE_FULLSCREEN("file_fullscreen"),
        MULTIPLE_SELECTION("multiple_selection_screen");

        private final String biName;

        public final String getBiName() {
            return this.biName;
        }

        SharedFolderUnshareOrigin(String biName) {
            this.biName = biName;
        }
    }

    /**
     * Sent as "origin" in sendJoinAlbumShown; GALLERY sends "shared_tab", the same string as
     * SharedFolderCreationOrigin.SHARED_FOLDER.
     */
    public static enum JoinSharedFolderOrigin {

        GALLERY("shared_tab"),
        DEEPLINK("deep_link");

        private final String biName;

        public final String getBiName() {
            return this.biName;
        }

        JoinSharedFolderOrigin(String biName) {
            this.biName = biName;
        }
    }

    /**
     * Holds one method per BI event; each builds its attributes, if any, and calls
     * BiReporter.track directly, keeping no state between calls.
     */
    public static final class SecureShareEvents {

        public final void sendNewInstall() {
            // Events without attributes pass null for the data map and the other optional
            // arguments, with 6 as the fourth argument.
            BiReporter.track(BiEvent.SECURE_SHARE__NEW_INSTALL_FROM_SECURE_SHARE, null, null, 6, null);
        }

        public final void sendNotificationClick() {
            BiReporter.track(BiEvent.SECURE_SHARE__ON_SECURE_SHARE_NOTIFICATION_CLICK, null, null, 6, null);
        }

        public final void sendNotificationReceived() {
            BiReporter.track(BiEvent.SECURE_SHARE__ON_NOTIFICATION_RECEIVED, null, null, 6, null);
        }

        public final void sendNicknameAskLater() {
            BiReporter.track(BiEvent.SECURE_SHARE__NICKNAME_DIALOG_ON_CLICK_ON_ASK_LATER, null, null, 6, null);
        }

        public final void sendNicknameSet() {
            BiReporter.track(BiEvent.SECURE_SHARE__NICKNAME_DIALOG_ON_CLICK_ON_SET_NICKNAME, null, null, 6, null);
        }

        public final void sendNicknameDialogShown() {
            BiReporter.track(BiEvent.SECURE_SHARE__NICKNAME_DIALOG_ON_SHOW, null, null, 6, null);
        }

        public final void sendJoinAlbumShown(SecureShareTracking.JoinSharedFolderOrigin source) {
            // LinkedHashMap keeps attributes in the order they are put; the raw Map type accepts
            // strings, booleans and ints alike.
            Map data = new LinkedHashMap();
            data.put("origin", source.getBiName());
            BiReporter.track(BiEvent.SECURE_SHARE_JOIN_SHARED_ALBUM__ON_SHOW, data, null, 4, null);
        }

        public final void sendJoinAlbumResult(boolean status, String error) {
            Map data = new LinkedHashMap();
            data.put("status", status);
            // error is put as given, so a null error is stored as a null value rather than left
            // out.
            data.put("error", error);
            BiReporter.track(BiEvent.SECURE_SHARE_JOIN_SHARED_ALBUM__ON_JOIN_SHARED_ALBUM, data, null, 4, null);
        }

        public final void sendAlbumCreated(SecureShareTracking.SharedFolderCreationOrigin origin, int numberOfFiles) {
            Map data = new LinkedHashMap();
            data.put("origin", origin.getBiName());
            data.put("number_of_files", numberOfFiles);
            // Events with an attribute map pass 4 as the fourth argument.
            BiReporter.track(BiEvent.SECURE_SHARE_SHARED_ALBUM__ON_SHARED_ALBUM_CREATED, data, null, 4, null);
        }

        public final void sendAlbumOpened(int numberOfSecureFiles) {
            Map data = new LinkedHashMap();
            data.put("number_of_files", numberOfSecureFiles);
            BiReporter.track(BiEvent.SECURE_SHARE_SHARED_ALBUM__ON_SHARED_ALBUM_OPENED, data, null, 4, null);
        }

        public final void sendInviteBarClicked(int numberOfSecureFiles) {
            Map data = new LinkedHashMap();
            data.put("number_of_files", numberOfSecureFiles);
            BiReporter.track(BiEvent.SECURE_SHARE_SHARED_ALBUM__ON_INVITE_BAR_CLICKED, data, null, 4, null);
        }

        public final void sendFileAdded(SecureShareTracking.SharedFolderAddFileType type, SecureShareTracking.SharedFolderAddFileAction action, SecureShareTracking.SharedFolderAddFileOrigin origin) {
            Map data = new LinkedHashMap();
            data.put("file_type", type.getBiName());
            data.put("action", action.getBiName());
            data.put("origin", origin.getBiName());
            BiReporter.track(BiEvent.SECURE_SHARE_SHARED_ALBUM__ON_FILE_ADDED_TO_SHARED_ALBUM, data, null, 4, null);
        }

        public final void sendFileViewed(boolean status, String error) {
            Map data = new LinkedHashMap();
            data.put("status", status);
            data.put("error", error);
            BiReporter.track(BiEvent.SECURE_SHARE_SHARED_ALBUM__ON_VIEW_FILE_FULLSCREEN, data, null, 4, null);
        }

        public final void sendFilesUnshared(SecureShareTracking.SharedFolderUnshareOrigin origin, SecureShareTracking.SharedFolderUserType userType, int numberOfFiles) {
            Map data = new LinkedHashMap();
            data.put("origin", origin.getBiName());
            data.put("user_type", userType.getBiName());
            data.put("number_of_files", numberOfFiles);
            BiReporter.track(BiEvent.SECURE_SHARE_SHARED_ALBUM__ON_FILES_UNSHARED, data, null, 4, null);
        }

        public final void sendLeaveAlbum(SecureShareTracking.SharedFolderUserType userType, int numberOfFiles, int numberOfSharedFiles) {
            Map data = new LinkedHashMap();
            data.put("user_type", userType.getBiName());
            data.put("number_of_files", numberOfFiles);
            // Sends both the album's total file count and the count of files shared in it.
            data.put("number_of_files_shared", numberOfSharedFiles);
            BiReporter.track(BiEvent.SECURE_SHARE_SHARED_ALBUM__ON_LEAVE_SHARED_ALBUM, data, null, 4, null);
        }

        public final SecureShareTracking.SharedFolderAddFileType toAddFileType(FileEncryptor.FILE_TYPE fileType) {
            // PHOTO maps to IMAGE and VIDEO to VIDEO; any other type falls through to DOC, and a
            // null fileType throws NullPointerException from the switch.
            switch (fileType) {

                case PHOTO:

                    return SecureShareTracking.SharedFolderAddFileType.IMAGE;
                case VIDEO:
                    return SecureShareTracking.SharedFolderAddFileType.VIDEO;
            }
            return SecureShareTracking.SharedFolderAddFileType.DOC;
        }

        /**
         * The private constructor means Companion is the only instance.
         */
        private SecureShareEvents() {
        }
    }

    /**
     * The single instance the static shortcuts below forward to; the class keeps no fields, so
     * sharing it across threads needs no locking.
     */
    public static final SecureShareEvents Companion = new SecureShareEvents();

    /**
     * Static shortcuts forward to Companion so callers need not reach the instance themselves.
     */
    public static final void trackNewInstall() {
        SecureShareTracking.Companion.sendNewInstall();
    }

    public static final void trackSharedFolderCreated(SecureShareTracking.SharedFolderCreationOrigin origin, int numberOfSecureFiles) {
        SecureShareTracking.Companion.sendAlbumCreated(origin, numberOfSecureFiles);
    }

    public static final void trackNotificationReceived() {
        SecureShareTracking.Companion.sendNotificationReceived();
    }
}
