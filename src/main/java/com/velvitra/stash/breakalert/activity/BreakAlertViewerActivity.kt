/*
 * Full-screen viewer for image files whose absolute paths arrive as a string array in the intent,
 * opened at a given page. Each path becomes a page request whose tag is the path itself, and every
 * load callback reads the tag back as a String. Thumbnails are decoded with sampling to 40dp,
 * while previews are decoded at full size, and both are orientation-corrected. loadItem keeps
 * track of the current page's path so the delete action can remove that file and its page.
 */
package com.velvitra.stash.breakalert.activity

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.Menu
import android.view.MenuItem
import com.velvitra.stash.R
import com.velvitra.stash.gallery.viewer.ViewerActivity
import unnamed.DimenUtils
import unnamed.ImagePageItem
import unnamed.IntruderCamera
import unnamed.PhotoAttachment
import unnamed.ThumbnailRequest
import unnamed.FileHelper.correctOrientation
import unnamed.MenuExtensionsKt.tintMenuIcons
import java.io.File
import java.io.IOException

class BreakAlertViewerActivity : ViewerActivity() {
    private var currentFilePath : String? = null
    private lateinit var context : Context

    /**
     * Expects reference.tag to be a file path String, as set up in onCreate.
     */
    override fun loadBitmap(reference: ThumbnailRequest, position: Int, listener: (Bitmap?) -> Unit) {
        val path = reference.tag as String
        val file = File(path)

        // The same 40dp value is used for width and height, so the sampling target is square,
        // converted to pixels for this screen's density.
        val targetWidth = DimenUtils.dpConverter.toPixels(context, 40f)
        val targetHeight = DimenUtils.dpConverter.toPixels(context, 40f)

        var bitmap: Bitmap = IntruderCamera.storage.decodeSampled(file, targetWidth, targetHeight)
        // If the orientation fix throws IOException, the unrotated sampled bitmap is still passed
        // to the listener.
        try {
            bitmap = correctOrientation(bitmap, file.absolutePath)
        } catch (e: IOException) {
            e.printStackTrace()
        }

        listener(bitmap)
    }

    override fun loadPreview(reference: ThumbnailRequest, position: Int, listener: (Any) -> Unit) {
        val path = reference.tag as String

        // Decodes the whole file with no sampling, unlike loadBitmap, so the preview keeps full
        // resolution.
        var bitmap = BitmapFactory.decodeFile(path)
        try {
            bitmap = correctOrientation(bitmap, reference.tag as String)
        } catch (e: IOException) {
            e.printStackTrace()
        }
        listener(bitmap)
    }

    override fun loadItem(item: ThumbnailRequest) {
        // Keeps the path of the page being shown, which is the file the delete action removes.
        currentFilePath = item.tag as String
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        context = baseContext

        supportActionBar?.let {
            it.title = ""
        }

        // These extra keys must match the ones written in createIntent, and the position falls
        // back to 0 when none is given.
        val position = intent.getIntExtra("position", 0)
        val files = intent.getStringArrayExtra("key_files_to_load")
        // Pages are added in array order, so the position index points into the same order as the
        // items list.
        files.forEach { file ->
                    addItem(ImagePageItem().createRequest(file))
        }
        selectPosition(position)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.menu_delete_image -> {
                // Uses the path recorded by loadItem for the current page, deletes that file from
                // disk, and then drops the page at currentPosition.
                val file = File(currentFilePath)
                file.delete()
                removeItem(currentPosition)
                true
            }
            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.browser_image, menu)
        // Tints the inflated menu icons with the intruder button text color.
        tintMenuIcons(menu, ContextCompat.getColor(baseContext, R.color.intruder_button_text))
        return super.onCreateOptionsMenu(menu)
    }

    companion object {
        fun start(context: Context, items: List<PhotoAttachment>, position: Int) {
            context.startActivity(createIntent(context, items, position))
        }

        fun createIntent(context: Context, items: List<PhotoAttachment>, position: Int): Intent {
            // A PhotoAttachment with no file adds a null path, which fails the String cast when
            // its page loads.
            val paths = items.map { it.file?.absolutePath }

            return Intent(context, BreakAlertViewerActivity::class.java).apply {
                // The position is an index into items, and it selects the first page shown.
                putExtra("position", position)
                putExtra("key_files_to_load", paths.toTypedArray())
            }
        }
    }
}
