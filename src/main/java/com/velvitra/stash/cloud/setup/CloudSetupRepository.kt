/*
 * Supplies the cloud setup screen with its provider rows. A VELVITRA row is added straight away. A
 * background coroutine then asks the CloudManager to resolve a connected account, and only a
 * resolved provider appends the legacy header and rows. requestProviders waits on that coroutine's
 * Job while it is active, then passes the shared list to the listener on the main thread.
 */
package com.velvitra.stash.cloud.setup

import android.content.Context
import android.support.annotation.DrawableRes
import com.velvitra.stash.cloud.utils.ProviderType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import unnamed.CloudManager
import unnamed.R

/**
 * Builds the provider list once, at construction. The VELVITRA item is always first. The legacy
 * header and providers are added only when a connected account resolves.
 */
class CloudSetupRepository(
    private val context: Context,
    private val cloudController: CloudManager
) {

    interface ProvidersListener {
        fun onProvidersLoaded(providers: List<SetupItem>)
    }

    enum class ProviderSetupItemType {
        ITEM,
        TEXT
    }

    /**
     * The type tag is set by each subclass: TEXT for headers and ITEM for provider rows, so a list
     * can tell them apart without type checks.
     */
    open class SetupItem(val type: ProviderSetupItemType)
    data class ProviderSetupHeader(val title: String) : SetupItem(ProviderSetupItemType.TEXT)
    /**
     * A null alternativeIconId means no override icon; in this class only the VELVITRA row passes
     * one.
     */
    data class ProviderSetupItem(val provider: ProviderType, @DrawableRes val alternativeIconId: Int? = null) :
        SetupItem(ProviderSetupItemType.ITEM)

    private val items = ArrayList<SetupItem>()

    private var initJob: Job? = null

    init {
        initProviders()
    }

    private fun initProviders() {
        items.add(ProviderSetupItem(ProviderType.VELVITRA, R.drawable.ic_velvitra_cloud_stash_logo))

        // The Job is kept so requestProviders can join it before reading items.
        initJob = GlobalScope.launch {
            cloudController.resolveConnectedAccount(object : CloudManager.AccountCallback {
                override fun onProviderResolved(providerType: ProviderType) {
                    addLegacyProviders()
                }

                // No header or legacy rows are added, so the list stays at the single VELVITRA
                // row.
                override fun onNoProvider() {
                    // Nothing to do
                }
            })
        }
    }

    private fun addLegacyProviders() {
        val infoText = context.getString(R.string.cloud_setup_legacy_providers)
        items.add(ProviderSetupHeader(infoText))

        items.add(ProviderSetupItem(ProviderType.GOOGLE_DRIVE))
        items.add(ProviderSetupItem(ProviderType.DROP_BOX))
        items.add(ProviderSetupItem(ProviderType.ONE_DRIVE))
    }

    /**
     * The listener gets the items list itself, not a copy. If initJob is null or no longer active,
     * the list is delivered without waiting.
     */
    fun requestProviders(listener: ProvidersListener) {
        GlobalScope.launch {
            // Wait for the account resolution to finish before handing out the list
            if (initJob?.isActive == true) {
                initJob?.join()
            }
            GlobalScope.launch(Dispatchers.Main) {
                listener.onProvidersLoaded(items)
            }
        }
    }
}
