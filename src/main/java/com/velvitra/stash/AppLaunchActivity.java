package com.velvitra.stash;

import android.app.Activity;
import android.os.Bundle;

import unnamed.LaunchHelper;

/** The launcher entry (reached through the secret-door activity aliases): routes the launch. */
public class AppLaunchActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LaunchHelper.handleLaunch(this);
        // Shows nothing itself: LaunchHelper routes the launch, then this activity finishes at
        // once.
        finish();
    }
}
