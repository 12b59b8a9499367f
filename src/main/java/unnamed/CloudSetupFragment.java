/*
 * Lists the cloud backup providers and hands the one the user picks to the host activity. A
 * CloudSetupPresenterImpl built for each view loads providers on every resume and passes them to
 * showProviders. A tap on an item goes to the presenter, which asks this fragment for
 * write-storage permission and calls openProvider once it is granted. The presenter's permission
 * callback is kept in a field across the system request and is run from
 * onRequestPermissionsResult.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velvitra.stash.BaseFragment;
import com.velvitra.stash.cloud.managers.VelviTraCloudProvider;
import com.velvitra.stash.cloud.setup.CloudSetupRepository;
import com.velvitra.stash.cloud.utils.ProviderType;
import com.velvitra.stash.util.PermissionHelper;

import java.util.HashMap;
import java.util.List;

public final class CloudSetupFragment extends BaseFragment implements CloudSetupContract.CloudSetupView {
    private CloudSetupContract.CloudSetupPresenter presenter;
    private CloudProvidersAdapter adapter;
    /**
     * Set only when the host activity implements ProviderSelectionListener; openProvider does
     * nothing otherwise.
     */
    private ProviderSelectionListener host;
    private VelviTraCloudProvider cloudProvider;
    /**
     * Holds the presenter's callback while a system permission request is under way.
     */
    private PermissionCallback permissionCallback;
    private HashMap<Integer, View> viewCache;

    public static final CloudSetupContract.CloudSetupPresenter presenterOf(CloudSetupFragment fragment) {
        return fragment.presenter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(2131492995, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.cloudProvider = new VelviTraCloudProvider();
        Context context = this.getContext();
        CloudManager cloudController = CloudManager.getInstance(this.getContext());
        CloudSetupRepository repo = new CloudSetupRepository(context, cloudController);
        CloudBackupAnalytics trackerHelper = CloudBackupAnalytics.getInstance();
        // The presenter gets a repository built from the context and cloud manager, plus the
        // analytics singleton.
        this.presenter = (CloudSetupContract.CloudSetupPresenter)(new CloudSetupPresenterImpl(repo, trackerHelper));
        // attachView also records setup step 0, so each new view records it again.
        this.presenter.attachView((CloudSetupContract.CloudSetupView)this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning to the screen loads the list again.
        this.presenter.loadProviders();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.presenter.onDone();
        this.clearViewCache();
        // Cleared so that the next view's first showProviders builds an adapter bound to its new
        // RecyclerView.
        this.adapter = null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if(context instanceof ProviderSelectionListener) {
            this.host = (ProviderSelectionListener)context;
        }

    }

    /**
     * The adapter is created once per view, with the first list. Later showProviders calls only notify it,
     * so a new list passed later is not used.
     */
    private final void setupAdapter(List<? extends CloudSetupRepository.SetupItem> items) {
        this.adapter = new CloudProvidersAdapter(items, (CloudProvidersAdapter.ItemClickListener)(new CloudProvidersAdapter.ItemClickListener() {
            @Override
            public void onItemClicked(CloudSetupRepository.ProviderSetupItem item) {
                CloudSetupFragment.presenterOf(CloudSetupFragment.this).onProviderClicked(item);
            }
        }));
        // Orientation 1 is vertical, and the list is not reversed.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.context, 1, false);
        RecyclerView recyclerView = (RecyclerView)this.getCachedView(R.id.recyclerCloudProviders);
        recyclerView.setLayoutManager((RecyclerView.LayoutManager)layoutManager);
        recyclerView = (RecyclerView)this.getCachedView(R.id.recyclerCloudProviders);
        recyclerView.setAdapter((RecyclerView.Adapter)this.adapter);
    }

    @Override
    public void showProviders(List<? extends CloudSetupRepository.SetupItem> items) {
        CloudProvidersAdapter adapter = this.adapter;
        // The first list creates the adapter; later calls only refresh it.
        if(adapter == null) {
            this.setupAdapter(items);
        } else {
            adapter.notifyDataSetChanged();
        }

    }

    @Override
    public void requestStoragePermission(final CloudSetupFragment.PermissionCallback listener) {
        // If the permission is already held, the listener runs at once, synchronously, and no
        // callback is stored.
        if(!PermissionHelper.hasPermission(PermissionHelper.PERMISSION.WRITE_STORAGE)) {
            this.permissionCallback = listener;
            // 10001 is the request code; the answer arrives in onRequestPermissionsResult.
            PermissionHelper.requestPermissions(PermissionHelper.SOURCE.CLOUD_BACKUP, (Fragment)this, 10001,
                    new PermissionHelper.PERMISSION[]{PermissionHelper.PERMISSION.WRITE_STORAGE});
        } else {
            listener.onPermissionGranted();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionHelper.onRequestPermissionsResult((Activity)this.getActivity(), requestCode, permissions, grantResults);
        // The outcome is decided by the current permission state, checked after PermissionHelper
        // has seen the result, not by requestCode or grantResults.
        if(PermissionHelper.hasPermission(PermissionHelper.PERMISSION.WRITE_STORAGE)) {
            CloudSetupFragment.PermissionCallback callback = this.permissionCallback;
            // With no stored callback the result changes nothing here.
            if(callback != null) {
                callback.onPermissionGranted();
            }
        } else {
            CloudSetupFragment.PermissionCallback callback = this.permissionCallback;
            if(callback != null) {
                callback.onPermissionDenied();
            }
        }

    }

    @Override
    public void openProvider(ProviderType providerType) {
        ProviderSelectionListener host = this.host;
        if(host != null) {
            host.onProviderSelected(providerType);
        }

    }

    /**
     * Looks up and remembers widgets of the current view; returns null without caching while no
     * view exists.
     */
    public View getCachedView(int viewId) {
        if(this.viewCache == null) {
            this.viewCache = new HashMap<>();
        }

        View cached = this.viewCache.get(viewId);
        if(cached == null) {
            View root = this.getView();
            if(root == null) {
                return null;
            }

            cached = root.findViewById(viewId);
            this.viewCache.put(viewId, cached);
        }

        return cached;
    }

    public void clearViewCache() {
        HashMap<Integer, View> cache = this.viewCache;
        if(cache != null) {
            cache.clear();
        }

    }

    /**
     * The presenter receives the outcome of requestStoragePermission through this interface.
     */
    public interface PermissionCallback {
        void onPermissionGranted();

        void onPermissionDenied();
    }

}
