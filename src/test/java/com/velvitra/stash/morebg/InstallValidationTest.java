package com.velvitra.stash.morebg;

import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.velvitra.stash.StashApplication;
import com.velvitra.stubserver.StashServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.InstallValidationChecker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The install tracker's gate (InstallTracker's checker, a singleton kept across tests, so a fresh
 * one here) asks config.cfg's install-validation URL, keeps the answer and then runs the task.
 */
@RunWith(RobolectricTestRunner.class)
public class InstallValidationTest {

    @After
    public void tearDown() {
        StashServer.stop();
    }

    @Test
    public void checkerAsksTheInstallValidationServerKeepsItsAnswerAndRunsTheTask() throws Exception {
        // Started inside the test and stopped in tearDown, even when an assertion fails.
        StashServer.start(StashServer.DEFAULT_PORT);
        StashApplication app = StashApplication.getInstance();
        boolean[] ran = {false};
        new InstallValidationChecker(app).runWhenValid(() -> ran[0] = true);
        // Waits at most 200 × 20 ms = 4 s. Each round idles the main looper so anything the
        // checker posted there runs.
        for (int i = 0; i < 200 && !ran[0]; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(ran[0]);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Each default is the opposite of the expected value, so a missing key fails the check.
        assertFalse(prefs.getBoolean("install_validation_checker_server_error", true));
        assertTrue(prefs.getBoolean("install_validation_checker_new_install", false));
        assertEquals(1, StashServer.state().installs().size());
    }
}
