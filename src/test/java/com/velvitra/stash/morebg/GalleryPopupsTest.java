package com.velvitra.stash.morebg;

import android.os.Looper;
import android.support.v4.app.Fragment;

import com.velvitra.stash.StashApplication;
import com.velvitra.stash.gallery.GalleryActivity;
import com.velvitra.stash.gallery.GalleryTestSupport;
import com.velvitra.stash.premium.paywall.PayWallActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import unnamed.SharedPreferencesHelper;
import unnamed.UnlockMethodDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GalleryPopupsTest {

    /**
     * Both popups use the "gallery_dialog" tag, so only the instanceof check tells which one is
     * showing.
     */
    private static Fragment popup(GalleryActivity gallery) {
        return gallery.getSupportFragmentManager().findFragmentByTag("gallery_dialog");
    }

    /** A free user whose trial expired, no unlock method: the pay wall comes first, the unlock reminder on return. */
    @Test
    public void galleryShowsThePayWallFirstAndTheUnlockReminderWhenTheUserComesBack() {
        GalleryTestSupport.unlockedVault();
        // What the premium server's answer stores for an ended trial.
        SharedPreferencesHelper.getInstance(StashApplication.getInstance()).putBoolean("premium_trial_expired", true);

        ActivityController<GalleryActivity> controller = Robolectric.buildActivity(GalleryActivity.class).setup();
        // Runs the startup work posted to the main looper, which decides between the pay wall and
        // the popup.
        shadowOf(Looper.getMainLooper()).idle();
        GalleryActivity gallery = controller.get();
        // getNextStartedActivity consumes this intent. The null check after resume therefore
        // proves no second pay wall was started.
        assertEquals(PayWallActivity.class.getName(), shadowOf(gallery).getNextStartedActivity().getComponent().getClassName());
        assertNull(popup(gallery));

        // The pay wall is closed: the gallery comes back to the front.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(popup(gallery) instanceof UnlockMethodDialog);
        assertNull(shadowOf(gallery).getNextStartedActivity());
    }
}
