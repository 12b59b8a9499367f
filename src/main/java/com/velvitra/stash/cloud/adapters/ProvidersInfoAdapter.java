/*
 * Lists every cloud provider the CloudManager holds, showing its account email, icon, storage
 * quota bar and text, and file count from the cached CloudProviderInfo. On a holder's first bind
 * the adapter asks the provider for live storage numbers. If they differ from the cache, it writes
 * them into the info, saves them through the manager and asks for that row to be rebound, and the
 * rebind then shows the new values. A per-holder flag stops the request from being sent again on
 * later binds.
 */
package com.velvitra.stash.cloud.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.velvitra.stash.R;
import com.velvitra.stash.cloud.utils.ProviderType;
import com.velvitra.stash.fileprovider.CloudFileProvider;

import java.util.List;

import unnamed.CloudManager;
import unnamed.CloudProviderInfo;

public class ProvidersInfoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private final Context context;

    public static class ProviderInfoItem extends RecyclerView.ViewHolder {
        @BindView(R.id.cloud_setup_icon)
        public ImageView mProviderIcon;
        @BindView(R.id.backup_account_email)
        public TextView mUserEmail;
        @BindView(R.id.backup_account_progress)
        public ProgressBar mStorageInfoProgress;
        @BindView(R.id.backup_account_quota)
        public TextView mStorageInfoText;
        @BindView(R.id.backup_account_file_number)
        public TextView mStorageCountFilesText;

        /**
         * True once the storage request for this holder has answered, with either data or an
         * error.
         */
        boolean updated;

        ProviderInfoItem(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            updated = false;
        }

        public boolean isUpdated() {
            return updated;
        }

        public void setUpdated(boolean updated) {
            this.updated = updated;
        }
    }

    private final CloudManager manager;
    private final List<CloudFileProvider> providers;

    public ProvidersInfoAdapter(CloudManager manager, Context context) {
        this.providers = manager.getProviders();
        this.context = context;
        this.manager = manager;
    }

    /**
     * Returns value as a rounded percentage of max, e.g. 250 of 1000 gives 25 and 1 of 3 gives 33.
     * A zero on either side gives 0, so an unknown limit never reaches the division.
     */
    private int calculatePercent(double value, double max) {
        if (value == 0 || max == 0) {
            return 0;
        }

        return (int) Math.round((value * 100.0) / max);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_providers_info, parent, false);
        return new ProviderInfoItem(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ProviderInfoItem item = (ProviderInfoItem) holder;
        final CloudFileProvider provider = providers.get(position);
        final CloudProviderInfo info = provider.getProviderInfo();
        // The provider id picks the ProviderType whose icon is shown.
        ProviderType type = ProviderType.fromId(info.getProviderId());

        item.mUserEmail.setText(info.getEmail());

        item.mProviderIcon.setImageDrawable(ContextCompat.getDrawable(context, type.getProviderIcon()));
        item.mStorageInfoProgress.setProgress(calculatePercent(info.getUsageStorage(), info.getLimitStorage()));
        item.mStorageInfoText.setText(context.getString(R.string.cloud_storage_quota,
                                                        Formatter.formatShortFileSize(context, info.getUsageStorage()),
                                                        Formatter.formatShortFileSize(context, info.getLimitStorage())));
        item.mStorageCountFilesText.setText(context.getString(R.string.cloud_storage_files, String.valueOf(provider.getFilesCount())));

        if (!item.isUpdated()) {
            provider.getStorageInfo(new CloudFileProvider.StorageInfoCallback() {
                @Override
                public void onInfo(long limit, long used) {
                    // Only a real change is saved and redrawn, e.g. a cached 5 GB used against a
                    // reported 6 GB triggers both, while equal values trigger neither.
                    if (info.getUsageStorage() != used || info.getLimitStorage() != limit) {
                        info.setLimitStorage(limit);
                        info.setUsageStorage(used);

                        manager.updateProvider(info);
                        // The holder's current adapter position is used because the row may have
                        // moved between the request and the answer.
                        notifyItemChanged(item.getAdapterPosition());
                    }
                    item.setUpdated(true);
                }

                @Override
                public void onError(Exception exception) {
                    // Marking the holder done on failure too keeps later binds from retrying, and
                    // the cached values stay on screen.
                    item.setUpdated(true);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return providers.size();
    }
}
