/*
 * Adapts a bitmap callback lambda to ImageRequest's finish listener and passes the possibly null
 * bitmap straight through on the calling thread.
 */
package com.velvitra.stash.gallery.gallerycarousel

import android.graphics.Bitmap
import unnamed.ImageRequest

internal class BitmapListener(private val listener: (item: Bitmap?) -> Unit) : ImageRequest.OnFinishListener {

    override fun onFinish(bitmap: Bitmap?) {
        listener(bitmap)
    }
}
