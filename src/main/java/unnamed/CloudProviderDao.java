/*
 * Reads and writes rows of the cloud_providers table through the database opened by
 * CloudDatabaseAccess. Updates and deletes find a row by its email and provider id pair.
 * queryActiveProviders loads every row with active=1 and turns each into a CloudProviderInfo.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;

import com.velvitra.stash.cloud.utils.ProviderType;

import java.util.ArrayList;
import java.util.Collection;

public class CloudProviderDao extends CloudDatabaseAccess {
    public CloudProviderDao(Context context) {
        super(context);
    }

    public boolean insertProvider(CloudProviderInfo providerInfo) {
        // Naming email as the null-column hack lets an insert with no values still write a row,
        // with email set to NULL.
        long result = database.insert("cloud_providers", "email", providerInfo.toContentValues());
        // insert returns -1 when the row could not be written
        return result != -1;
    }

    public int updateProvider(CloudProviderInfo providerInfo) {
        // Every field from toContentValues is written, email and provider_id included. Returns the
        // number of matched rows, 0 if none.
        return database.update("cloud_providers", providerInfo.toContentValues(),
                "email=? AND provider_id=?",
                new String[]{providerInfo.getEmail(), String.valueOf(providerInfo.getProviderId())});
    }

    public int deleteProvider(CloudProviderInfo providerInfo) {
        return database.delete("cloud_providers",
                "email=? AND provider_id=?",
                new String[]{providerInfo.getEmail(), String.valueOf(providerInfo.getProviderId())});
    }

    /**
     * Does not close the cursor; the caller owns it, as queryActiveProviders shows. An empty
     * cursor yields an empty list.
     */
    public Collection<CloudProviderInfo> readProviders(Cursor cursor) {
        Collection<CloudProviderInfo> providerInfoList = new ArrayList<>();
        if (!cursor.moveToFirst()) {
            return providerInfoList;
        }

        do {
            // Columns are looked up by name, so their order in the table does not matter.
            String email = cursor.getString(cursor.getColumnIndex("email"));
            String accessToken = cursor.getString(cursor.getColumnIndex("access_token"));
            int providerType = cursor.getInt(cursor.getColumnIndex("provider_id"));
            long limitStorage = cursor.getLong(cursor.getColumnIndex("limit_storage"));
            long usageStorage = cursor.getLong(cursor.getColumnIndex("usage_storage"));
            String accountKey = cursor.getString(cursor.getColumnIndex("account_key"));
            // Only a stored 1 reads as active; any other value reads as false.
            boolean active = cursor.getInt(cursor.getColumnIndex("active")) == 1;
            String stashFolderReference = cursor.getString(cursor.getColumnIndex("stash_folder_reference"));
            String stashMapReference = cursor.getString(cursor.getColumnIndex("stash_map_reference"));

            CloudProviderInfo providerInfo = new CloudProviderInfo(
                    ProviderType.fromId(providerType),
                    accountKey,
                    email,
                    accessToken,
                    active,
                    stashFolderReference,
                    stashMapReference,
                    limitStorage,
                    usageStorage
            );

            providerInfoList.add(providerInfo);
        } while (cursor.moveToNext());

        return providerInfoList;
    }

    public Collection<CloudProviderInfo> queryActiveProviders() {
        // A null column list selects all columns. The finally block closes the cursor even if
        // reading throws.
        Cursor cursor = database.query(false, "cloud_providers", null, "active=1", null, null, null, null, null);
        try {
            return readProviders(cursor);
        } finally {
            cursor.close();
        }
    }

}
