/*
 * Robolectric tests of the first-run onboarding screen and the paths that leave it for account
 * setup and then the gallery. "Later" starts account setup with no files, and a successful result
 * opens the gallery and closes onboarding. "Import now" first asks for storage permission and
 * opens the file picker only after it is granted; account setup is then told how many files were
 * picked. The last test recreates the screen while account setup is open, and the picked files
 * must still reach the gallery intent.
 */
package com.velvitra.stash.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.facebook.internal.FacebookInitProvider;
import com.velvitra.stash.R;
import com.velvitra.stash.account.SetupFlow;
import com.velvitra.stash.account.activity.SetupAccountActivity;
import com.velvitra.stash.account.auth.Provider;
import com.velvitra.stash.authentication.AuthenticationController;
import com.velvitra.stash.gallery.GalleryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {

    /**
     * The application context is used for the first-access checks and for the cache dir where test
     * files are written.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Idling the main looper runs the work that onCreate posted, so the buttons are ready before a
     * test clicks them.
     */
    private OnboardingActivity start() {
        OnboardingActivity activity = Robolectric.buildActivity(OnboardingActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void laterLeadsToAccountSetupAndThenToTheGallery() {
        // The test relies on a fresh install counting as first access; the result from account
        // setup must change this.
        assertTrue(AuthenticationController.getInstance().isFirstAccess(context));
        OnboardingActivity activity = start();
        activity.findViewById(R.id.onboardingImportLaterButton).performClick();

        ShadowActivity.IntentForResult setup = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SetupAccountActivity.class.getName(), setup.intent.getComponent().getClassName());
        // Account setup is started for result with request code 1783 and an item count of 0, since
        // nothing was picked.
        assertEquals(1783, setup.requestCode);
        assertEquals(0, setup.intent.getIntExtra("arg_item_count", -1));

        // Account setup has signed the user in by the time it answers.
        AuthenticationController.getInstance().saveProvider(context, Provider.EMAIL);
        // The reply reports the SIGNUP flow and arrives for the exact intent that was started.
        shadowOf(activity).receiveResult(setup.intent, Activity.RESULT_OK,
                new Intent().putExtra("arg_setup_flow_type", SetupFlow.SIGNUP));

        // A successful setup ends first access, starts the gallery and finishes onboarding.
        assertFalse(AuthenticationController.getInstance().isFirstAccess(context));
        assertEquals(GalleryActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void importNowCountsThePickedFilesForAccountSetup() throws Exception {
        OnboardingActivity activity = start();
        activity.findViewById(R.id.onboardingImportNowButton).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.onboardingGrantAccessLayout).getVisibility());
        // With storage not yet granted, choosing files triggers a permission request.
        activity.findViewById(R.id.onboardingChooseFilesButton).performClick();
        // storage access first (the files are encrypted there): the picker opens once it is granted
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        // Removes whatever was started before the grant, so the next read returns the activity
        // started after it.
        shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity.getApplication()).grantPermissions(asked.requestedPermissions);
        // A result of 0 is PackageManager.PERMISSION_GRANTED, so the activity goes on to open the
        // picker.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{0});
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        // Only after the grant is the picker started, with request code 11000.
        assertEquals(11000, picker.requestCode);

        File photo = new File(context.getCacheDir(), "beach.jpg");
        // An empty file is enough, since only its URI is handed back.
        new FileOutputStream(photo).close();
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        ShadowActivity.IntentForResult setup = shadowOf(activity).getNextStartedActivityForResult();
        // The single picked file reaches account setup as an item count of 1.
        assertEquals(1, setup.intent.getIntExtra("arg_item_count", -1));
    }

    @Test
    public void pickedFilesReachTheGalleryWhenOnboardingIsRecreatedDuringAccountSetup() throws Exception {
        // Unlike the other tests, this one sets up that provider and grants storage access in
        // advance, so choosing files opens the picker at once.
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.velvitra.stash.FacebookInitProvider");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<OnboardingActivity> controller = Robolectric.buildActivity(OnboardingActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        controller.get().findViewById(R.id.onboardingImportNowButton).performClick();
        controller.get().findViewById(R.id.onboardingChooseFilesButton).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(controller.get()).getNextStartedActivityForResult();
        File photo = new File(context.getCacheDir(), "beach.jpg");
        new FileOutputStream(photo).close();
        shadowOf(controller.get()).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        ShadowActivity.IntentForResult setup = shadowOf(controller.get()).getNextStartedActivityForResult();

        // Recreating the activity replaces it with a new instance, and the setup result goes to
        // that new instance, so the picked file must survive the recreation.
        OnboardingActivity recreated = controller.recreate().get();
        AuthenticationController.getInstance().saveProvider(context, Provider.EMAIL);
        // The result arrives under the request code the first instance used for account setup.
        shadowOf(recreated).callOnActivityResult(setup.requestCode, Activity.RESULT_OK,
                new Intent().putExtra("arg_setup_flow_type", SetupFlow.SIGNUP));

        Intent gallery = shadowOf(recreated).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        // The one picked file reaches the gallery under "arg_saved_files".
        assertEquals(1, gallery.getParcelableArrayListExtra("arg_saved_files").size());
    }
}
