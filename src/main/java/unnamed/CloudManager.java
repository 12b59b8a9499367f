/*
 * Keeps an in-memory map of cloud file providers keyed by account key, filled from the active rows
 * that CloudProviderDao returns when the singleton is built. addProvider writes a row first and
 * registers the provider only if the insert succeeds; removeProvider drops the map entry, stops
 * the sync service and deletes the row. Backup and Wi-Fi options go through CloudSettings, while
 * first-run, force-sync and account-search flags live in SharedPreferencesHelper. The two resolve
 * methods answer from provider ids cached in preferences, and fetch the account list from
 * CloudBackupApi once when no search result is cached yet.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.velvitra.stash.StashApplication;
import com.velvitra.stash.authentication.AuthenticationController;
import com.velvitra.stash.cloud.CloudSettings;
import com.velvitra.stash.cloud.CloudSynchronizationService;
import com.velvitra.stash.cloud.CloudSynchronizationServiceBroadcast;
import com.velvitra.stash.cloud.utils.ProviderType;
import com.velvitra.stash.data.StashItemInfo;
import com.velvitra.stash.fileprovider.CloudFileProvider;
import com.velvitra.stash.fileprovider.FileProvider;
import com.velvitra.stash.fileprovider.StashFileController;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CloudManager {
    /**
     * Created on the first getInstance call; no code in this class resets it.
     */
    private static CloudManager instance;

    private Context context;
    private CloudSettings settings;
    private final CloudProviderDao dao;
    private SharedPreferencesHelper preferences;
    /**
     * Keyed by account key, so two providers cannot share a key: a later put replaces the earlier
     * entry. Iteration follows HashMap order, not insertion order.
     */
    private Map<String, CloudFileProvider> providers = new HashMap<>();

    /**
     * The DAO and preferences are set before loadProviders runs, because loading reads from the
     * DAO.
     */
    private CloudManager(Context context) {
        this.context = context;
        this.settings = new CloudSettings(context);

        this.dao = new CloudProviderDao(context);
        this.preferences = SharedPreferencesHelper.getInstance(context);

        loadProviders();
    }

    /**
     * Not synchronized. Only the first caller's context matters, and its application context is
     * stored instead, so a passed-in activity is not held.
     */
    public static CloudManager getInstance(Context context) {
        if (instance == null)
            instance = new CloudManager(context.getApplicationContext());
        return instance;
    }

    /**
     * Returns a fresh list on each call, so callers may change it without touching the map. Its
     * order follows the map's iteration.
     */
    public List<CloudFileProvider> getProviders() {
        List<CloudFileProvider> result = new ArrayList<>();
        for (CloudFileProvider provider : providers.values()) {
            result.add(provider);
        }
        return result;
    }

    public CloudProviderInfo addProvider(ProviderType providerType,
                                         String accessToken,
                                         String email,
                                         String stashFolderReference,
                                         String stashMapReference,
                                         String accountKey) {
        // Usage and limit start at 0 when they are not given.
        return addProvider(providerType, accessToken, email, stashFolderReference, stashMapReference, accountKey, 0, 0);
    }

    public CloudProviderInfo addProvider(ProviderType providerType,
                                         String accessToken,
                                         String email,
                                         String stashFolderReference,
                                         String stashMapReference,
                                         String accountKey,
                                         long usageStorage,
                                         long limitStorage) {
        CloudProviderInfo info = new CloudProviderInfo();
        info.setAccessToken(accessToken);
        info.setProviderType(providerType);
        info.setEmail(email);
        // Always marked active, which is the filter queryActiveProviders applies when the map is
        // reloaded.
        info.setActive(true);
        info.setLimitStorage(limitStorage);
        info.setUsageStorage(usageStorage);
        info.setStashFolderReference(stashFolderReference);
        info.setStashMapReference(stashMapReference);

        // TextUtils.isEmpty covers both null and "". The key is then derived from the type, the
        // email and the type's alias.
        if (TextUtils.isEmpty(accountKey)) {
            accountKey = encodeProviderKey(providerType, email, providerType.getAlias());
        }
        info.setAccountKey(accountKey);

        // The provider is created and mapped only after the row is written. A failed insert leaves
        // the map unchanged, and the method returns null.
        if (dao.insertProvider(info)) {
            CloudFileProvider provider = (CloudFileProvider) createProvider(accountKey, providerType);
            provider.setProviderInfo(info);
            providers.put(info.getAccountKey(), provider);

            // Clearing the search flag makes the next resolve call query CloudBackupApi again
            // instead of reusing the cached ids.
            setSearchedConnectedAccount(false);

            return info;
        }

        return null;
    }

    public int removeProvider(CloudFileProvider provider) {
        CloudProviderInfo info = provider.getProviderInfo();

        // The map entry is removed first, and stays removed even if the delete below matches no
        // row.
        providers.remove(info.getAccountKey());

        // Every removal broadcasts that sync is disabled and stops CloudSynchronizationService,
        // whether or not other providers remain.
        CloudSynchronizationServiceBroadcast.sendDisabled(StashApplication.getAppContext());
        StashApplication.getAppContext().stopService(new Intent(StashApplication.getAppContext(), CloudSynchronizationService.class));

        // Returns the number of rows deleted, matched by email and provider id; 0 means no row
        // matched.
        return dao.deleteProvider(info);
    }

    public void updateProvider(CloudProviderInfo info) {
        dao.updateProvider(info);
    }

    public boolean hasProviders() {
        return !providers.isEmpty();
    }

    /**
     * For VELVITRA this delegates to encodeProviderKey and returns the server uid. Other types
     * hex-encode the MD5 of email plus alias. Each byte is written without zero padding, so 0x0A
     * becomes "a" and the result can be shorter than 32 characters.
     */
    public String hashProviderKey(ProviderType providerType, String email, String alias) {
        if (providerType == ProviderType.VELVITRA) {
            return encodeProviderKey(providerType, null, null);
        }

        String chain = email + alias;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(chain.getBytes());
            byte[] digest = messageDigest.digest();
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < digest.length; i++) {
                // Masking with 0xFF turns the signed byte into 0 to 255, so byte -1 gives "ff"
                // rather than "ffffffff".
                hexString.append(Integer.toHexString(0xFF & digest[i]));
            }

            return hexString.toString();

        } catch (NoSuchAlgorithmException error) {
            error.printStackTrace();
        }

        // Reached only when MD5 is unavailable; callers then get an empty key.
        return "";
    }

    /**
     * For VELVITRA the key is the server uid, and email and alias are ignored. Other types use the
     * MD5 of email plus alias, hex encoded through StashUtils.
     */
    public String encodeProviderKey(ProviderType providerType, String email, String alias) {
        if (providerType == ProviderType.VELVITRA) {
            return AuthenticationController.getInstance().getServerUid(StashApplication.getAppContext());
        }

        // String concatenation turns a null email into the text "null", e.g. email null and alias
        // "x" give "nullx".
        String uniqueKey = email + alias;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(uniqueKey.getBytes());
            return StashUtils.toHex(messageDigest.digest());

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        // Returned only on NoSuchAlgorithmException. addProvider would then store this empty
        // string as the account key.
        return "";
    }

    /**
     * Defaults to true until clearFirstRun writes false.
     */
    public boolean isFirstRun() {
        return preferences.getBoolean("cloud_first_run", true);
    }

    public void markProviderConfigured() {
        preferences.putBoolean("provider_already_configured", true);
    }

    public void clearFirstRun() {
        preferences.putBoolean("cloud_first_run", false);
    }


    public boolean isBackupEnabled() {
        return settings.isEnabled(CloudSettings.Options.BACKUP);
    }

    public void setBackupEnabled(Boolean enabled) {
        settings.setEnabled(CloudSettings.Options.BACKUP, enabled);
    }

    public boolean isWifiOnly() {
        return settings.isEnabled(CloudSettings.Options.WIFI_ONLY);
    }

    public void setWifiOnly(Boolean enabled) {
        settings.setEnabled(CloudSettings.Options.WIFI_ONLY, enabled);
    }

    /**
     * Linear scan by account key. Returns null when nothing matches, including when the map is
     * empty.
     */
    public CloudFileProvider findProviderById(String id) {
        for (CloudFileProvider provider : providers.values()) {
            if (provider.getProviderInfo().getAccountKey().equals(id)) {
                return provider;
            }
        }
        return null;
    }

    /**
     * Declared to return FileProvider; every caller in this class casts the result to
     * CloudFileProvider.
     */
    private FileProvider createProvider(String accountKey, ProviderType providerType) {
        return CloudFileProvider.newInstance(providerType, accountKey);
    }

    /**
     * Returns any existing provider of the requested class and ignores email and accountKey for
     * that match. A new provider is built only when none exists.
     */
    public CloudFileProvider getOrCreateProvider(ProviderType providerType, String email, String accountKey) {
        for (CloudFileProvider provider : providers.values()) {
            if (providerType.getManagerClass().isInstance(provider)) {
                return provider;
            }
        }

        if (TextUtils.isEmpty(accountKey)) {
            accountKey = encodeProviderKey(providerType, email, providerType.getAlias());
        }

        // This new provider is neither put in the map nor given provider info, unlike the ones
        // addProvider and loadProviders create.
        return (CloudFileProvider) createProvider(accountKey, providerType);
    }

    private void loadProviders() {
        Collection<CloudProviderInfo> list = dao.queryActiveProviders();

        // Clearing first makes a reload replace the map rather than merge into it.
        providers.clear();
        for (CloudProviderInfo info : list) {
            ProviderType type = ProviderType.fromId(info.getProviderId());

            // skip stored providers whose type is no longer known
            if (type == null) continue;

            CloudFileProvider provider = (CloudFileProvider) createProvider(info.getAccountKey(), type);
            provider.setProviderInfo(info);
            // Rows that share an account key collapse to the last one read.
            providers.put(info.getAccountKey(), provider);
        }
    }

    public CloudFileProvider getFirstProvider() {
        if (!hasAnyProvider()) {
            return null;
        }

        // "First" means whichever entry HashMap iteration yields first. With a single provider,
        // that is the only one.
        return (CloudFileProvider) providers.values().toArray()[0];
    }

    public boolean hasAnyProvider() {
        return providers.size() > 0;
    }

    /**
     * Acts on the first provider only, and returns silently when there is none or stashInfo is
     * null.
     */
    public void updateItemSyncConfiguration(int type, StashItemInfo stashInfo) {
        CloudFileProvider provider = getFirstProvider();
        if (stashInfo == null || provider == null) {
            return;
        }

        String key = stashInfo.getUniqueKey();
        provider.getStashItemByKey(key).setSyncConfiguration(type);

        // The local map is saved before the upload, so the uploaded copy includes the new sync
        // setting.
        provider.saveMap();
        StashFileController.getInstance(StashApplication.getAppContext()).uploadMap(null);
    }

    public void setForceSync(boolean forceSync) {
        preferences.putBoolean("key_shared_force_sync", forceSync);
    }

    /**
     * Defaults to false until setForceSync writes a value.
     */
    public boolean isForceSync() {
        return preferences.getBoolean("key_shared_force_sync", false);
    }

    /**
     * These static helpers read and write preferences directly, so they work without building the
     * manager and its database access.
     */
    public static int getSharedFilesOnCloud(Context context) {
        return SharedPreferencesHelper.getInstance(context)
                .getInt("key_shared_files_on_cloud", 0);
    }

    public static void setSharedFilesOnCloud(Context context, int value) {
        SharedPreferencesHelper.getInstance(context)
                .putInt("key_shared_files_on_cloud", value);
    }

    public static boolean isWrongProviderKeySent(Context context) {
        return SharedPreferencesHelper.getInstance(context)
                .getBoolean("key_send_wrong_provider_key", false);
    }

    /**
     * Only true is ever written in this class, so once marked the flag stays set as far as this
     * code goes.
     */
    public static void markWrongProviderKeySent(Context context) {
        SharedPreferencesHelper.getInstance(context)
                .putBoolean("key_send_wrong_provider_key", true);
    }

    /**
     * When a search result is cached, the stored last provider is reported. Otherwise a search
     * runs first and this method calls itself again.
     */
    public void resolveLastConnectedProvider(AccountCallback callback) {
        if (hasSearchedConnectedAccount()) {
            ProviderType providerType = loadLastConnectedProvider();
            if (providerType != null) {
                callback.onProviderResolved(providerType);

            } else {
                callback.onNoProvider();
            }

        } else {
            searchConnectedAccounts(new SetupCallback() {
                @Override
                public void onSearchSuccess() {
                    // The successful search has already set the flag, so this recursive call takes
                    // the cached branch instead of searching again.
                    resolveLastConnectedProvider(callback);
                }

                @Override
                public void onSearchFailed() {
                    // A failed search leaves the flag false, so the next call retries the search.
                    callback.onNoProvider();
                }
            });
        }
    }

    /**
     * Same flow as resolveLastConnectedProvider, but reports the stored backup-capable provider
     * instead of the last one.
     */
    public void resolveConnectedAccount(AccountCallback callback) {
        if (hasSearchedConnectedAccount()) {
            ProviderType providerType = loadConnectedAccount();
            if (providerType != null) {
                callback.onProviderResolved(providerType);

            } else {
                callback.onNoProvider();
            }

        } else {
            searchConnectedAccounts(new SetupCallback() {
                @Override
                public void onSearchSuccess() {
                    resolveConnectedAccount(callback);
                }

                @Override
                public void onSearchFailed() {
                    callback.onNoProvider();
                }
            });
        }
    }

    private void searchConnectedAccounts(final SetupCallback callback) {
        CloudBackupApi.getAllBackupAccounts(new LoginApi.BackupAccountsCallback() {
            @Override
            public void onSuccess(List<AccountInfo> accounts) {
                ProviderType backupProvider = findBackupProvider(accounts);
                ProviderType lastProvider = findLastProvider(accounts);

                // Both ids are stored before the flag is set and the callback runs, because the
                // callback re-enters a resolve method that reads them straight back.
                saveConnectedAccount(backupProvider);
                saveLastConnectedProvider(lastProvider);
                setSearchedConnectedAccount(true);

                callback.onSearchSuccess();
            }

            @Override
            public void onFailure() {
                callback.onSearchFailed();
            }

            // Picks the first account whose provider id is one of the three listed types, e.g. ids
            // [unlisted, listed A, listed B] give listed A. Returns null for a null or empty list,
            // or when nothing matches.
            private ProviderType findBackupProvider(List<AccountInfo> reference) {

                if (reference != null && reference.size() > 0) {
                    ProviderType result = null;

                    for (AccountInfo info : reference) {
                        if (info.getProviderId() == ProviderType.DROP_BOX.getId() ||
                                info.getProviderId() == ProviderType.GOOGLE_DRIVE.getId() ||
                                info.getProviderId() == ProviderType.ONE_DRIVE.getId()) {

                            result = ProviderType.fromId(info.getProviderId());
                            break;
                        }
                    }

                    return result;
                }

                return null;
            }

            private ProviderType findLastProvider(List<AccountInfo> reference) {
                if (reference != null && reference.size() > 0) {
                    // The last account wins whatever its type, e.g. accounts [A, B, C] give C's
                    // type through fromId.
                    return ProviderType.fromId(reference.get(reference.size() - 1).getProviderId());

                } else {
                    return null;
                }
            }
        }, false);
    }

    private void saveConnectedAccount(ProviderType providerType) {
        if (providerType != null) {
            SharedPreferencesHelper.getInstance(context).putInt("shared_cloud_setup_already_connected_account", providerType.getId());

        } else {
            // A null type is written as -1, the same default the load methods use, so "nothing
            // saved" and "saved as none" read back alike.
            SharedPreferencesHelper.getInstance(context).putInt("shared_cloud_setup_already_connected_account", -1);
        }
    }

    private ProviderType loadConnectedAccount() {
        int id = SharedPreferencesHelper.getInstance(context).getInt("shared_cloud_setup_already_connected_account", -1);
        // The resolve methods treat a null from fromId as no provider.
        return ProviderType.fromId(id);
    }

    private void saveLastConnectedProvider(ProviderType providerType) {
        if (providerType != null) {
            SharedPreferencesHelper.getInstance(context).putInt("shared_cloud_setup_last_connected_provider", providerType.getId());

        } else {
            SharedPreferencesHelper.getInstance(context).putInt("shared_cloud_setup_last_connected_provider", -1);
        }
    }

    private ProviderType loadLastConnectedProvider() {
        int id = SharedPreferencesHelper.getInstance(context).getInt("shared_cloud_setup_last_connected_provider", -1);
        return ProviderType.fromId(id);
    }

    private boolean hasSearchedConnectedAccount() {
        // Defaults to false. Only a successful search sets it to true, and addProvider resets it.
        return SharedPreferencesHelper.getInstance(context).getBoolean("shared_cloud_setup_search_connected_account", false);
    }

    private void setSearchedConnectedAccount(boolean value) {
        SharedPreferencesHelper.getInstance(context).putBoolean("shared_cloud_setup_search_connected_account", value);
    }

    /**
     * Each resolve path shown here calls exactly one of these, and reaches onProviderResolved only
     * with a non-null type.
     */
    public interface AccountCallback {
        void onProviderResolved(@NonNull ProviderType providerType);

        void onNoProvider();
    }

    interface SetupCallback {
        void onSearchSuccess();

        void onSearchFailed();
    }
}
