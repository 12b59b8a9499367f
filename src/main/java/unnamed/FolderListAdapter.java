/*
 * RecyclerView adapter that keeps no data of its own. The count and each row's content come from a
 * FolderPresenter, and every row is a FolderViewHolder whose taps go back to that presenter.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class FolderListAdapter extends RecyclerView.Adapter {
    private final FolderContract2.FolderPresenterHolder.FolderPresenter presenter;

    public FolderListAdapter(FolderContract2.FolderPresenterHolder.FolderPresenter presenter) {
        Intrinsics.checkParameterIsNotNull(presenter, "presenter");
        this.presenter = presenter;
    }

    // Accessor used by the click listener created in createFolderHolder.
    public static final FolderContract2.FolderPresenterHolder.FolderPresenter getPresenter(FolderListAdapter adapter) {
        return adapter.presenter;
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates FolderViewHolder instances.
        this.bindFolder((FolderViewHolder)holder, position);
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return (RecyclerView.ViewHolder)this.createFolderHolder(parent, viewType);
    }

    public int getItemCount() {
        return this.presenter.getItemCount();
    }

    public FolderViewHolder createFolderHolder(final ViewGroup parent, int viewType) {
        Intrinsics.checkParameterIsNotNull(parent, "parent");
        // Inflated unattached, because RecyclerView adds row views itself.
        final View view = LayoutInflater.from(parent.getContext()).inflate(2131492984, parent, false);
        Intrinsics.checkExpressionValueIsNotNull(view, "LayoutInflater.from(pare\u2026pter_item, parent, false)");
        // One listener per row. Positions reach it as getAdapterPosition() at tap time, which
        // RecyclerView reports as -1 (NO_POSITION) while the row is not bound.
        final FolderContract2.FolderItemView.ItemClickListener clickListener = (FolderContract2.FolderItemView.ItemClickListener) new FolderContract2.FolderItemView.ItemClickListener() {
            public void onItemClick(final int position) {
                FolderListAdapter.getPresenter(FolderListAdapter.this).onFolderClick(position);
            }

            public void onDetailsClick(final int position) {
                // The details button is routed to onFolderLongClick, which in FolderPresenterImpl
                // asks the view to edit the folder.
                FolderListAdapter.getPresenter(FolderListAdapter.this).onFolderLongClick(position);
            }
        };
        return new FolderViewHolder(view, clickListener);
    }

    public void bindFolder(FolderViewHolder holder, int position) {
        Intrinsics.checkParameterIsNotNull(holder, "holder");
        // The holder fills itself, as a FolderItemView, from the presenter's data.
        this.presenter.bindView((FolderContract2.FolderItemView)holder, position);
    }
}
