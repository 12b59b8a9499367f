/*
 * Shows the cloud backup screen and drives connecting a cloud. The screen is chosen from the first
 * provider CloudManager holds, and that choice is rebuilt after each connection or logout. A pick
 * from the setup list arrives in onProviderSelected. The app's own cloud goes to StashCloudLoader.
 * Any other provider signs in through connectAccount, then an account lookup leads either to a map
 * download or to a backup registration. Both paths end in showCurrentScreen once the activity is
 * still alive, and the provider used for sign-in is kept so activity results and resumes can be
 * forwarded to it.
 */
package com.velvitra.stash.cloud;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;

import com.velvitra.stash.R;
import com.velvitra.stash.RequireLoginActivity;
import com.velvitra.stash.cloud.fragments.ProviderSettingsFragment;
import com.velvitra.stash.cloud.fragments.ProviderSetupFragment;
import com.velvitra.stash.cloud.utils.ProviderType;
import com.velvitra.stash.fileprovider.CloudFileProvider;
import com.velvitra.stash.fileprovider.StashFileController;
import com.velvitra.stash.launch.LaunchSource;
import com.velvitra.stash.premium.upgrade.UpgradeActivity;

import unnamed.AccountInfo;
import unnamed.BackupSettingsFragment;
import unnamed.CloudAccountHelper;
import unnamed.CloudBackupApi;
import unnamed.CloudManager;
import unnamed.CloudProviderInfo;
import unnamed.CloudSetupFragment;
import unnamed.LoginApi;
import unnamed.ProviderSelectionListener;
import unnamed.SharedPreferencesHelper;
import unnamed.StashCloudLoader;
import unnamed.TaskCallback;

/**
 * The cloud backup screen (More -> cloud backup, deep link cloud_backup). Without a connected
 * cloud it lists the providers; the app's own cloud is connected through StashCloudLoader, the
 * other providers through their own sign-in. With a connected cloud it shows its settings.
 */
public class StashCloudActivity extends RequireLoginActivity implements ProviderSelectionListener, TaskCallback {

