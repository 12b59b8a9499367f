/*
 * Common RecyclerView holder base that the gallery row holders in this package extend.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class GalleryViewHolder extends RecyclerView.ViewHolder {
    public GalleryViewHolder(View itemView) {
        super(itemView);
        Intrinsics.checkParameterIsNotNull(itemView, "itemView");
    }
}
