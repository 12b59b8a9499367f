/*
 * Leads the user to grant GET_ACCOUNTS from the app's system settings page and then opens a target
 * screen chosen by the activity_to_go extra: 1 selects account recovery and any other value the
 * cloud screen. grantAccess opens the settings page for result 101 and, 100 ms later, starts both
 * GetAccountsPermissionListenerService, which polls the permission, and the guide screen.
 * Whichever side notices the grant first opens the target: either the polling service, or
 * onActivityResult, which stops the service first so that only one of them acts.
 */
package com.velvitra.stash.cloud;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.velvitra.stash.R;
import com.velvitra.stash.RequireLoginActivity;

public class GetAccountsPermissionActivity extends RequireLoginActivity
{
    @BindView(R.id.button_storage_not_now)
    Button buttonStorageNotNow;

    /**
     * Stays 0 when the launching intent has no extras, which selects StashCloudActivity.
     */
    private int activityToGo;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_permission_get_accounts);
        ButterKnife.bind(this);

        Intent intent = getIntent();

        if(intent.getExtras() != null)
        {
            activityToGo = intent.getIntExtra("activity_to_go", 0);
        }
    }

    @OnClick(R.id.button_storage_grant_access)
    public void grantAccess()
    {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The package URI points the settings page at this app's own details.
        intent.setData(Uri.parse("package:" + getPackageName()));

        startActivityForResult(intent, 101);

        // The listener service and the guide start only from this delayed call, 100 ms after the
        // settings launch.
        new Handler().postDelayed(() ->
        {
            launchGrantGuide();
        }, 100);
    }

    private void launchGrantGuide()
    {
        // The target choice is forwarded so the service opens the same screen this activity would.
        startService(new Intent(this, GetAccountsPermissionListenerService.class).putExtra(
                "activity_to_go", activityToGo));

        startActivity(new Intent(this, GetAccountsGrantGuideActivity.class));
    }

    @OnClick(R.id.button_storage_not_now)
    public void onClick()
    {
        onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // 101 is the request code grantAccess uses for the settings page; any other result is
        // ignored here.
        if(requestCode == 101)
        {
            // Opens the target only if the permission is already granted and the listener service,
            // stopped here, had not opened it yet; otherwise the user stays here.
            if(getApplicationContext().checkCallingOrSelfPermission(Manifest.permission.GET_ACCOUNTS)
                    == PackageManager.PERMISSION_GRANTED
                    && stopService(new Intent(this, GetAccountsPermissionListenerService.class)))
            {
                startActivity(new Intent(this, targetActivityFor(activityToGo)));
            }
        }
    }

    /**
     * Same mapping as in GetAccountsPermissionListenerService: 1 gives the recovery screen, while
     * 0 and any other value give the cloud screen.
     */
    private static Class<?> targetActivityFor(int activityToGo)
    {
        switch (activityToGo)
        {
            case 1:
                return RecoveryCloudAccountActivity.class;
            case 0:
            default:
                return StashCloudActivity.class;
        }
    }
}
