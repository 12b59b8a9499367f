/*
 * Holder for a row with no bound content; it only passes its view to the base holder.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

import android.view.View;

public final class EmptyViewHolder extends GalleryViewHolder {
    public EmptyViewHolder(View itemView) {
        super(itemView);
        Intrinsics.checkParameterIsNotNull(itemView, "itemView");
    }
}
