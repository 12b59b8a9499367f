package com.velvitra.stash.morebg;

import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.facebook.internal.FacebookInitProvider;
import com.velvitra.stash.R;
import com.velvitra.stash.StashApplication;
import com.velvitra.stash.onboarding.OnboardingActivity;
import com.velvitra.stubserver.StashServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Accepting the terms: the install tracker first asks config.cfg's install-validation URL and keeps the answer. */
@RunWith(RobolectricTestRunner.class)
public class InstallValidationTest {

    @After
    public void tearDown() {
        StashServer.stop();
    }

    @Test
    public void acceptingTheTermsAsksTheInstallValidationServerAndKeepsItsAnswer() throws Exception {
        StashServer.start(StashServer.DEFAULT_PORT);
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.velvitra.stash.FacebookInitProvider");
        Robolectric.setupActivity(OnboardingActivity.class).findViewById(R.id.onboardingImportLaterButton).performClick();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(StashApplication.getInstance());
        for (int i = 0; i < 200 && !prefs.contains("install_validation_checker_server_error"); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(prefs.getBoolean("install_validation_checker_server_error", true));
        assertTrue(prefs.getBoolean("install_validation_checker_valid_install", false));
        assertTrue(prefs.getBoolean("install_validation_checker_new_install", false));
        assertEquals(1, StashServer.state().installs().size());
    }
}
