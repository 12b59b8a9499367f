package com.velvitra.stash.gallery.fragments.newGallery.adapter;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velvitra.stash.R;

import unnamed.DateHeaderViewHolder;
import unnamed.StashItemViewHolder;

/**
 * The gallery's list: file cells, month headers and the closing empty row, laid out on a grid
 * whose span sizes and content come from the presenter.
 */
public class FilesViewerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public enum ViewHolderType {
        FILE_ITEM,
        DATE,
        EMPTY_DATA
    }

    /** The data side: what each position holds and how it is bound. */
    public interface Presenter {
        void bindViewHolder(RecyclerView.ViewHolder holder, int position);

        int getItemCount();

        int getSpanSize(int position);

        long getItemId(int position);

        ViewHolderType getItemViewType(int position);
    }

    public interface ItemClickListener {
        void onItemClicked(int position);

        void onItemLongClicked(int position);
    }

    public interface ItemSelectionListener {
        /** The selection action of the month header at position. */
        void onSelectionClick(int position);
    }

    /** What the cells report: taps, long presses and header selection taps. */
    public interface ItemListener extends ItemClickListener, ItemSelectionListener {
    }

    private final Presenter presenter;
    private final ItemListener itemListener;

    public FilesViewerAdapter(Presenter presenter, GridLayoutManager layoutManager, ItemListener itemListener) {
        this.presenter = presenter;
        this.itemListener = itemListener;
        // With stable ids, presenter.getItemId must give each item a unique id that never changes,
        // or recycled cells and animations mix up items.
        setHasStableIds(true);
        // The presenter sets the column width of each position and must keep it within the layout
        // manager's span count.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return FilesViewerAdapter.this.presenter.getSpanSize(position);
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        // The ordinal is the view type and onCreateViewHolder maps it back through values(), so
        // both sides follow any reordering of the enum.
        return presenter.getItemViewType(position).ordinal();
    }

    @Override
    public long getItemId(int position) {
        return presenter.getItemId(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (ViewHolderType.values()[viewType]) {
            case DATE:
                return new DateHeaderViewHolder(itemListener, inflater.inflate(R.layout.adapter_date_header, parent, false));
            case EMPTY_DATA:
                return new FooterViewHolder(inflater.inflate(R.layout.adapter_empty_footer, parent, false));
            case FILE_ITEM:
            // An unknown type falls back to a file cell.
            default:
                return new StashItemViewHolder(itemListener, inflater.inflate(R.layout.adapter_stash_item, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // All binding, including the cast to each holder type, is left to the presenter.
        presenter.bindViewHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        return presenter.getItemCount();
    }

    /**
     * It has no fields of its own; the presenter gets it in bindViewHolder like any other holder.
     */
    static final class FooterViewHolder extends RecyclerView.ViewHolder {
        FooterViewHolder(View itemView) {
            super(itemView);
        }
    }
}
