package com.velvitra.stash.premium;

import static com.velvitra.stash.premium.PremiumTestSupport.MONTHLY;
import static com.velvitra.stash.premium.PremiumTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.android.billingclient.api.StandInStore;
import com.velvitra.stash.R;
import com.velvitra.stash.StashApplication;
import com.velvitra.stash.premium.activity.CreditCardTrialActivity;
import com.velvitra.stash.premium.activity.trial.WelcomeGiftActivity;
import com.velvitra.stash.premium.upgrade.UpgradeActivity;
import com.velvitra.stubserver.ServerState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.SharedPreferencesHelper;
import unnamed.TrialEndingFeature;
import unnamed.UpgradeDialogFragment;

/**
 * Trial-ending, welcome gift, card trial and free-limit screens, each against a registered user.
 */
@RunWith(RobolectricTestRunner.class)
public class TrialAndLimitDialogsTest {
    private ServerState server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = PremiumTestSupport.start();
        context = StashApplication.getAppContext();
    }

    @After
    public void tearDown() {
        PremiumTestSupport.stop();
    }

    @Test
    public void aTrialEndingSoonShowsTheDialogWhoseConfirmOpensTheUpgradeScreen() {
        SharedPreferencesHelper prefs = SharedPreferencesHelper.getInstance(context);
        prefs.putInt("premium_status", 1);
        // The trial ends in 47 hours (2 × 86,400,000 ms less 3,600,000 ms), yet the title reads 2
        // days, so a partial day counts as whole.
        prefs.putLong("premium_trial_until", System.currentTimeMillis() + 2 * 86_400_000L - 3_600_000L);
        TrialEndingFeature feature = new TrialEndingFeature();
        // Status 1 with that end date is eligible; status 2 is not, as the next test shows.
        assertTrue(feature.isEligible(context));

        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        feature.show(activity, new Bundle());
        // The dialog is added under this tag later, so the test waits for it.
        await(() -> activity.getSupportFragmentManager().findFragmentByTag("gallery_dialog") != null);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("gallery_dialog");
        // Lets the dialog's view and text settle before reading.
        PremiumTestSupport.idleFor(100);
        assertEquals("Your trial ends in 2 days", ((TextView) dialog.getView().findViewById(R.id.textDialogTitle)).getText().toString());

        dialog.getView().findViewById(R.id.buttonConfirm).performClick();
        assertEquals(UpgradeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aPaidUserSeesNoTrialEndingDialog() {
        SharedPreferencesHelper.getInstance(context).putInt("premium_status", 2);
        assertFalse(new TrialEndingFeature().isEligible(context));
    }

    @Test
    public void theWelcomeGiftClosesOnContinue() {
        WelcomeGiftActivity activity = Robolectric.buildActivity(WelcomeGiftActivity.class).setup().get();
        assertEquals("Welcome gift", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
        activity.findViewById(R.id.buttonContinue).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theCreditCardTrialOffersTheCurrentPlanAndContinuingFreeClosesIt() {
        // The card trial offers whatever product id this default string holds, so the plan and
        // product use that id.
        String offered = context.getString(R.string.remote_key_premium_current_sku_default);
        server.addPlan(offered, 2, 1, 1, 7, 0);
        StandInStore.addProduct(offered, "$4.99", 4_990_000L, "USD");

        CreditCardTrialActivity activity = Robolectric.buildActivity(CreditCardTrialActivity.class).setup().get();
        // The buttons appear only once the plan has loaded.
        await(() -> activity.findViewById(R.id.buttonStartFree) != null);
        // The 7 comes from the plan's trial days passed to addPlan.
        assertEquals("Start my 7-day free trial",
                ((TextView) activity.findViewById(R.id.buttonFirstStartTrial)).getText().toString());

        activity.findViewById(R.id.buttonStartFree).performClick();
        assertTrue(activity.isFinishing());
        // The default is true, so false proves the flag was written.
        assertFalse(SharedPreferencesHelper.getInstance(context).getBoolean("premium_need_to_show_credit_card_trial", true));
    }

    /** The host of the free-limit dialog hears when the user stops the import. */
    public static class ImportActivity extends AppCompatActivity implements UpgradeDialogFragment.DialogListener {
        boolean stopped;

        @Override public void onImportStopped() {
            stopped = true;
        }
    }

    @Test
    public void theFileLimitDialogNamesTheFreeLimitAndStopsTheImport() {
        ImportActivity activity = Robolectric.buildActivity(ImportActivity.class).setup().get();
        // importingInstance is the variant whose cancel calls onImportStopped on the host.
        UpgradeDialogFragment.importingInstance().show(activity.getSupportFragmentManager(), "limit");
        PremiumTestSupport.idleFor(100);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("limit");

        // 50 is the free file limit, as in PremiumStatusTest.
        assertTrue(((TextView) dialog.getView().findViewById(R.id.textFilesLimit)).getText().toString().contains("50"));
        dialog.getView().findViewById(R.id.buttonCancel).performClick();
        assertTrue(activity.stopped);
    }
}
