package com.velvitra.stash.premium.activity;

import android.support.v7.app.ActionBar;

import com.velvitra.stash.RequireLoginActivity;

/**
 * Base of the premium screens: a vault screen whose title can change with the offer, and which
 * hands the user back to the feature they came from once premium is bought.
 */
public abstract class PremiumBaseActivity extends RequireLoginActivity {

    public void setActionBarTitle(String title) {
        // Screens without an action bar ignore the title.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    /**
     * The premium screen was opened from the feature the user wanted; closing it returns there,
     * now unlocked.
     */
    public void openFeatureScreen() {
        finish();
    }
}
