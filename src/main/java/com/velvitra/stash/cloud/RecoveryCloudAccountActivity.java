/*
 * Offers to reconnect the most recent backup cloud account and restore its data. onCreate shows a
 * loading indicator and fetches the backup accounts, then displays the last account's provider
 * icon and user id. Tapping the id checks write-storage access and runs connectProvider; for
 * Google Drive this also requires GET_ACCOUNTS before the provider's connectAccount is called. A
 * successful connection reaches connectionCallback, which looks up the account's saved state,
 * downloads its account map, saves the account with CloudManager and opens the gallery, or asks
 * through a dialog before trying another lookup. While a connection is pending, the provider setup
 * object receives this activity's resume and activity results.
 */
package com.velvitra.stash.cloud;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.common.ConnectionResult;
import com.velvitra.stash.R;
import com.velvitra.stash.RequireLoginActivity;
import com.velvitra.stash.cloud.fragments.ProviderSetupFragment;
import com.velvitra.stash.cloud.managers.DropBoxProvider;
import com.velvitra.stash.cloud.managers.GoogleDriveProvider;
import com.velvitra.stash.cloud.managers.OneDriveProvider;
import com.velvitra.stash.cloud.utils.ProviderType;
import com.velvitra.stash.fileprovider.CloudFileProvider;
import com.velvitra.stash.gallery.GalleryActivity;
import com.velvitra.stash.util.PermissionHelper;

import java.util.List;

import unnamed.AccountInfo;
import unnamed.CloudAccountHelper;
import unnamed.CloudBackupApi;
import unnamed.CloudFreeLimitTexts;
import unnamed.CloudManager;
import unnamed.ConfirmDialogFragment;
import unnamed.ErrorCodeDialog;
import com.google.android.gms.common.GoogleApiAvailability;
import unnamed.FragmentMessenger;
import unnamed.LoginApi;
import unnamed.Logger;
import unnamed.OneDriveAuthManager;

public class RecoveryCloudAccountActivity extends RequireLoginActivity
{
    @BindView(R.id.id_provider_image)
    ImageView mProviderLogo;

    @BindView(R.id.cloud_recovery_account_email)
    TextView mEmailText;

    @BindView(R.id.toolbar)
    Toolbar mToolbar;

    /**
     * Set on the UI thread once the backup account is known; connectProvider is reachable only
     * after that, through the user id's click listener or the permission result that listener
     * triggers.
     */
    private ProviderType providerType;

    /**
     * Built at the start of onCreate, before anything can pass it to a provider, including the
     * authorization-code route at the end of onCreate.
     */
    private CloudFileProvider.ConnectAccountCallback connectionCallback;

    /**
     * Provider object that receives this activity's onResume and onActivityResult; it is set for
     * Google Drive and Dropbox, while other provider types leave any earlier value in place.
     */
    private ProviderSetupFragment.ActivityCallbacks providerSetupCallback;

    /**
     * Base context that the callbacks use to start activities and reach the account helpers.
     */
    private Context context;

