// Accessors the kotlin-android-extensions plugin generated for R.layout.fragment_carousel_item.
package kotlinx.android.synthetic.main.fragment_carousel_item

import android.support.v4.app.Fragment
import android.widget.ImageView
import android.widget.TextView
import com.velvitra.stash.R

/**
 * view!! throws when the fragment has no view, that is, before onCreateView returns or after the
 * view is destroyed.
 */
val Fragment.itemImg: ImageView
    get() = view!!.findViewById(R.id.itemImg)

val Fragment.itemTitle: TextView
    get() = view!!.findViewById(R.id.itemTitle)

val Fragment.itemMessage: TextView
    get() = view!!.findViewById(R.id.itemMessage)
