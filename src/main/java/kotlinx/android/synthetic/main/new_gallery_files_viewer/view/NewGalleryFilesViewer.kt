// Accessors the kotlin-android-extensions plugin generated for R.layout.new_gallery_files_viewer (view scope).
package kotlinx.android.synthetic.main.new_gallery_files_viewer.view

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.velvitra.stash.R

/**
 * Each access searches this view's subtree again; nothing is cached.
 */
val View.layoutViewTools: LinearLayout
    get() = findViewById(R.id.layoutViewTools)

val View.layoutLayoutConfiguration: LinearLayout
    get() = findViewById(R.id.layoutLayoutConfiguration)

/**
 * This View recyclerView and the Activity one in activity_shared_folder share a name; the import
 * decides which applies.
 */
val View.recyclerView: RecyclerView
    get() = findViewById(R.id.recyclerView)

val View.emptyGalleryLayout: LinearLayout
    get() = findViewById(R.id.emptyGalleryLayout)

val View.layoutFilters: LinearLayout
    get() = findViewById(R.id.layoutFilters)

val View.textViewTools: TextView
    get() = findViewById(R.id.textViewTools)

val View.imageViewTools: ImageView
    get() = findViewById(R.id.imageViewTools)

val View.imageLayoutConfiguration: ImageView
    get() = findViewById(R.id.imageLayoutConfiguration)

val View.textLayoutConfiguration: TextView
    get() = findViewById(R.id.textLayoutConfiguration)
