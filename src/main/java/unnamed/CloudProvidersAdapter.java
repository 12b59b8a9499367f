package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvitra.stash.cloud.setup.CloudSetupRepository;

import java.util.List;

/**
 * The cloud setup list: provider rows (icon and title) and text headers, in the repository's
 * order. A tap on a provider row goes to the click listener.
 */
public final class CloudProvidersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface ItemClickListener {
        void onItemClicked(CloudSetupRepository.ProviderSetupItem item);
    }

    private final List<? extends CloudSetupRepository.SetupItem> items;
    private final ItemClickListener listener;

    public CloudProvidersAdapter(List<? extends CloudSetupRepository.SetupItem> items, ItemClickListener listener) {
        this.items = items;
        this.listener = listener;
    }

    static final class ProviderHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView title;

        ProviderHolder(View itemView) {
            super(itemView);
            // Header and provider layouts share the cloud_setup_title id.
            icon = itemView.findViewById(R.id.cloud_setup_icon);
            title = itemView.findViewById(R.id.cloud_setup_title);
        }
    }

    static final class HeaderHolder extends RecyclerView.ViewHolder {
        final TextView title;

        HeaderHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.cloud_setup_title);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the item type's ordinal; onCreateViewHolder compares it against TEXT's
        // ordinal.
        return items.get(position).getType().ordinal();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Only TEXT items get a header row; every other type gets the provider layout.
        if (viewType == CloudSetupRepository.ProviderSetupItemType.TEXT.ordinal()) {
            return new HeaderHolder(inflater.inflate(R.layout.item_cloud_provider_header, parent, false));
        }
        return new ProviderHolder(inflater.inflate(R.layout.item_cloud_provider, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CloudSetupRepository.SetupItem item = items.get(position);
        // A header row's item is cast to ProviderSetupHeader, and any other row's to
        // ProviderSetupItem, so each type must match its class.
        if (holder instanceof HeaderHolder) {
            ((HeaderHolder) holder).title.setText(((CloudSetupRepository.ProviderSetupHeader) item).getTitle());
            return;
        }

        final CloudSetupRepository.ProviderSetupItem providerItem = (CloudSetupRepository.ProviderSetupItem) item;
        ProviderHolder providerHolder = (ProviderHolder) holder;
        // An alternative icon, when set, replaces the provider's own icon.
        Integer icon = providerItem.getAlternativeIconId();
        providerHolder.icon.setImageResource(icon != null ? icon : providerItem.getProvider().getProviderIcon());
        providerHolder.title.setText(providerItem.getProvider().getTitle());
        // The listener is set again on every bind, so a recycled row reports the item bound last.
        providerHolder.itemView.setOnClickListener(v -> listener.onItemClicked(providerItem));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
