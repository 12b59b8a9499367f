package com.velvitra.stash;

import android.content.Intent;

import com.velvitra.stash.login.LoginController;
import com.velvitra.stash.unlock.UnlockActivity;

/**
 * An activity of the vault: when the vault is locked (first open, or back after the pause
 * timeout) it asks for the unlock method before showing itself.
 */
public class RequireLoginActivity extends BaseActivity {

    @Override
    protected void onResume() {
        super.onResume();
        // Asks for the unlock only when an unlock method is set. Otherwise the vault opens without
        // asking.
        if (StashApplication.getInstance().isUnlockRequired() && new LoginController(this).isLoginConfigured()) {
            startActivity(new Intent(this, UnlockActivity.class));
        }
    }
}
