/*
 * Holds the cross-promo entries shown to the user, one per CrossPromo value, each flagged as
 * installed or not on the device. The list starts empty, so clear must run before getCount or
 * getItem return anything, and each later call rebuilds it with fresh install checks.
 */
package com.velvitra.stash.more.crosspromo

import android.content.Context
import unnamed.AppInfoHelper
import unnamed.R

class CrossPromoRepository(
    private val context: Context
) : CrossPromoContract.DataSource {

    private val promos = mutableListOf<Data>()

    override fun clear() {
        // Emptying the list first keeps repeated calls from adding duplicate entries.
        promos.clear()

        for (crossPromoApp in CrossPromo.values()) {
            promos.add(
                Data(
                    crossPromoApp,
                    isInstalled = AppInfoHelper.isPackageInstalled(context, crossPromoApp.pkgName)
                )
            )
        }
    }

    override fun getCount() =
        promos.size

    override fun getItem(position: Int): CrossPromoContract.Item.Data =
        promos[position]

    data class Data(
        val crossPromoApp: CrossPromo,
        val isInstalled: Boolean
    ) : CrossPromoContract.Item.Data {
        override fun getPkgName() =
            crossPromoApp.pkgName

        override fun getLogo() =
            crossPromoApp.logo

        override fun getDescription() =
            crossPromoApp.description

        /**
         * An installed app gets the open label, and any other app gets the install label.
         */
        override fun getButtonText() =
            if (isInstalled) R.string.open else R.string.install

        override fun isAppInstalled() =
            isInstalled
    }

}
