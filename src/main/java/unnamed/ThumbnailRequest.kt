/*
 * Base class for a page item whose view is built by a subclass and filled in asynchronously by a
 * ThumbnailRequestLoader. Callers chain setLoader and createRequest, then call createView.
 * createView keeps a weak link to the view and posts a thumbnail load. The loader's default
 * callbacks go to bindBitmap and bindData, which pass results to the subclass's showBitmap and
 * showData only while the view is still alive. Subclasses call load() to fetch the full data.
 * position stays -1 until createView or setPosition is called.
 */
package unnamed

import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import java.lang.ref.WeakReference

abstract class ThumbnailRequest {
    private var viewRef: WeakReference<View>? = null
    private var position: Int = -1
    private var loader: ThumbnailRequestLoader? = null
    var tag: Any? = null
        private set

    fun setLoader(loader: ThumbnailRequestLoader): ThumbnailRequest {
        this.loader = loader

        return this
    }

    fun createRequest(any: Any?): ThumbnailRequest {
        this.tag = any

        return this
    }

    fun createView(container: ViewGroup, position: Int): View {
        val view = createItemView(container)
        this.viewRef = WeakReference(view)
        this.position = position
        // Posting delays the load until the current message finishes, so the view is returned to
        // its container before any result can arrive.
        view.post {
            loadThumbnail()
        }
        return view
    }

    /**
     * This only changes the position sent with later loader calls; it does not reload anything.
     */
    fun setPosition(position: Int){
        this.position = position
    }

    fun getPosition(): Int = this.position

    fun recycle() {

    }

    // Load item thumbnail through the loader
    private fun loadThumbnail() {
        loader?.loadThumbnail(this, position)
    }

    private fun bindData(data: Any) {
        val view = viewRef?.get()

        // If the view has been collected, the data is dropped without notice.
        if (view != null) {
            showData(view, data)
        }
    }

    private fun bindBitmap(data: Bitmap?) {
        val view = viewRef?.get()

        if (view != null) {
            showBitmap(view, data)
        }
    }

    protected abstract fun createItemView(container: ViewGroup): View
    protected abstract fun showData(view: View, data: Any?)
    protected abstract fun showBitmap(view: View, data: Bitmap?)

    /**
     * This is called by subclasses on user action; without a loader, nothing happens.
     */
    protected fun load(){
        loader?.load(this, position)
    }

    interface ThumbnailRequestLoader {
        fun loadThumbnail(request: ThumbnailRequest, position: Int, callback: (Bitmap?) -> Unit = {
            request.bindBitmap(it)
        })

        /**
         * The callback takes a non-null Any, while showData accepts Any?, so subclasses must still
         * check the data's type.
         */
        fun load(request: ThumbnailRequest, position: Int, callback: (Any) -> Unit = {
            request.bindData(it)
        })
    }
}