    /**
     * True from the start of connectProvider until the next onResume forwards it or the free-limit
     * dialog is cancelled; outside a connection attempt it keeps onResume from forwarding.
     */
    private boolean awaitingProviderResume;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        connectionCallback = new CloudFileProvider.ConnectAccountCallback()
        {
            @Override
            public void onConnected(final CloudFileProvider.AccountInfo account)
            {
                // Shows the loading indicator under the shared tag, which is dismissed on
                // completion, on error or on cancel below.
                FragmentMessenger.INSTANCE.showLoadingResource(RecoveryCloudAccountActivity.this, 0, true,
                        "recoveryCloudAccount");
                CloudManager cloudManager = CloudManager.getInstance(context);

                // First lookup, for the account's last saved state: a found record leads straight
                // to restore, and no record leads to the confirmation dialog.
                CloudAccountHelper.getInstance(context)
                        .findLastAccount(account, new CloudAccountHelper.AccountLookupCallback()
                        {
                            @Override
                            public void onFound(AccountInfo accountInfo)
                            {
                                // Combines the stored record's account key with the freshly
                                // connected provider type and user id to get the provider used for
                                // the download.
                                CloudFileProvider provider = cloudManager
                                        .getOrCreateProvider(account.getProviderType(),
                                                account.getUserId(),
                                                accountInfo.getAccountKey());


                                CloudAccountHelper.getInstance(context)
                                        .downloadAccountMap(provider,
                                                accountInfo,
                                                new CloudAccountHelper.DownloadCallback()
                                                {
                                                    @Override
                                                    public void onSuccess()
                                                    {
                                                        // The account is saved only after the map download
                                                        // succeeds; a failed download saves nothing and
                                                        // leaves the user on this screen.
                                                        saveProviderAccount(account);
                                                        startActivity(new Intent(context,
                                                                GalleryActivity.class));
                                                        FragmentMessenger.INSTANCE.dismiss("recoveryCloudAccount");
                                                    }

                                                    @Override
                                                    public void onError(Exception e)
                                                    {
                                                        // Only the loading indicator is dismissed; no
                                                        // message is shown.
                                                        FragmentMessenger.INSTANCE.dismiss("recoveryCloudAccount");
                                                        e.printStackTrace();
                                                    }
                                                });
                            }

                            @Override
                            public void onNotFound()
                            {
                                // The dialog's confirm starts a second lookup, while cancel clears
                                // the pending-resume flag.
                                CloudFreeLimitTexts cloudFreeLimitTexts
                                        = new CloudFreeLimitTexts();
                                cloudFreeLimitTexts.setCallback(new ConfirmDialogFragment.DialogCallback()
                                {
                                    @Override
                                    public void onConfirm()
                                    {
                                        // Second lookup, with findAccount: a found record is
                                        // downloaded as above, and if none exists, the account is
                                        // saved as new and the gallery opens without any download.
                                        CloudAccountHelper.getInstance(context)
                                                .findAccount(account,
                                                        new CloudAccountHelper.AccountLookupCallback()
                                                        {
                                                            @Override
                                                            public void onFound(
                                                                    AccountInfo accountInfo)
                                                            {
                                                                CloudFileProvider provider
                                                                        = cloudManager
                                                                        .getOrCreateProvider(
                                                                                account
                                                                                        .getProviderType(),
                                                                                account.getUserId(),
                                                                                accountInfo.getAccountKey());

                                                                CloudAccountHelper
                                                                        .getInstance(context)
                                                                        .downloadAccountMap(
                                                                                provider,
                                                                                accountInfo,
                                                                                new CloudAccountHelper.DownloadCallback()
                                                                                {
                                                                                    @Override
                                                                                    public void onSuccess()
                                                                                    {
                                                                                        // Like the other success paths, this one opens
                                                                                        // the gallery.
                                                                                        saveProviderAccount(
                                                                                                account);
                                                                                        startActivity(new Intent(context,
                                                                                                GalleryActivity.class));
                                                                                        FragmentMessenger.INSTANCE.dismiss("recoveryCloudAccount");
                                                                                    }

                                                                                    @Override
                                                                                    public void onError(
                                                                                            Exception e)
                                                                                    {
                                                                                        e.printStackTrace();
                                                                                        FragmentMessenger.INSTANCE.dismiss("recoveryCloudAccount");
                                                                                    }
                                                                                });
                                                            }

                                                            @Override
                                                            public void onNotFound()
                                                            {
                                                                // With nothing to restore, the connected account is
                                                                // registered as it is.
                                                                saveProviderAccount(account);
                                                                startActivity(new Intent(context,
                                                                        GalleryActivity.class));
                                                                FragmentMessenger.INSTANCE.dismiss("recoveryCloudAccount");
                                                            }
                                                        }, false);
                                    }

                                    @Override
                                    public void onCancel()
                                    {
                                        // Clearing the flag stops the next onResume from handing
                                        // control to the provider setup object.
                                        awaitingProviderResume = false;
                                        FragmentMessenger.INSTANCE.dismiss("recoveryCloudAccount");
                                    }

                                    @Override
                                    public void onDismissed()
                                    { }
                                });
                                cloudFreeLimitTexts
                                        .show(getSupportFragmentManager(),
                                                "fragment_alert");
                            }
                        }, false);
            }

            @Override
            public void onError(int errorCode)
            {
                // Errors that arrive while the activity is finishing, destroyed or stopped are
                // ignored entirely.
                if (!isFinishing() && !isDestroyed() && !isStopped())
                {
                    FragmentMessenger.INSTANCE.dismiss("recoveryCloudAccount");
                    // Only code 0 gets a non-cancelable error dialog; any other code only closes
                    // the loading indicator.
                    if(errorCode == 0)
                    {
                        ErrorCodeDialog dialog = new ErrorCodeDialog();
                        dialog.setCancelable(false);
                        dialog.show(getSupportFragmentManager(), "on_error");
                    }
                }
            }
        };

