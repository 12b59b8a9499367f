package unnamed;

import android.content.Intent;

import com.velvitra.stash.BaseActivity;
import com.velvitra.stash.appsettings.ChooseUnlockMethodActivity;
import com.velvitra.stash.gallery.GalleryActivity;
import com.velvitra.stash.launch.LaunchSource;
import com.velvitra.stash.launch.LaunchTrackData;
import com.velvitra.stash.launch.LaunchType;

public final class ActivityUnlockNavigator implements UnlockContract.UnlockNavigator {

    private final BaseActivity activity;

    public ActivityUnlockNavigator(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void openUnlockMethods(Integer requestCode) {
        Intent intent = new Intent(activity, ChooseUnlockMethodActivity.class);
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

}
