/*
 * Holds one cloud provider record as plain fields and converts it to ContentValues keyed by the
 * cloud_providers column names. The empty constructor plus setters suit building a new record, and
 * the full constructor suits filling one from a query row. The provider type is kept as an int
 * taken from the enum's ordinal, and getProviderId returns that int for storage and row matching.
 */
package unnamed;

import android.content.ContentValues;

import com.velvitra.stash.cloud.utils.ProviderType;

public class CloudProviderInfo {
    /**
     * Holds the enum's ordinal, not the enum itself; getProviderId returns this number.
     */
    private int providerType;
    private String email;
    private String accessToken;
    /**
     * Boxed, so it stays null when the empty constructor is used and setActive is never called.
     */
    private Boolean active;
    private long limitStorage;
    private long usageStorage;
    private String accountKey;
    private String stashFolderReference;
    private String stashMapReference;

    public CloudProviderInfo() {
    }

    public CloudProviderInfo(ProviderType providerType, String accountKey, String email,
                             String accessToken, Boolean active, String folderReference, String stashMapReference,
                             long limitStorage, long usageStorage) {
        // A null providerType throws NullPointerException here, when ordinal() is called.
        this.providerType = providerType.ordinal();
        this.email = email;
        this.accessToken = accessToken;
        this.active = active;
        this.limitStorage = limitStorage;
        this.usageStorage = usageStorage;
        this.accountKey = accountKey;
        this.stashFolderReference = folderReference;
        this.stashMapReference = stashMapReference;
    }

    public String getStashFolderReference() {
        return stashFolderReference;
    }

    public void setStashFolderReference(String stashFolderReference) {
        this.stashFolderReference = stashFolderReference;
    }

    public String getStashMapReference() {
        return stashMapReference;
    }

    public void setStashMapReference(String stashMapReference) {
        this.stashMapReference = stashMapReference;
    }

    public long getLimitStorage() {
        return limitStorage;
    }

    public void setLimitStorage(long limitStorage) {
        this.limitStorage = limitStorage;
    }

    public long getUsageStorage() {
        return usageStorage;
    }

    public void setUsageStorage(long usageStorage) {
        this.usageStorage = usageStorage;
    }

    public int getProviderId() {
        return providerType;
    }

    public void setProviderType(ProviderType providerType) {
        this.providerType = providerType.ordinal();
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public Boolean getActive() {
        return active;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }

    public String getAccountKey() {
        return accountKey;
    }

    public void setAccountKey(String accountKey) {
        this.accountKey = accountKey;
    }

    /**
     * Writes every field under its column name from CloudDatabase, e.g. getProviderId goes to
     * provider_id. Null fields are put as nulls rather than left out.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("access_token", getAccessToken());
        values.put("active", getActive());
        values.put("email", getEmail());
        values.put("provider_id", getProviderId());
        values.put("limit_storage", getLimitStorage());
        values.put("usage_storage", getUsageStorage());
        values.put("account_key", getAccountKey());
        values.put("stash_folder_reference", getStashFolderReference());
        values.put("stash_map_reference", getStashMapReference());
        return values;
    }
}
