/*
 * First step of cloud backup setup: shows every cloud provider type in a three-column grid and, on
 * a tap, hands the chosen type to the host's ProviderSelectionListener. A tap without
 * write-storage permission only requests the permission, and the user must tap again once it is
 * granted. Analytics records step 0 when the fragment is created and step 1, with the type, on
 * selection.
 */
package com.velvitra.stash.cloud.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.velvitra.stash.BaseFragment;
import com.velvitra.stash.R;
import com.velvitra.stash.cloud.utils.ProviderType;
import com.velvitra.stash.home.CircleImageView;
import com.velvitra.stash.util.PermissionHelper;
import com.velvitra.stash.widgets.TextViewRoboto;

import unnamed.CloudBackupAnalytics;
import unnamed.DimenUtils;
import unnamed.GridSpacingDecoration;
import unnamed.ProviderSelectionListener;

public class ProviderSetupFragment extends BaseFragment {


    @BindView(R.id.cloud_provider_list)
    RecyclerView mProviderList;
    private ProviderTypeAdapter adapter;
    /**
     * Set in onAttach only if the host implements ProviderSelectionListener, and onCreateView and
     * grid taps both rely on it.
     */
    private ProviderSelectionListener listener;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built in onCreate, so the same adapter is reused when the view is recreated, and it
        // holds the application context rather than the activity.
        adapter = new ProviderTypeAdapter(getActivity().getApplicationContext(), ProviderType.getCloudProviders());

        CloudBackupAnalytics.getInstance().trackSetupStep(0);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_cloud_setup, container, false);
        ButterKnife.bind(this, view);

        // Notifies the host each time the view is built, before the grid gets its adapter.
        listener.onRefresh();

        mProviderList.setAdapter(adapter);
        // The grid and its spacing decoration both use three columns, and the spacing is 8 dp
        // converted to pixels.
        mProviderList.setLayoutManager(new GridLayoutManager(getContext(), 3));
        mProviderList.addItemDecoration(new GridSpacingDecoration(3, DimenUtils.dpToPx(context, 8.0F), false));

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof ProviderSelectionListener) {
            listener = (ProviderSelectionListener) context;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results are passed to PermissionHelper with the activity, and no selection
        // follows from them here.
        PermissionHelper.onRequestPermissionsResult(getActivity(), requestCode, permissions, grantResults);
    }

    public interface ActivityCallbacks {
        void onActivityResult(int requestCode, int resultCode, Intent data);
        void onResume();
    }

    /**
     * Binds each ProviderType to a grid cell with its title and icon, and attaches the selection
     * click handler.
     */
    public class ProviderTypeAdapter extends RecyclerView.Adapter<ProviderTypeAdapter.ProviderViewHolder> {
        private Context context;
        private ProviderType[] providerTypes;

        public class ProviderViewHolder extends RecyclerView.ViewHolder {
            public CircleImageView icon;
            public TextViewRoboto title;

            public ProviderViewHolder(View v) {
                super(v);
                // Views are found by id directly rather than through ButterKnife, and both casts
                // require the cell layout to use these widget types.
                icon = (CircleImageView) v.findViewById(R.id.cloud_setup_icon);
                title = (TextViewRoboto) v.findViewById(R.id.cloud_setup_title);
            }
        }

        public ProviderTypeAdapter(Context context, ProviderType[] providerTypes) {
            this.context = context;
            this.providerTypes = providerTypes;
        }

        @Override
        public ProviderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cloud_setup, parent, false);
            return new ProviderViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ProviderViewHolder holder, final int position) {
            final ProviderType providerType = providerTypes[position];
            holder.title.setText(providerType.getTitle());
            holder.icon.setImageDrawable(context.getResources().getDrawable(providerType.getProviderIcon()));

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This fragment is passed as the requester along with code 10001, and the tap
                    // ends here without selecting anything.
                    if (!PermissionHelper.hasPermission(PermissionHelper.PERMISSION.WRITE_STORAGE)) {
                        PermissionHelper.requestPermissions(PermissionHelper.SOURCE.CLOUD_BACKUP,
                                ProviderSetupFragment.this,
                                10001,
                                new PermissionHelper.PERMISSION[]{PermissionHelper.PERMISSION.WRITE_STORAGE});
                        return;
                    }

                    // With permission in place, the type goes to the host first and then step 1 is
                    // tracked with it.
                    listener.onProviderSelected(providerType);

                    CloudBackupAnalytics.getInstance().trackSetupStep(1, providerType);
                }
            });
        }

        @Override
        public int getItemCount() {
            // A null type array shows an empty grid instead of failing.
            return providerTypes != null ? providerTypes.length : 0;
        }
    }
}
