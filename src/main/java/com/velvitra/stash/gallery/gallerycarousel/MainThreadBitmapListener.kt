/*
 * Adapts a preview callback to ImageRequest's finish listener, posting the bitmap to the main
 * thread before passing it on.
 */
package com.velvitra.stash.gallery.gallerycarousel

import android.graphics.Bitmap
import com.velvitra.stash.util.ThreadHelper
import unnamed.ImageRequest

internal class MainThreadBitmapListener(private val listener: (item: Any) -> Unit) : ImageRequest.OnFinishListener {
    override fun onFinish(bitmap: Bitmap) {
        ThreadHelper.runInMain(Runnable { listener(bitmap)})
    }
}
