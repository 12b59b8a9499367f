/*
 * Drives the cloud setup screen: it loads providers from the repository into the view, and on a
 * provider tap asks the view for storage permission before opening that provider. attachView sets
 * the view and onDone clears it. Each asynchronous callback reads the view again through viewOf
 * and skips it once it is gone. Analytics records step 0 on attach and step 1, with the provider,
 * once permission is granted.
 */
package unnamed;

import android.util.Log;

import com.velvitra.stash.cloud.setup.CloudSetupRepository;
import com.velvitra.stash.cloud.utils.ProviderType;

import java.util.List;

/**
 * Cloud Setup Presenter
 */
public final class CloudSetupPresenterImpl implements CloudSetupContract.CloudSetupPresenter {

    /**
     * Null before attachView and after onDone.
     */
    private CloudSetupContract.CloudSetupView view;

    private final CloudSetupRepository repository;

    private final CloudBackupAnalytics trackerHelper;

    public CloudSetupPresenterImpl(CloudSetupRepository repository, CloudBackupAnalytics trackerHelper) {
        this.repository = repository;
        this.trackerHelper = trackerHelper;
    }

    /**
     * Lets the anonymous callbacks read the current view rather than one captured when they were
     * made.
     */
    public static final CloudSetupContract.CloudSetupView viewOf(CloudSetupPresenterImpl presenter) {
        return presenter.view;
    }

    public static final CloudBackupAnalytics trackerOf(CloudSetupPresenterImpl presenter) {
        return presenter.trackerHelper;
    }

    @Override
    public void attachView(CloudSetupContract.CloudSetupView view) {
        this.view = view;
        this.trackerHelper.trackSetupStep(0);
    }

    @Override
    public void loadProviders() {
        this.repository.requestProviders((CloudSetupRepository.ProvidersListener)(new CloudSetupRepository.ProvidersListener() {
            @Override
            public void onProvidersLoaded(List<? extends CloudSetupRepository.SetupItem> items) {
                // The view is read when the providers arrive, so a list that comes after onDone is
                // dropped.
                CloudSetupContract.CloudSetupView view = CloudSetupPresenterImpl.viewOf(CloudSetupPresenterImpl.this);
                if(view != null) {
                    view.showProviders(items);
                }

            }
        }));
    }

    @Override
    public void onDone() {
        this.view = (CloudSetupContract.CloudSetupView)null;
    }

    @Override
    public void onProviderClicked(final CloudSetupRepository.ProviderSetupItem item) {
        CloudSetupContract.CloudSetupView view = this.view;
        // A tap with no view attached does nothing, not even a permission request.
        if(view != null) {
            view.requestStoragePermission((CloudSetupFragment.PermissionCallback)(new CloudSetupFragment.PermissionCallback() {
                @Override
                public void onPermissionGranted() {
                    CloudSetupContract.CloudSetupView view = CloudSetupPresenterImpl.viewOf(CloudSetupPresenterImpl.this);
                    if(view != null) {
                        view.openProvider(item.getProvider());
                    }

                    // Tracked even when the view is gone, since only the open call checks for it.
                    CloudBackupAnalytics tracker = CloudSetupPresenterImpl.trackerOf(CloudSetupPresenterImpl.this);
                    ProviderType provider = item.getProvider();
                    tracker.trackSetupStep(1, provider);
                }

                @Override
                public void onPermissionDenied() {
                    // Denial is only logged; the view is not told and no analytics step is
                    // recorded.
                    Log.d("request permisson", "permission denied");
                }
            }));
        }

    }

}
