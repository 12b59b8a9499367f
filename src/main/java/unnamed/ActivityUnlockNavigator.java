/*
 * Turns unlock decisions into navigation on one host activity. It opens the unlock-method chooser,
 * opens the gallery with direct-launch tracking, swaps a login method's unlock fragment into the
 * container, and after dismissal marks the application unlocked before starting the fingerprint
 * migration screen.
 */
package unnamed;

import android.content.Intent;

import com.velvitra.stash.BaseActivity;
import com.velvitra.stash.StashApplication;
import com.velvitra.stash.appsettings.ChooseUnlockMethodActivity;
import com.velvitra.stash.gallery.GalleryActivity;
import com.velvitra.stash.launch.LaunchSource;
import com.velvitra.stash.launch.LaunchTrackData;
import com.velvitra.stash.launch.LaunchType;
import com.velvitra.stash.login.LoginController;
import com.velvitra.stash.login.fingerprint.migration.FingerprintMigrationActivity;
import com.velvitra.stash.unlock.UnlockReason;

public final class ActivityUnlockNavigator implements UnlockContract.UnlockNavigator, UnlockView {

    private final BaseActivity activity;

    public ActivityUnlockNavigator(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void openUnlockMethods(Integer requestCode) {
        Intent intent = new Intent(activity, ChooseUnlockMethodActivity.class);
        // A null code starts the chooser without expecting a result; otherwise the host's
        // onActivityResult gets the code back, such as the 1100 that UnlockPresenterImpl passes.
        if(requestCode != null) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivity(intent);
        }
    }

    @Override
    public void openGallery() {
        activity.startActivity(LaunchHelper.createIntent(activity,
                LaunchType.DIRECT_FEATURE, new LaunchTrackData(LaunchSource.DIRECT_LAUNCH), GalleryActivity.class));
    }

    @Override
    public void onUnlockRequired(UnlockReason reason, LoginController.LoginMethods method) {
        UnlockFragment fragment;
        try {
            // The method's fragment class must be an UnlockFragment with an accessible no-argument
            // constructor; reflection failures are rethrown unchecked.
            fragment = (UnlockFragment) method.getFragmentClass().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        fragment.putUnlockReason(reason);

        // replace drops any unlock fragment already shown in unlockContainer.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.unlockContainer, fragment, null).commit();
    }

    @Override
    public void onUnlockDismissed() {
        ((StashApplication) activity.getApplication()).onUserUnlocked();

        activity.startActivity(new Intent(activity, FingerprintMigrationActivity.class));
    }

}
