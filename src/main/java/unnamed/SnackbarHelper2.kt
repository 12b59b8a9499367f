/*
 * Extensions that give a Snackbar the app's margins, background and elevation, and can then show
 * it.
 */
@file:JvmName("SnackbarHelper2")

package unnamed

import android.content.Context
import android.support.design.widget.Snackbar
import android.support.v4.view.ViewCompat
import android.view.ViewGroup

fun Snackbar.applyStyle(context: Context) {
    // Throws ClassCastException if the snackbar view's layout params are not margin params.
    val layoutParams = view.layoutParams as ViewGroup.MarginLayoutParams
    layoutParams.setMargins(12, 12, 12, 24)
    view.layoutParams = layoutParams

    view.background = context.getDrawable(R.drawable.background_snackbar)
    ViewCompat.setElevation(view, 6.0f)
}

fun Snackbar.showStyled(context: Context) {
    applyStyle(context)
    show()
}
