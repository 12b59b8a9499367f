package com.velvitra.stash.login.fingerprint.migration;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.velvitra.stash.BaseActivity;
import com.velvitra.stash.R;

import unnamed.ActivityUnlockNavigator;
import unnamed.FingerprintMigrationFragment;
import unnamed.UnlockContract;

/**
 * Asks a user who unlocks with fingerprint alone to set an unlock method; {@link FingerprintMigrationFragment}
 * runs the flow through this activity's navigator.
 */
public class FingerprintMigrationActivity extends BaseActivity implements UnlockContract.NavigatorProvider {

    /**
     * Recreation restores the fragment on its own, so it is only added on the first create; adding
     * it again would stack a second copy in the container.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fingerprint_migration);
        if (savedInstanceState == null) {
            replaceFragment(new FingerprintMigrationFragment(), R.id.fragment_container, false);
        }
    }

    /** The navigator starts the unlock methods screen from this activity: its result goes on to the fragment. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The fragment did not start the activity itself, so it would not get this result; it is
        // handed over explicitly.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Every call returns a new navigator bound to this activity.
     */
    @Override
    public UnlockContract.UnlockNavigator getNavigator() {
        return new ActivityUnlockNavigator(this);
    }
}
