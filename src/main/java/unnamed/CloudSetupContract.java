package unnamed;

import com.velvitra.stash.cloud.setup.CloudSetupRepository;
import com.velvitra.stash.cloud.utils.ProviderType;

import java.util.List;

/**
 * Contract between the cloud provider setup screen and its presenter.
 */
public interface CloudSetupContract {

    /**
     * Cloud Setup View.
     * <p>
     * Implement this in your Fragment or View.
     */
    public interface CloudSetupView {

        /**
         * Show available providers.
         *
         * @param items The providers to show
         */
        void showProviders(List<? extends CloudSetupRepository.SetupItem> items);

        /**
         * Open a specific provider setup screen.
         *
         * @param providerType The selected provider
         */
        void openProvider(ProviderType providerType);

        /**
         * Requests permission to write on storage.
         *
         * @param listener - the permission callback
         */
        void requestStoragePermission(CloudSetupFragment.PermissionCallback listener);
    }

    /**
     * Cloud Setup Presenter
     * <p>
     * Implement this on a class that deals with business logic and passes data to the View.
     */
    public interface CloudSetupPresenter extends Callback<CloudSetupView> {

        /**
         * Loads providers to be available for setup.
         */
        void loadProviders();

        /**
         * The user selected a new destination cloud provider for the backup
         *
         * @param item - Cloud Setup item
         */
        void onProviderClicked(CloudSetupRepository.ProviderSetupItem item);
    }
}
