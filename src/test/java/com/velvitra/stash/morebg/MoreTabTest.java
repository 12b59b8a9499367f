package com.velvitra.stash.morebg;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;

import com.velvitra.stash.AppLaunchActivity;
import com.velvitra.stash.R;
import com.velvitra.stash.StashApplication;
import com.velvitra.stash.appsettings.ChooseUnlockMethodActivity;
import com.velvitra.stash.appsettings.about.AboutActivity;
import com.velvitra.stash.appsettings.support.activity.SupportActivity;
import com.velvitra.stash.authentication.AuthenticationController;
import com.velvitra.stash.gallery.GalleryActivity;
import com.velvitra.stash.gallery.core.GalleryAdapter;
import com.velvitra.stash.login.LoginController;
import com.velvitra.stash.more.features.MoreFeature;
import com.velvitra.stash.premium.upgrade.UpgradeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.time.Duration;

import unnamed.LaunchPlan;
import unnamed.MoreSettingsFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MoreTabTest {
    private GalleryActivity gallery;

    @Before
    public void setUp() throws Exception {
        // Must come first, or the hash and the first-access reset below would go to an earlier
        // test's preferences.
        LocalNotificationTest.freshPreferences();
        StashApplication app = StashApplication.getInstance();
        app.setUnlockRequired(false);
        AuthenticationController.getInstance().saveHash(app, "0123456789abcdef0123456789abcdef");
        AuthenticationController.getInstance().clearFirstAccess(app);
        // Opens the gallery straight on the More settings tab; the assertion below checks that
        // this fragment is the content.
        Intent intent = new Intent().putExtra(GalleryActivity.EXTRA_GALLERY_FRAGMENT, GalleryAdapter.DATA.MORE_SETTINGS);
        gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(gallery.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof MoreSettingsFragment);
    }

    /**
     * Clicks, drains the main looper, then returns and consumes the next started intent. That
     * intent is null if nothing was started.
     */
    private Intent tapAndGetStarted(int id) {
        gallery.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(gallery).getNextStartedActivity();
    }

    @Test
    public void helpOpensTheSupportFormThroughTheAppsLaunch() {
        Intent launch = tapAndGetStarted(R.id.helpInfo);
        // Help goes through AppLaunchActivity. Only the launch plan's last intent names the
        // support form.
        assertEquals(AppLaunchActivity.class.getName(), launch.getComponent().getClassName());
        Intent[] plan = LaunchPlan.fromIntent(launch).toIntents(gallery);
        assertEquals(SupportActivity.class.getName(), plan[plan.length - 1].getComponent().getClassName());
    }

    @Test
    public void privacyManagerListsTheSevenFeaturesAndAPremiumOneAsksAFreeUserToUpgrade() {
        RecyclerView list = gallery.findViewById(R.id.morePrivacyManager).findViewById(R.id.recyclerView);
        // Relies on every row being laid out as a child; fewer children would mean rows were
        // recycled or hidden.
        assertEquals(7, list.getChildCount());
        // Rows are addressed by MoreFeature ordinal, so the list order must follow the enum order.
        list.getChildAt(MoreFeature.CAMOUFLAGE.ordinal()).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent[] plan = LaunchPlan.fromIntent(shadowOf(gallery).getNextStartedActivity()).toIntents(gallery);
        assertEquals(UpgradeActivity.class.getName(), plan[plan.length - 1].getComponent().getClassName());
    }

    @Test
    public void fiveStarsInTheRatingPromptOpenTheStore() {
        gallery.findViewById(R.id.rateInfo).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The rating dialog lives in the settings fragment's child fragment manager, not the
        // activity's.
        DialogFragment rating = (DialogFragment) gallery.getSupportFragmentManager().findFragmentById(R.id.content_frame)
                .getChildFragmentManager().findFragmentByTag("rating_dialog");
        rating.getView().findViewById(R.id.star_5).performClick();
        // Advances the looper clock by 200 ms, so anything posted with a delay up to that length
        // runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("market://details?id=com.velvitra.stash", shadowOf(gallery).getNextStartedActivity().getDataString());
    }

    @Test
    public void unlockMethodsOpenTheSecuritySettingsWhereTurningOffFingerprintIsStored() {
        // The stored login settings and the fingerprint hardware with one enrolled print are both
        // set up before the settings screen is built.
        LoginController login = new LoginController(gallery);
        login.setLoginMethod(LoginController.LoginMethods.PIN);
        login.setPin("1234", true);
        login.setFingerprintEnabled(true);
        shadowOf(gallery.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ShadowFingerprintManager fingerprints = Shadow.extract(gallery.getSystemService(FingerprintManager.class));
        fingerprints.setIsHardwareDetected(true);
        fingerprints.setDefaultFingerprints(1);

        RecyclerView list = gallery.findViewById(R.id.morePrivacyManager).findViewById(R.id.recyclerView);
        list.getChildAt(MoreFeature.UNLOCK_METHODS.ordinal()).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent[] plan = LaunchPlan.fromIntent(shadowOf(gallery).getNextStartedActivity()).toIntents(gallery);
        // Robolectric does not start the planned activity itself, so it is built from the plan's
        // last intent.
        ChooseUnlockMethodActivity settings = Robolectric.buildActivity(ChooseUnlockMethodActivity.class, plan[plan.length - 1]).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        SwitchCompat fingerprint = settings.findViewById(R.id.switchFingerprint);
        assertTrue(fingerprint.isShown() && fingerprint.isChecked());
        fingerprint.performClick();
        // Read back through a new LoginController, so the value comes from storage and not from
        // the switch.
        assertFalse(new LoginController(settings).isFingerprintEnabled());
    }

    @Test
    public void aboutOpensTheAboutScreen() {
        assertEquals(AboutActivity.class.getName(), tapAndGetStarted(R.id.aboutInfo).getComponent().getClassName());
    }
}
