/*
 * Holds one shared folder's description and converts it to and from a JSON string. The nested
 * STATUS enum maps to an integer stored under "status", and unknown or absent ids fall back to
 * NORMAL. The folder id, bucket, key and owner are fixed at construction, while the name, modified
 * time, participants and status can change. toJson and fromJson use the same key names, so an
 * object survives a round trip, and both print the stack trace and return null on failure instead
 * of throwing.
 */
package com.velvitra.stash.share.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SharedFolderMetadata {
    private STATUS status = STATUS.NORMAL;

    public enum STATUS {
        NORMAL(0), UPLOAD_DELETE(1), TO_DELETE(2), CONTENT_CHANGED(3);

        private int mId;

        STATUS(int id) {
            mId = id;
        }

        public int getId() {
            return mId;
        }

        public static STATUS fromId(int id) {
            for (STATUS theme : STATUS.values()) {
                if (theme.mId == id) return theme;
            }
            // Any unmatched id gives NORMAL rather than null, including the -1 that fromJson
            // passes when "status" is absent.
            return NORMAL;
        }
    }

    private final int folderId;
    private final String bucketId;
    private String name;
    private final String encryptionKey;
    private final String ownerPublicId;
    private long lastModified;
    /**
     * The constructor keeps the list it is given as the same object, so setParticipants and
     * removeParticipant change the caller's list too, and that list must be mutable.
     */
    private final List<String> participants;

    public SharedFolderMetadata(int folderId, String bucketId, String name, String encryptionKey, String ownerPublicId, long lastModified, List<String> participants, STATUS status) {
        this.folderId = folderId;
        this.bucketId = bucketId;
        this.name = name;
        this.encryptionKey = encryptionKey;
        this.ownerPublicId = ownerPublicId;
        this.lastModified = lastModified;
        this.participants = participants;
        this.status = status;
    }

    public int getFolderId() {
        return folderId;
    }

    public String getBucketId() {
        return bucketId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getEncryptionKey() {
        return encryptionKey;
    }

    public String getOwnerPublicId() {
        return ownerPublicId;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public long getLastModified() {
        return lastModified;
    }

    public List<String> getParticipants() {
        return participants;
    }

    /**
     * Copies the entries into the existing list instead of replacing it, so a list returned
     * earlier by getParticipants shows the new contents.
     */
    public void setParticipants(List<String> participants) {
        this.participants.clear();
        this.participants.addAll(participants);
    }

    public void setStatus(STATUS status) {
        this.status = status;
    }

    public STATUS getStatus() {
        return status;
    }

    public void removeParticipant(String publicId) {
        // Removes only the first equal entry, and an absent id leaves the list unchanged.
        participants.remove(publicId);
    }

    public String toJson() {
        try {
            JSONObject json = new JSONObject();
            json.put("folderId", folderId);
            json.put("bucketId", bucketId);
            json.put("name", name);
            json.put("encryptionKey", encryptionKey);
            json.put("ownerPublicId", ownerPublicId);
            json.put("lastModified", lastModified);
            JSONArray mArray = new JSONArray();
            for (String participant : participants) {
                mArray.put(participant);
            }
            json.put("participants", mArray);
            // Stores the numeric id rather than the enum name, because STATUS.fromId reads it
            // back.
            json.put("status", status.getId());
            return json.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public static SharedFolderMetadata fromJson(Object objJson) {
        try {
            JSONObject json;
            // Accepts either a parsed JSONObject or its text; any other type, including null, goes
            // to the catch and yields null.
            if (objJson instanceof JSONObject) {
                json = (JSONObject) objJson;
            } else if (objJson instanceof String) {
                json = new JSONObject((String) objJson);
            } else {
                throw new Exception("Unsupported");
            }


            // Every field except status is required, so a missing key makes its getter throw and
            // the method return null.
            int folderId = json.getInt("folderId");
            String bucketId = json.getString("bucketId");
            String name = json.getString("name");
            String encryptionKey = json.getString("encryptionKey");
            String ownerPublicId = json.getString("ownerPublicId");
            long lastModified = json.getLong("lastModified");
            JSONArray participantsArray = json.getJSONArray("participants");
            // optInt gives -1 when the key is absent, and fromId turns that into NORMAL, so JSON
            // without a status still parses.
            STATUS status = STATUS.fromId(json.optInt("status", -1));
            List<String> participants = new ArrayList<>();
            for (int idx = 0; idx < participantsArray.length(); idx++) {
                participants.add(participantsArray.getString(idx));
            }
            return new SharedFolderMetadata(folderId, bucketId, name, encryptionKey, ownerPublicId, lastModified, participants, status);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }
}