        setContentView(R.layout.activity_recovery_cloud_account);
        ButterKnife.bind(this);
        // Captured after binding and before any callback can run, since every callback here uses
        // it.
        context = getBaseContext();
        mToolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });
        setSupportActionBar(mToolbar);

        // Stays visible until a lookup result or a connection outcome dismisses it.
        FragmentMessenger.INSTANCE.showLoadingResource(this, 0, true, "recoveryCloudAccount");

        Bundle extras = getIntent().getExtras();
        boolean fromPermission = false;
        if(extras != null)
        {
            // back_from_permission marks a relaunch after a permission grant; it defaults to
            // false.
            fromPermission = extras.getBoolean("back_from_permission", false);
        }
        // No extras, or the permission flag set, means a fresh lookup of backup accounts; any
        // other extras mean the intent is an authorization result for OneDriveProvider.
        if(extras == null || fromPermission)
        {
            final boolean backFromPermission = fromPermission;
            CloudBackupApi.getAllBackupAccounts(new LoginApi.BackupAccountsCallback()
            {
                @Override
                public void onSuccess(List<AccountInfo> backupAccounts)
                {
                    // An empty list means there is nothing to recover, so the gallery opens
                    // directly.
                    if (backupAccounts.size() == 0)
                    {
                        startActivity(new Intent(context, GalleryActivity.class));
                        return;
                    }
                    // Picks the last account in the list; with three accounts that is index 2.
                    final AccountInfo accountInfo = backupAccounts.get(backupAccounts.size() - 1);
                    String email = accountInfo.getUserId();
                    // The callback may arrive off the main thread, so view updates and listeners
                    // are applied through runOnUiThread.
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // ProviderType.fromId turns the stored provider id into the type that
                            // drives the icon, the OneDrive attach and the switch in
                            // connectProvider.
                            providerType = ProviderType.fromId(accountInfo.getProviderId());
                            mProviderLogo.setImageResource(providerType.getProviderIcon());

                            mEmailText.setText(email);

                            if (providerType == ProviderType.ONE_DRIVE)
                            {
                                // Attaches this activity to OneDriveAuthManager before any
                                // OneDrive connection can start from the click below.
                                OneDriveAuthManager.getInstance().attach(RecoveryCloudAccountActivity.this);
                            }
                            FragmentMessenger.INSTANCE.dismiss("recoveryCloudAccount");

                            mEmailText.setOnClickListener(new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    // Write-storage access comes first; its result returns under
                                    // request code 10001 to onRequestPermissionsResult, which
                                    // calls connectProvider when the permission is granted.
                                    if (!PermissionHelper.hasPermission(PermissionHelper.PERMISSION.WRITE_STORAGE))
                                    {
                                        PermissionHelper.requestPermission(PermissionHelper.SOURCE.RECOVERY_CLOUD, RecoveryCloudAccountActivity.this, 10001, PermissionHelper.PERMISSION.WRITE_STORAGE);
                                        return;
                                    }

                                    connectProvider();
                                }
                            });
                            // After 500 ms, a relaunch marked back_from_permission replays the
                            // tap, so the connection resumes without the user tapping again;
                            // otherwise this does nothing.
                            mEmailText.postDelayed(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    if(backFromPermission)
                                    {
                                        mEmailText.performClick();
                                    }
                                }
                            }, 500);
                        }
                    });
                }

                @Override
                public void onFailure()
                {
                    // On failure the user goes to the gallery with nothing recovered.
                    Logger.logError(getClass().getName(), "Erro on get all callbacks account");

                    startActivity(new Intent(context, GalleryActivity.class));
                    FragmentMessenger.INSTANCE.dismiss("recoveryCloudAccount");
                }
                }, true);
        }
        else
        {
            // Relies on connectionCallback already existing; its onConnected or onError ends this
            // route.
            new OneDriveProvider().processAuthorizationCode(getIntent(), connectionCallback);
        }
    }

    /**
     * The flag is set before anything else so that the resume after a provider's sign-in screen is
     * forwarded. The Google Drive branch without GET_ACCOUNTS returns early without connecting and
     * leaves the request-code-2 result to finish the setup.
     */
    private void connectProvider()
    {
        awaitingProviderResume = true;

        CloudFileProvider provider = (CloudFileProvider)providerType.getProviderInstance();

        FragmentMessenger.INSTANCE.showLoadingResource(this, 0, true, "recoveryCloudAccount");

        switch (providerType)
        {
            case GOOGLE_DRIVE:
                // Google Drive only: without GET_ACCOUNTS the permission is requested with code 2,
                // and the connection continues in onRequestPermissionsResult.
                if (hasPermission(Manifest.permission.GET_ACCOUNTS))
                {
                    providerSetupCallback = (GoogleDriveProvider)provider;
                    ((GoogleDriveProvider)provider).setConnectionFailedListener(new GoogleDriveProvider.ConnectionFailedListener()
                    {
                        @Override
                        public void onConnectionFailure(ConnectionResult result)
                        {
                            // A failure without a resolution shows the Google Play services error
                            // dialog; a resolvable one starts its resolution with request code 1,
                            // whose result onActivityResult forwards to the provider.
                            if (!result.hasResolution())
                            {
                                GoogleApiAvailability.getInstance().getErrorDialog(RecoveryCloudAccountActivity.this
                                        , result.getErrorCode(), 0).show();
                            }
                            else
                            {
                                try
                                {
                                    result.startResolutionForResult(RecoveryCloudAccountActivity.this, 1);
                                } catch (IntentSender.SendIntentException e)
                                { }
                            }
                        }
                    });
                }
                else
                {
                    requestPermission(Manifest.permission.GET_ACCOUNTS, 2);
                    return;
                }
                break;
            case DROP_BOX:
                logout();
                providerSetupCallback = (DropBoxProvider)provider;
                break;
        }

        // Reached for every provider type except Google Drive without GET_ACCOUNTS; the outcome
        // arrives in connectionCallback.
        provider.connectAccount(RecoveryCloudAccountActivity.this, null, true, connectionCallback);
    }

    private boolean hasPermission(String permission)
    {
        int hasPermission = ContextCompat.checkSelfPermission(this, permission);
        return hasPermission == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Registers the connected account with CloudManager using its provider type, user id and
     * access token.
     */
    private void saveProviderAccount(CloudFileProvider.AccountInfo account)
    {
        CloudManager.getInstance(context)
                .addProvider(account.getProviderType(),
                        account.getUserId(),
                        account.getUserId(),
                        account.getAccessToken(),
                        "",
                        "");
    }

    /**
     * Forgets the result of an earlier Dropbox sign-in, so the connection below signs in anew.
     */
    private void logout()
    {
        com.dropbox.core.android.AuthActivity.result = null;
    }

    @OnClick(R.id.no_thanks)
    public void onRecoveryNo()
    {
        // Declining recovery opens the cloud screen; this activity is not finished, so it stays in
        // the back stack.
        startActivity(new Intent(this, StashCloudActivity.class));
    }

    private void requestPermission(String permission, int requestCode)
    {
        // The result comes back to onRequestPermissionsResult under requestCode.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.GET_ACCOUNTS}, requestCode);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Forwards at most one resume per connection attempt: the flag is cleared right after, and
        // nothing is forwarded without a setup object.
        if(awaitingProviderResume && providerSetupCallback != null)
        {
            providerSetupCallback.onResume();
            awaitingProviderResume = false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Every result, including the resolution started with code 1, goes to the current setup
        // object, if there is one.
        if (providerSetupCallback != null)
        {
            providerSetupCallback.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        // The loading indicator closes first, whatever the outcome; the granted Google Drive
        // branch shows it again.
        FragmentMessenger.INSTANCE.dismiss("recoveryCloudAccount");
        // Code 2 is the GET_ACCOUNTS request made by connectProvider; other codes, such as 10001
        // for write storage, go through PermissionHelper first.
        if(requestCode != 2)
        {
            PermissionHelper.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
            // A grant, judged by the first result only, retries connectProvider.
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
            {
                connectProvider();
            }
        }
        else
        {
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
            {
                FragmentMessenger.INSTANCE.showLoadingResource(this, 0, true, "recoveryCloudAccount");
                // Repeats the Google Drive setup from connectProvider directly, since the
                // permission it needs has just been granted.
                final CloudFileProvider provider = (CloudFileProvider)ProviderType.GOOGLE_DRIVE.getProviderInstance();
                providerSetupCallback = (GoogleDriveProvider)provider;
                ((GoogleDriveProvider)provider).setConnectionFailedListener(new GoogleDriveProvider.ConnectionFailedListener()
                {
                    @Override
                    public void onConnectionFailure(ConnectionResult result)
                    {
                        if (!result.hasResolution())
                        {
                            GoogleApiAvailability.getInstance().getErrorDialog(RecoveryCloudAccountActivity.this
                                    , result.getErrorCode(), 0).show();
                        }
                        else
                        {
                            try
                            {
                                result.startResolutionForResult(RecoveryCloudAccountActivity.this, 1);
                            } catch (IntentSender.SendIntentException e)
                            { }
                        }
                    }
                });
                provider.connectAccount(RecoveryCloudAccountActivity.this, null, true, connectionCallback);
            }
            else
            {
                // After a denial, having no rationale to show means the system will not ask again,
                // so the user is sent to GetAccountsPermissionActivity with activity_to_go 1 to
                // grant the permission in settings and come back here. An empty permissions array
                // counts as needing a rationale, so in that case nothing opens.
                boolean showRationale = permissions.length == 0
                        || ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0]);
                if(!showRationale)
                {
                    Intent i = new Intent(this, GetAccountsPermissionActivity.class);
                    i.putExtra("activity_to_go", 1);
                    startActivity(i);
                }
            }
        }
    }
}
