/*
 * Holds the string and drawable resource IDs for one carousel page; it is Serializable, so it can
 * travel in a Bundle.
 */
package com.velvitra.stash.widgets.carouselView

import android.support.annotation.DrawableRes
import android.support.annotation.StringRes
import java.io.Serializable

data class CarouselItem(@StringRes val title: Int, @StringRes val message: Int, @DrawableRes val image: Int) : Serializable
