/*
 * Builds the list of selectable login-security methods from the methods LoginController exposes.
 * The constructor fills the list through reload. reload keeps only enabled methods other than
 * NOT_CONFIGURED, marks the one matching the current login method as selected, and sorts them by a
 * fixed position. getOptions hands out the same list that reload refills, and toLoginMethod maps a
 * clicked option back to its method by id.
 */
package com.velvitra.stash.appsettings.security

import android.content.Context
import android.graphics.drawable.Drawable
import android.support.annotation.DrawableRes
import android.support.v4.content.ContextCompat
import com.velvitra.stash.login.LoginController
import java.io.Serializable

class SecurityOptionsRepository(
        private val context: Context,
        private val loginController: LoginController) {
    private val options = ArrayList<SecurityOptions>()

    init {
        reload()
    }

    fun reload() {
        // Entries are collected in a separate list first, so options is cleared only once the new
        // set is ready.
        val tmpOptions = ArrayList<SecurityOptions>()

        val currentMethod = loginController.getLoginMethod()
        LoginController.LoginMethods.values().forEach { loginMethod ->
            if (loginMethod.isEnabled && loginMethod != LoginController.LoginMethods.NOT_CONFIGURED) {
                // Only NONE gets a description; every other method shows an empty string.
                val descriptionText = if (loginMethod == LoginController.LoginMethods.NONE) {
                    context.getString(2131755837)
                } else {
                    ""
                }

                val isSelected = currentMethod == loginMethod
                tmpOptions.add(
                        SecurityOptions(
                                loginMethod.id,
                                loadIcon(loginMethod),
                                context.getString(loginMethod.toolbarText),
                                descriptionText,
                                loginMethod.sortOrder(),
                                isSelected))
            }
        }

        options.clear()
        // Example: with PASSWORD and NONE enabled, the result is PASSWORD (position 1) then NONE
        // (position 3). Methods other than the four named all share position 4 and keep their enum
        // order, because sortedBy is stable.
        options.addAll(tmpOptions.sortedBy { it.position })
    }

    private fun LoginController.LoginMethods.sortOrder(): Int {
        return when (this) {
            LoginController.LoginMethods.PIN -> 0
            LoginController.LoginMethods.PASSWORD -> 1
            LoginController.LoginMethods.PATTERN -> 2
            LoginController.LoginMethods.NONE -> 3
            else -> 4
        }
    }

    private fun loadIcon(loginMethod: LoginController.LoginMethods): Drawable {
        @DrawableRes val iconResource = when (loginMethod) {
            LoginController.LoginMethods.PIN -> 2131231050
            LoginController.LoginMethods.PASSWORD -> 2131231023
            LoginController.LoginMethods.PATTERN -> 2131231047
            LoginController.LoginMethods.NONE -> 2131230936
            else -> 4
        }

        // The !! throws if the resource yields no drawable, which makes reload throw for that
        // method.
        return ContextCompat.getDrawable(context, iconResource)!!
    }

    /**
     * Returns the live list rather than a copy, so a later reload changes what callers already
     * hold.
     */
    fun getOptions() = options

    data class SecurityOptions(val id: Int,
                               val selectedIcon: Drawable,
                               val displayName: String,
                               val descriptionText: String,
                               val position: Int,
                               val isSelected: Boolean = false): Serializable

    /**
     * Uses only the option's id, so the other fields of the clicked option have no effect on the
     * result.
     */
    fun toLoginMethod(optionClicked: SecurityOptions): LoginController.LoginMethods =
            LoginController.LoginMethods.fromId(optionClicked.id)
}
