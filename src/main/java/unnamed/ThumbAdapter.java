/*
 * Feeds a RecyclerView from a list of thumbnail items that create and bind their own holders. The
 * adapter passes its click listener to each item as it is added, and can mark a single item
 * selected.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

import kotlin.collections.CollectionsKt;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public final class ThumbAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final ArrayList<ThumbnailAdapter> items = new ArrayList();
    /**
     * Handed to items only in addItem, so set it before adding items; items added earlier keep the
     * previous value.
     */
    private OnItemClickListener listener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkParameterIsNotNull(parent, "parent");
        // Every view type comes from the first item, so the list must not be empty; first throws
        // on an empty list.
        return ((ThumbnailAdapter)CollectionsKt.first((List)items)).createViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Intrinsics.checkParameterIsNotNull(holder, "holder");
        items.get(position).bindViewHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public final void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        Intrinsics.checkParameterIsNotNull(onItemClickListener, "onItemClickListener");
        listener = onItemClickListener;
    }

    public final void addItem(ThumbnailAdapter thumbItem) {
        Intrinsics.checkParameterIsNotNull(thumbItem, "thumbItem");
        items.add(thumbItem);
        thumbItem.setListener(listener);
    }

    /**
     * Selects the item at position and deselects all others; a position outside the list deselects
     * every item.
     */
    public final void setSelected(int position) {
        int index = 0;

        for (int size = items.size(); index < size; ++index) {
            items.get(index).setSelected(index == position);
        }
    }

    /**
     * Out-of-range positions are ignored.
     */
    public final void removeItem(int position) {
        if (position >= 0 && position < items.size()) {
            items.remove(position);
        }
    }

    public interface OnItemClickListener {

        void onItemClick(ThumbnailAdapter item, int position);
    }
}
