/*
 * Row view for the folder list. It acts both as the FolderItemView the presenter binds and as the
 * ThumbnailView a loader fills. Row taps and the details button report the holder's adapter
 * position at tap time to an ItemClickListener. Thumbnail results toggle between the folder
 * preview and an empty placeholder. Every view is found with findViewById on each call; nothing is
 * cached.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.velvitra.stash.widgets.SafeImageView;

import unnamed.FolderContract2.FolderItemView;
import unnamed.FolderContract2.FolderItemView.ItemClickListener;
import unnamed.FolderContract2.FolderItemView.ThumbnailView;
import unnamed.FolderContract2.ThumbnailLoader;

public final class FolderViewHolder extends RecyclerView.ViewHolder implements FolderItemView, ThumbnailView {
    public FolderViewHolder(final View view, final ItemClickListener clickListener) {
        super(view);
        Intrinsics.checkParameterIsNotNull(view, "view");
        Intrinsics.checkParameterIsNotNull(clickListener, "clickListener");
        this.itemView.setOnClickListener((View.OnClickListener) new View.OnClickListener() {
            public final void onClick(final View it) {
                // The position is read at tap time, not bind time, so it stays correct after items
                // move; it is -1 (NO_POSITION) while the holder is unbound.
                clickListener.onItemClick(FolderViewHolder.this.getAdapterPosition());
            }
        });
        ((SafeImageView) this.itemView.findViewById(ViewIds.id.folderDetailsButton)).setOnClickListener((View.OnClickListener) new View.OnClickListener() {
            public final void onClick(final View it) {
                clickListener.onDetailsClick(FolderViewHolder.this.getAdapterPosition());
            }
        });
    }

    public void showName(String name) {
        Intrinsics.checkParameterIsNotNull(name, "text");
        AppCompatTextView folderName = (AppCompatTextView)this.itemView.findViewById(ViewIds.id.folderName);
        Intrinsics.checkExpressionValueIsNotNull(folderName, "itemView.folderName");
        folderName.setText((CharSequence)name);
    }

    public void showItemCount(int count) {
        AppCompatTextView folderItems = (AppCompatTextView)this.itemView.findViewById(ViewIds.id.folderItems);
        Intrinsics.checkExpressionValueIsNotNull(folderItems, "itemView.folderItems");
        View itemView = this.itemView;
        Intrinsics.checkExpressionValueIsNotNull(itemView, "itemView");
        Context context = itemView.getContext();
        Intrinsics.checkExpressionValueIsNotNull(context, "itemView.context");
        // The count is the single format argument of a fixed string resource, resolved through the
        // row's own context.
        folderItems.setText((CharSequence)context.getResources().getString(2131755476, Integer.valueOf(count)));
    }

    public void loadThumbnail(FolderSummary folder, ThumbnailLoader loader) {
        Intrinsics.checkParameterIsNotNull(folder, "folder");
        Intrinsics.checkParameterIsNotNull(loader, "loader");
        // The loader answers by calling showThumbnail or showPlaceholder on this holder.
        loader.loadInto(folder, (ThumbnailView)this);
    }

    public void showThumbnail(Bitmap bitmap) {
        // A null bitmap throws, so a loader without an image must call showPlaceholder instead.
        Intrinsics.checkParameterIsNotNull(bitmap, "bitmap");
        this.showPreview(bitmap);
    }

    public void showPlaceholder() {
        this.showEmptyPreview();
    }

    private final void showPreview(Bitmap bitmap) {
        SafeImageView emptyPreview = (SafeImageView)this.itemView.findViewById(ViewIds.id.emptyPreview);
        Intrinsics.checkExpressionValueIsNotNull(emptyPreview, "itemView.emptyPreview");
        // Exactly one of the two previews is shown at a time.
        emptyPreview.setVisibility(View.GONE);
        SafeImageView folderPreview = (SafeImageView)this.itemView.findViewById(ViewIds.id.folderPreview);
        Intrinsics.checkExpressionValueIsNotNull(folderPreview, "itemView.folderPreview");
        // Made visible again because a recycled row may have been left showing the placeholder.
        folderPreview.setVisibility(View.VISIBLE);
        ((SafeImageView)this.itemView.findViewById(ViewIds.id.folderPreview)).setImageBitmap(bitmap);
    }

    private final void showEmptyPreview() {
        SafeImageView emptyPreview = (SafeImageView)this.itemView.findViewById(ViewIds.id.emptyPreview);
        Intrinsics.checkExpressionValueIsNotNull(emptyPreview, "itemView.emptyPreview");
        emptyPreview.setVisibility(View.VISIBLE);
        SafeImageView folderPreview = (SafeImageView)this.itemView.findViewById(ViewIds.id.folderPreview);
        Intrinsics.checkExpressionValueIsNotNull(folderPreview, "itemView.folderPreview");
        // Hidden so that a bitmap from an earlier binding of this recycled row is not shown.
        folderPreview.setVisibility(View.GONE);
    }
}
