/*
 * Routes navigation requests from a screen to the BaseActivity passed in at construction, which it
 * keeps a strong reference to. It can swap in a fragment, start account setup expecting a result,
 * or hand a file list to the gallery.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

import com.velvitra.stash.BaseActivity;
import com.velvitra.stash.account.activity.SetupAccountActivity;
import com.velvitra.stash.gallery.GalleryActivity;
import com.velvitra.stash.gallery.core.GenericFile;

import java.util.ArrayList;

public final class ActivityNavigator implements Contract.Navigator {

    private final BaseActivity activity;

    public ActivityNavigator(BaseActivity activity) {
        // Fails at construction on a null activity, instead of later at the first navigation call.
        Intrinsics.checkParameterIsNotNull(activity, "activity");
        this.activity = activity;
    }

    /**
     * showFragment is not part of Contract.Navigator, so only callers holding the concrete type
     * can reach it. Each call builds a new ReplacementFragment.
     */
    public void showFragment(int position) {
        activity.replaceFragment(new ReplacementFragment(), position, false);
    }

    @Override
    public void openSetupAccount(int requestCode) {
        // requestCode only goes into the setup intent. The activity always waits on the fixed code
        // 1783, so the result comes back under 1783 whatever requestCode was.
        activity.startActivityForResult(SetupAccountActivity.Companion.createIntent(activity, requestCode), 1783);
    }

    @Override
    public void openGallery(ArrayList<GenericFile> fileList) {
        Intrinsics.checkParameterIsNotNull(fileList, "fileList");
        GalleryActivity.startFromOnboarding(activity, fileList);
    }
}
