/*
 * A video page built on ThumbnailRequest: a thumbnail, a play button and a progress indicator. The
 * view holder is stored in the view's tag, and showData and showBitmap read it back from there.
 * Tapping play shows the progress indicator and calls load(). When the data arrives, the indicator
 * is hidden, and if the data is a Uri the video opens in PlayerActivity. The thumbnail is cached
 * in a field, so a view created again shows it at once.
 */
package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.velvitra.stash.gallery.PlayerActivity
import com.velvitra.stash.widgets.SafeImageView

class VideoViewerItem : ThumbnailRequest() {
    private var bitmap: Bitmap? = null

    override fun createItemView(container: ViewGroup): View {
        val view = LayoutInflater.from(container.context).inflate(R.layout.v_video_viewer_item_layout, container, false)
        val holder = VideoViewHolder(view)
        // showData and showBitmap cast this tag back to VideoViewHolder, so the tag must not be
        // overwritten.
        view.tag = holder

        holder.playView.setOnClickListener {
            showProgress(holder)
            load()
        }

        // This shows a bitmap cached by an earlier view of this item; on the first creation the
        // field is null and nothing is drawn.
        showHolderBitmap(holder)
        return view
    }

    private fun showHolderBitmap(holder: VideoViewHolder){
        // A null bitmap leaves the current image in place instead of clearing it.
        bitmap?.let {
            holder.thumbnailView.setImageBitmap(it)
        }
    }

    private fun showProgress(holder: VideoViewHolder){
        holder.progressView.visibility = View.VISIBLE
    }

    private fun hideProgress(holder: VideoViewHolder){
        holder.progressView.visibility = View.GONE
    }

    override fun showData(view: View, data: Any?) {
        val holder = view.tag as VideoViewHolder
        hideProgress(holder)
        // Data that is not a Uri only hides the progress indicator, and no playback starts.
        if (data is Uri) {
            playVideo(data, view.context)
        }
    }

    override fun showBitmap(view: View, data: Bitmap?) {
        // A null result is stored too, which clears the cache, but the image already on screen
        // stays.
        this.bitmap = data
        val holder = view.tag as VideoViewHolder
        showHolderBitmap(holder)
    }

    fun playVideo(uri: Uri, context: Context) {
        PlayerActivity.launch(context, uri)
    }

    inner class VideoViewHolder(view: View) {
        val thumbnailView: SafeImageView = view.findViewById(R.id.imageThumbnail)
        val playView: SafeImageView = view.findViewById(R.id.imagePlay)
        val progressView: View = view.findViewById(R.id.progressLoading)
    }
}