    /**
     * Set only in connectProvider, when the provider created for sign-in also implements the setup
     * fragment's callbacks. It stays set after the connection ends and keeps receiving the
     * forwarded onActivityResult and onResume calls.
     */
    private ProviderSetupFragment.ActivityCallbacks providerSetupCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stash_cloud);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setActionBarTitleRes(R.string.cloud_backup_title);

        // Only on a first creation; on recreation the fragment manager brings back the fragment
        // that was already showing.
        if (savedInstanceState == null) {
            showCurrentScreen();
        }
    }

    /**
     * The setup list while no cloud is connected, else the settings of the connected cloud.
     */
    private void showCurrentScreen() {
        // Only the first provider decides the screen: null gives the setup list, VELVITRA gives
        // its backup settings, and any other type gives the generic provider settings.
        CloudFileProvider provider = CloudManager.getInstance(this).getFirstProvider();
        Fragment fragment;
        if (provider == null) {
            fragment = new CloudSetupFragment();
        } else if (provider.getProviderType() == ProviderType.VELVITRA) {
            fragment = new BackupSettingsFragment();
        } else {
            fragment = new ProviderSettingsFragment();
        }
        replaceFragment(fragment, R.id.fragment_container, false);
    }

    @Override
    public void onProviderSelected(ProviderType type) {
        // VELVITRA goes through the loader. Every other type, such as DROP_BOX in the tests, goes
        // through its own provider's account sign-in.
        if (type == ProviderType.VELVITRA) {
            connectPrivateCloud();
        } else {
            connectProvider(type);
        }
    }

    /**
     * Nothing to refresh here; the screen is rebuilt only through onSuccess or a finished
     * connection.
     */
    @Override
    public void onRefresh() {
    }

    /** The settings screens report here: logged out (success), their title (error), upgrade (cancel). */
    @Override
    public void onSuccess() {
        showCurrentScreen();
    }

    @Override
    public void onError(String title) {
        // The error path only renames the toolbar, and the current fragment stays.
        setActionBarTitle(title);
    }

    @Override
    public void onCancel() {
        // Starts the upgrade flow tagged with CLOUD_SETTINGS as its launch source.
        UpgradeActivity.launch(this, LaunchSource.CLOUD_SETTINGS);
    }

    private void connectPrivateCloud() {
        // The user asked for the app's own cloud: the loader is allowed to try the connection again.
        SharedPreferencesHelper.getInstance(this).putBoolean("try_connect_stash_private_cloud", false);
        // Both callbacks can arrive after the user has left, so each one checks isFinishing before
        // it touches fragments.
        new StashCloudLoader(StashFileController.getInstance(this), CloudManager.getInstance(this))
                .load(new StashCloudLoader.ProviderCallback() {
                    @Override
                    public void onProviderSelected(ProviderType cloudProvider) {
                        // A backup made with another provider exists: offer the providers grid.
                        if (!isFinishing()) {
                            // Puts the provider grid in place of the current fragment instead of
                            // rebuilding the screen; the provider type passed in is not used.
                            replaceFragment(new ProviderSetupFragment(), R.id.fragment_container, true);
                        }
                    }

                    @Override
                    public void onComplete() {
                        if (!isFinishing()) {
                            // Re-reads CloudManager's first provider, so the screen follows
                            // whatever provider the loader left there.
                            showCurrentScreen();
                        }
                    }
                });
    }

    /**
     * Signs in to the provider, then either restores the backup the server knows for that account
     * or registers the account as a new backup.
     */
    private void connectProvider(final ProviderType type) {
        final CloudManager cloudManager = CloudManager.getInstance(this);
        // Created with a null user and key only to run sign-in. The provider tied to the account
        // is made later with the signed-in user id and, for a known backup, its account key.
        final CloudFileProvider provider = cloudManager.getOrCreateProvider(type, null, null);
        if (provider instanceof ProviderSetupFragment.ActivityCallbacks) {
            providerSetupCallback = (ProviderSetupFragment.ActivityCallbacks) provider;
        }
        provider.connectAccount(this, null, true, new CloudFileProvider.ConnectAccountCallback() {
            @Override
            public void onConnected(final CloudFileProvider.AccountInfo account) {
                // A found entry means the server already knows a backup for this signed-in
                // account.
                CloudAccountHelper.getInstance(StashCloudActivity.this).findAccount(account, new CloudAccountHelper.AccountLookupCallback() {
                    @Override
                    public void onFound(AccountInfo backup) {
                        // A second provider instance, keyed by the backup's account key, reads
                        // that backup's map. The account is added to CloudManager only after this
                        // download succeeds.
                        CloudFileProvider backupProvider = cloudManager.getOrCreateProvider(type, account.getUserId(), backup.getAccountKey());
                        CloudAccountHelper.getInstance(StashCloudActivity.this).downloadAccountMap(backupProvider, backup, new CloudAccountHelper.DownloadCallback() {
                            @Override
                            public void onSuccess() {
                                // The user id fills both the second and third arguments, next to
                                // the backup's map id and account key, so the stored provider
                                // points at the restored map.
                                cloudManager.addProvider(type, account.getUserId(), account.getUserId(), account.getAccessToken(), backup.getMapId(), backup.getAccountKey());
                                onProviderConnected();
                            }

                            @Override
                            public void onError(Exception error) {
                                // On a failed download no provider is added, so the screen stays
                                // as it was.
                                error.printStackTrace();
                            }
                        });
                    }

                    @Override
                    public void onNotFound() {
                        // No backup is known, so the account is added with an empty map id and key
                        // plus its used and total space. The returned info then supplies the map
                        // reference and account key to register.
                        CloudProviderInfo info = cloudManager.addProvider(type, account.getUserId(), account.getUserId(), account.getAccessToken(), "", "",
                                account.getUsedSpace(), account.getTotalSpace());
                        // Null info means nothing was added, so there is nothing to register.
                        if (info == null) return;
                        CloudBackupApi.registerCloudBackup(type, account.getUserId(), account.getAccessToken(),
                                info.getStashMapReference(), info.getAccountKey(), new LoginApi.LoginCallback() {
                                    @Override
                                    public void onSuccess(String value) {
                                        onProviderConnected();
                                    }

                                    @Override
                                    public void onError(Throwable exception) {
                                        exception.printStackTrace();
                                        // Not registered: the account is not kept, and the providers stay on screen.
                                        cloudManager.removeProvider(cloudManager.findProviderById(info.getAccountKey()));
                                    }
                                });
                    }
                }, true);
            }

            @Override
            public void onError(int errorCode) {
            }
        });
    }

    /**
     * Does its work through runOnUiThread, so the fragment change happens on the UI thread
     * whichever thread the connect callbacks use. migrateToCloud runs even when the activity is
     * finishing; only the screen rebuild is skipped.
     */
    private void onProviderConnected() {
        runOnUiThread(() -> {
            StashFileController.getInstance(this).migrateToCloud();
            if (!isFinishing()) {
                showCurrentScreen();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Sign-in flows that come back through an activity result reach the provider here. The
        // field is null until connectProvider has run.
        if (providerSetupCallback != null) {
            providerSetupCallback.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Lets the provider check, on each resume, for a sign-in that finished outside this
        // activity.
        if (providerSetupCallback != null) {
            providerSetupCallback.onResume();
        }
    }
}
