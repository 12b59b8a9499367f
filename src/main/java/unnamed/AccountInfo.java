/*
 * Builds a read-only view of a connected account from one JSON object. The constructor copies each
 * field once, and the getters only return what was stored. A key that is missing or has the wrong
 * type leaves only its own field at the default, so the other fields still load.
 */
package unnamed;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds short info of a connected account
 *
 */
public class AccountInfo {

    private int providerId;
    private String accountId;
    private String rootFolderId;
    private Date connectedDate;
    private String mapId;
    private final String providerKey;

    /**
     * Each key is read in its own try block. If "accountId" is absent, accountId stays null, but
     * rootFolderId, the date and mapId are still read and set.
     */
    public AccountInfo(JSONObject jsonObject) {
        try {
            providerId = jsonObject.getInt("providerId");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            accountId = jsonObject.getString("accountId");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            rootFolderId = jsonObject.getString("rootFolderId");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // "connectedTimestamp" is taken as milliseconds since the epoch, because that is the
            // unit Date(long) expects.
            connectedDate = new Date(jsonObject.getLong("connectedTimestamp"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            mapId = jsonObject.getString("mapId");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // optString never throws here and falls back to "", so providerKey is never null. This
        // matters because the field is final and must be assigned on every path through the
        // constructor.
        providerKey = jsonObject.optString("providerKey", "");
    }

    public int getProviderId() {
        return providerId;
    }

    /**
     * Returns the value read from "accountId", even though the getter is named for a user id.
     */
    public String getUserId() {
        return accountId;
    }

    public String getRootFolderId() {
        return rootFolderId;
    }

    public Date getDate() {
        return connectedDate;
    }

    public String getMapId() {
        return mapId;
    }

    /**
     * Returns the value read from "providerKey", or "" when that key was absent.
     */
    public String getAccountKey() {
        return providerKey;
    }
}
