package unnamed;

import com.velvitra.stash.cloud.utils.ProviderType;

/**
 * Receives picks of a cloud provider and refresh requests.
 */
public interface ProviderSelectionListener {
    /**
     * Called when a provider is selected
     *
     * @param type The selected provider
     */
    void onProviderSelected(ProviderType type);

    /**
     * Called when a refresh is requested
     */
    void onRefresh();
}
