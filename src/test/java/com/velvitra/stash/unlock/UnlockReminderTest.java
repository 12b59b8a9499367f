package com.velvitra.stash.unlock;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;

import com.velvitra.stash.R;
import com.velvitra.stash.StashApplication;
import com.velvitra.stash.login.LoginController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import unnamed.SharedPreferencesHelper;
import unnamed.UnlockDialogFeature;
import unnamed.UnlockMethodDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UnlockReminderTest {

    @Test
    public void userWithoutAMethodIsAskedToSetOneUpAtMostOnceADay() {
        StashApplication app = StashApplication.getInstance();
        // With no method set and both reminder counters at zero, the feature is eligible. The key
        // names must match the ones UnlockDialogFeature reads.
        new LoginController(app).setLoginMethod(LoginController.LoginMethods.NOT_CONFIGURED);
        SharedPreferencesHelper.getInstance(app).putInt("shared_pref_unlock_dialog_showed", 0);
        SharedPreferencesHelper.getInstance(app).putLong("shared_pref_time_last_unlock_show", 0L);
        UnlockDialogFeature feature = new UnlockDialogFeature();
        assertTrue(feature.isEligible(app));

        AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        activity.setTheme(R.style.AppTheme);
        feature.show(activity, new Bundle());
        // Lets the fragment transaction commit, so the dialog can be found by its tag.
        ShadowLooper.idleMainLooper();
        // This is null if nothing was added under this tag, and the instanceof check below then
        // fails.
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("gallery_dialog");
        assertTrue(dialog instanceof UnlockMethodDialog);

        assertEquals(activity.getString(R.string.unlock_method_dialog_title), ((UnlockMethodDialog) dialog).getTitle());

        // closing it counts the showing: no second reminder the same day
        dialog.dismiss();
        // Runs the dismissal, so its bookkeeping is done before eligibility is checked again.
        ShadowLooper.idleMainLooper();
        assertFalse(feature.isEligible(app));
    }
}
