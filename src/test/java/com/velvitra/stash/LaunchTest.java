/*
 * Checks under Robolectric how the app starts and what its manifest promises. The first test
 * follows a cold start from the launcher intent through AppLaunchActivity, the splash and
 * onboarding, taking each started intent from the shadow application and building that activity by
 * hand. The second compares the permissions PermissionHelper asks for with those the manifest
 * requests, and checks that the camera's new-picture broadcast reaches an exported receiver. The
 * third feeds deep links with bare queries through AppLaunchActivity and resolves the started
 * intent with LaunchPlan to see which screen it ends on.
 */
package com.velvitra.stash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import com.velvitra.stash.authentication.AuthenticationController;
import com.velvitra.stash.login.pin.FakePINActivity;
import com.velvitra.stash.notification.receivers.PhotoTakenReceiver;
import com.velvitra.stash.onboarding.OnboardingActivity;
import com.velvitra.stash.util.PermissionHelper;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.LaunchPlan;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /** A first start: launcher alias -> AppLaunchActivity -> splash -> onboarding. */
    @Test
    public void firstStartShowsSplashThenOnboarding() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // A null here means the manifest has no launcher entry for the package, so nothing else in
        // the test could start.
        assertNotNull(launch);
        Robolectric.buildActivity(AppLaunchActivity.class, launch).setup();

        // getNextStartedActivity takes the oldest recorded start, so it must be the splash that
        // AppLaunchActivity launched, not any later screen.
        Intent splash = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        SplashActivity splashActivity = Robolectric.buildActivity(SplashActivity.class, splash).setup().get();
        assertNotNull(splashActivity.findViewById(R.id.splash_logo));

        // The splash posts its next start with a delay; advancing the main looper's clock by
        // exactly SPLASH_MS runs that posted start without waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SplashActivity.SPLASH_MS));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(OnboardingActivity.class.getName(), next.getComponent().getClassName());
        Robolectric.buildActivity(OnboardingActivity.class, next).setup();
    }

    /** A device refuses an undeclared permission without asking, and keeps other apps' broadcasts from unexported receivers. */
    @Test
    public void manifestDeclaresWhatTheAppAsksForAndLetsTheCameraBroadcastIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageManager packageManager = app.getPackageManager();
        // requestedPermissions lists the uses-permission names of the merged manifest; asking for
        // any name missing here would be refused at run time.
        List<String> declared = Arrays.asList(packageManager.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        for (PermissionHelper.PERMISSION asked : PermissionHelper.PERMISSION.values()) {
            // The assertion message is the permission's name, so a failure tells which entry is
            // undeclared.
            assertTrue(asked.getName(), declared.contains(asked.getName()));
        }
        // cloud recovery asks for the accounts; the fingerprint manager and the vibrator need their own
        assertTrue(declared.containsAll(Arrays.asList(Manifest.permission.GET_ACCOUNTS, Manifest.permission.USE_FINGERPRINT, Manifest.permission.VIBRATE)));

        Intent picture = new Intent("android.hardware.action.NEW_PICTURE").setDataAndType(Uri.parse("content://media/external/images/media/1"), "image/jpeg");
        // Only the first matching receiver is checked, so PhotoTakenReceiver must be the app's
        // receiver that resolves for this action, URI and type.
        ResolveInfo receiver = packageManager.queryBroadcastReceivers(picture, 0).get(0);
        assertEquals(PhotoTakenReceiver.class.getName(), receiver.activityInfo.name);
        assertTrue(receiver.activityInfo.exported);
    }

    /** A deep link whose query carries no key=value still opens the screen it names. */
    @Test
    public void deepLinkWithABareQueryOpensItsScreen() {
        Application app = RuntimeEnvironment.getApplication();
        AuthenticationController.getInstance().clearFirstAccess(app);
        // Two shapes of query are tried: a key with no '=' and an empty query after the '?'; both
        // must still reach the screen named by the host.
        for (String link : new String[]{"vault://fake_pin?ref", "vault://fake_pin?"}) {
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).setData(Uri.parse(link));
            Robolectric.buildActivity(AppLaunchActivity.class, launch).setup();
            // Idling runs whatever AppLaunchActivity posted, so its outgoing start is recorded
            // before it is read.
            shadowOf(Looper.getMainLooper()).idle();

            // LaunchPlan turns the started intent into the chain of screens it opens; the last
            // intent is the one the user ends on.
            Intent[] plan = LaunchPlan.fromIntent(shadowOf(app).getNextStartedActivity()).toIntents(app);
            // The link is the assertion message, so a failure names which of the two shapes went
            // wrong.
            assertEquals(link, FakePINActivity.class.getName(), plan[plan.length - 1].getComponent().getClassName());
        }
    }
}
