/*
 * Binds a date section row of the gallery list: a title showing the section key, and a selection
 * text whose visibility follows the item's highlighted flag and whose wording follows its expanded
 * state. Taps on the selection text go to the item listener with the holder's current adapter
 * position, so the listener must map that position back to the rows it owns.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.velvitra.stash.gallery.core.LayoutGallery;
import com.velvitra.stash.gallery.fragments.newGallery.adapter.FilesViewerAdapter;

public final class DateHeaderViewHolder extends GalleryViewHolder {
    private final TextView selectionView;
    private final TextView titleView;

    public DateHeaderViewHolder(FilesViewerAdapter.ItemListener itemListener, View itemView) {
        super(itemView);
        Intrinsics.checkParameterIsNotNull(itemListener, "itemListener");
        Intrinsics.checkParameterIsNotNull(itemView, "itemView");
        View findViewById = itemView.findViewById(R.id.textSelection);
        Intrinsics.checkExpressionValueIsNotNull(findViewById, "itemView.findViewById(R.id.textSelection)");
        this.selectionView = (TextView) findViewById;
        View findViewById2 = itemView.findViewById(R.id.textTitle);
        Intrinsics.checkExpressionValueIsNotNull(findViewById2, "itemView.findViewById(R.id.textTitle)");
        this.titleView = (TextView) findViewById2;
        // getAdapterPosition is read at click time, not at bind time, so the index stays right
        // after rows shift; it can be RecyclerView.NO_POSITION while the row is being removed.
        this.selectionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                itemListener.onSelectionClick(getAdapterPosition());
            }
        });
    }

    public void bind(StashListItem adapterItem, LayoutGallery layout) {
        try {
            Intrinsics.checkParameterIsNotNull(adapterItem, "adapterItem");
            Intrinsics.checkParameterIsNotNull(layout, "layout");
            // Only section items can be drawn here; any other type ends in an exception, which the
            // catch below rethrows unchecked.
            if (!(adapterItem instanceof StashSection)) {
                throw (Throwable) new Exception("bindData adapter item should be DateItem");
            }
            setSelectionVisible(adapterItem.highlighted);
            TextView textSelection = this.selectionView;
            View itemView = this.itemView;
            Intrinsics.checkExpressionValueIsNotNull(itemView, "itemView");
            Context context = itemView.getContext();
            // Picks one of two string resources by the section's expanded state, which selectItem
            // and deselectItem set on the section.
            textSelection.setText(context.getString(((StashSection) adapterItem).isExpanded() ? 2131755704 : 2131755703));
            TextView textView = this.titleView;
            textView.setText(((StashSection) adapterItem).getSectionKey());
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    private final void setSelectionVisible(boolean visibility) {
        TextView textView = this.selectionView;
        // GONE rather than INVISIBLE, so the hidden text takes no space in the row.
        textView.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    // Rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
