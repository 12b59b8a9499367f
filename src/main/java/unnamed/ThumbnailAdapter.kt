/*
 * Holds the state of one thumbnail item, even though it is named like an adapter: its bitmap, its
 * selection flag and a weak link to the view holder it was last bound to. bindViewHolder tags the
 * holder with this item and asks the loader for a bitmap while none is cached. The loader's
 * default callback hands the result to bindBitmap. bindBitmap caches it and draws it only if the
 * holder still belongs to this item, so a recycled holder is not drawn with the wrong image.
 */
package unnamed

import android.graphics.Bitmap
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import java.lang.ref.WeakReference

class ThumbnailAdapter(private val loader: ThumbnailAdapterLoader) {
    private var bitmap: Bitmap? = null
    private var selected: Boolean = false
    /**
     * The reference is weak, so an item that is no longer on screen does not keep its recycled
     * holder alive.
     */
    private var holderRef: WeakReference<ThumbnailViewHolder>? = null
    private var listener: ThumbAdapter.OnItemClickListener? = null

    interface ThumbnailAdapterLoader {
        fun loadThumbnail(thumbnailAdapter: ThumbnailAdapter, position: Int,
                          callback: (Bitmap?) -> Unit = {
                              thumbnailAdapter.bindBitmap(it)
                          })
    }

    fun createViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.adapter_thumbnail_layout, parent, false)
        return ThumbnailViewHolder(view)
    }

    fun bindViewHolder(h: RecyclerView.ViewHolder, position: Int) {
        val holder = h as ThumbnailViewHolder
        holderRef = WeakReference(holder)
        holder.boundItem = this

        // A load is requested on every bind until a bitmap arrives, so binding twice before the
        // result comes back starts two loads.
        if (bitmap == null)
            loader.loadThumbnail(this, position)

        holder.imageView.setOnClickListener { listener?.onItemClick(this, position) }
        // When no bitmap is cached this passes null, which clears any image left over from the
        // holder's previous item.
        holder.imageView.setImageBitmap(bitmap)
        holder.selectorView.visibility = if (selected) View.VISIBLE else View.GONE
    }

    private fun bindBitmap(bitmap: Bitmap?) {
        // A null result is ignored, so the item keeps whatever image it had before and will ask
        // again on its next bind.
        if (bitmap != null) {
            this.bitmap = bitmap

            // boundItem is reset on every bind. A mismatch means the holder was rebound to another
            // item, and the bitmap is only cached.
            val holder = holderRef?.get()?.takeIf { it.boundItem === this }

            holder?.imageView?.setImageBitmap(bitmap)
        }
    }

    /**
     * Only the flag changes here; the selector's visibility updates on the next bindViewHolder.
     */
    fun setSelected(selected: Boolean) {
        this.selected = selected
    }

    fun setListener(listener: ThumbAdapter.OnItemClickListener?) {
        this.listener = listener
    }

    inner class ThumbnailViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val imageView: ImageView = itemView.findViewById(R.id.imgDisplay)
        val selectorView: ImageView = itemView.findViewById(R.id.img_selector)
        var boundItem: ThumbnailAdapter? = null
    }
}
