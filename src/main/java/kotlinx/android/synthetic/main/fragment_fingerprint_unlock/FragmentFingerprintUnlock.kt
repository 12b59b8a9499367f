// Accessors the kotlin-android-extensions plugin generated for R.layout.fragment_fingerprint_unlock.
package kotlinx.android.synthetic.main.fragment_fingerprint_unlock

import android.support.v4.app.Fragment
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.velvitra.stash.R

/**
 * view!! throws when the fragment has no view; each access looks the view up again.
 */
val Fragment.useUnlockMethodBtn: Button
    get() = view!!.findViewById(R.id.useUnlockMethodBtn)

val Fragment.icon: ImageView
    get() = view!!.findViewById(R.id.icon)

val Fragment.msg: TextView
    get() = view!!.findViewById(R.id.msg)
