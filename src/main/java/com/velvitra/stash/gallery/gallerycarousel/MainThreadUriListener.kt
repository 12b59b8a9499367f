/*
 * Adapts a preview callback to GalleryContentOpener's URI listener, posting each ready Uri to the
 * main thread before passing it on.
 */
package com.velvitra.stash.gallery.gallerycarousel

import android.net.Uri
import com.velvitra.stash.util.ThreadHelper
import unnamed.GalleryContentOpener

internal class MainThreadUriListener(private val listener: (item: Any) -> Unit) : GalleryContentOpener.UriListener {
    override fun onUriReady(uri: Uri) {
        ThreadHelper.runInMain(Runnable { listener(uri) })
    }
}
