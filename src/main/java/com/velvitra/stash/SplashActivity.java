package com.velvitra.stash;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import unnamed.LaunchHelper;

/** The splash screen: shows the app's logo, then opens onboarding or the vault. */
public class SplashActivity extends BaseActivity {

    static final long SPLASH_MS = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            // The delay outlives Back. Checking isFinishing stops home from opening after the user
            // left.
            if (!isFinishing()) {
                LaunchHelper.openHome(this);
                finish();
            }
        }, SPLASH_MS);
    }
}
