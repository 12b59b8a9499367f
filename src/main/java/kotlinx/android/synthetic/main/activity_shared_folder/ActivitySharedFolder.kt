// Accessors the kotlin-android-extensions plugin generated for R.layout.activity_shared_folder.
package kotlinx.android.synthetic.main.activity_shared_folder

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.TextView
import com.velvitra.stash.R
import com.velvitra.stash.gallery.widget.FabOverlayView

/**
 * Each access looks the view up again; nothing is cached.
 */
val Activity.toolbar: Toolbar
    get() = findViewById(R.id.toolbar)

/**
 * These lookups are meant for an activity showing R.layout.activity_shared_folder.
 */
val Activity.albumName: TextView
    get() = findViewById(R.id.albumName)

/**
 * This Activity recyclerView and the View one in new_gallery_files_viewer share a name; the import
 * decides which applies.
 */
val Activity.recyclerView: RecyclerView
    get() = findViewById(R.id.recyclerView)

val Activity.emptyLayout: View
    get() = findViewById(R.id.emptyLayout)

val Activity.inviteBar: View
    get() = findViewById(R.id.inviteBar)

val Activity.inviteButton: View
    get() = findViewById(R.id.inviteButton)

val Activity.aloneBar: View
    get() = findViewById(R.id.aloneBar)

val Activity.participantsBar: View
    get() = findViewById(R.id.participantsBar)

val Activity.participantsTextView: TextView
    get() = findViewById(R.id.participantsTextView)

val Activity.leaveAlbum: View
    get() = findViewById(R.id.leaveAlbum)

val Activity.unshareButton: View
    get() = findViewById(R.id.unshareButton)

val Activity.fabOverlayView: FabOverlayView
    get() = findViewById(R.id.fabOverlayView)

val Activity.header: View
    get() = findViewById(R.id.header)
