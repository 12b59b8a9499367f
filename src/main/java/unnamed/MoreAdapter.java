/*
 * Feeds the presenter's feature list to a RecyclerView. The item count comes from getFeatureCount,
 * each row inflates one layout and is filled by the presenter's bindFeature, and row clicks go
 * back to the presenter by position. The adapter stores no item data of its own.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.jetbrains.annotations.NotNull;

public final class MoreAdapter extends RecyclerView.Adapter {
    private final PrivacyContract.FeatureListContract.FeatureListPresenter presenter;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates MoreFeatureViewHolder instances.
        this.bindItemViewHolder((MoreFeatureViewHolder)holder, position);
    }

    @NotNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
        return (RecyclerView.ViewHolder)this.createItemViewHolder(parent, viewType);
    }

    @Override
    public int getItemCount() {
        return this.presenter.getFeatureCount();
    }

    @NotNull
    public MoreFeatureViewHolder createItemViewHolder(@NotNull ViewGroup
                                                              parent, int viewType) {
        // viewType is ignored, so every row uses the same layout resource.
        View root = LayoutInflater.from(parent.getContext()).inflate(2131493102, parent, false);
        // The listener looks up the presenter through the static accessor when a click happens and
        // passes on the position that the view holder reports.
        PrivacyContract.FeatureItemContract.FeatureItemView.FeatureClickListener listener = (PrivacyContract.FeatureItemContract.FeatureItemView.FeatureClickListener)(new PrivacyContract.FeatureItemContract.FeatureItemView.FeatureClickListener() {
            @Override
            public void onFeatureClicked(int position) {
                MoreAdapter.getPresenter(MoreAdapter.this).onFeatureClicked(position);
            }
        });
        return new MoreFeatureViewHolder(root, listener);
    }

    public void bindItemViewHolder(@NotNull MoreFeatureViewHolder
                                           holder, int position) {
        // The holder is passed as a FeatureItemView, so MoreFeatureViewHolder must implement that
        // interface for this cast to succeed.
        this.presenter.bindFeature((PrivacyContract.FeatureItemContract.FeatureItemView)holder, position);
    }


    public MoreAdapter(@NotNull PrivacyContract.FeatureListContract.FeatureListPresenter presenter) {
        super();
        this.presenter = presenter;
    }

    /**
     * Static accessor the anonymous click listener uses to read the private presenter.
     */
    public static final /* synthetic */ PrivacyContract.FeatureListContract.FeatureListPresenter getPresenter(MoreAdapter $this) {
        return $this.presenter;
    }
}
