package com.velvitra.stash.unlock;

import android.app.Activity;
import android.content.Intent;

import com.velvitra.stash.R;
import com.velvitra.stash.StashApplication;
import com.velvitra.stash.appsettings.ChooseUnlockMethodActivity;
import com.velvitra.stash.gallery.GalleryActivity;
import com.velvitra.stash.login.fingerprint.migration.FingerprintMigrationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FingerprintMigrationTest {

    @Test
    public void fingerprintUserSetsAMethodAndGoesOnToTheGallery() {
        StashApplication.getInstance().setUnlockRequired(false);
        FingerprintMigrationActivity activity = Robolectric.setupActivity(FingerprintMigrationActivity.class);
        ShadowLooper.idleMainLooper();

        activity.findViewById(R.id.buttonSetUnlockMethod).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChooseUnlockMethodActivity.class.getName(), chooser.getComponent().getClassName());

        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();
        assertEquals(GalleryActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
