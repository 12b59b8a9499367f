/*
 * Drives the backup settings screen for one cloud provider. It fills an attached view with the
 * backup and Wi-Fi toggles, file counts, storage usage and limit state, and passes the user's
 * choices on to the cloud manager. attachView has to come before start, because updateData does
 * nothing until a view is attached. start registers a sync broadcast receiver whose callbacks
 * refresh the view, and stop unregisters it. The fields fileLimit and cloudFileCount are shared by
 * the receiver, updateData and the click handlers. Deleting the backup and logging out both wait
 * for a confirmation alert and show a syncing indicator until their callbacks finish.
 */
package com.velvitra.stash.cloud.providers.velvitra

import com.velvitra.stash.StashApplication
import com.velvitra.stash.analytics.bi.BiEvent
import com.velvitra.stash.cloud.CloudSynchronizationService
import com.velvitra.stash.cloud.CloudSynchronizationServiceBroadcast
import com.velvitra.stash.cloud.utils.ProviderType
import com.velvitra.stash.data.StashItemInfo
import com.velvitra.stash.fileprovider.CloudFileProvider
import com.velvitra.stash.fileprovider.FileProvider
import com.velvitra.stash.fileprovider.StashFileController
import com.velvitra.stash.premium.data.PremiumManager
import com.velvitra.stash.util.ThreadHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import unnamed.BackupSettingsContract
import unnamed.BiReporter
import unnamed.CloudManager
import unnamed.Logger
import unnamed.StashFolder

class VelviTraSettingsPresenter(private val fileController: StashFileController, private val premiumManager: PremiumManager, private val cloudController: CloudManager, private val tracking: BiReporter) : BackupSettingsContract.BackupSettingsPresenter {

    /**
     * Statuses that the presenter sends to the view's showSyncStatus.
     */
    enum class CloudSettingsSyncStatus {
        STOPPED, SYNCHRONIZING, LIMIT_REACHED, SYNC_OFF
    }

    private var view: BackupSettingsContract.BackupSettingsView? = null
    /**
     * Guards updateData separately from the view reference; onDone clears both this flag and the
     * view.
     */
    private var viewAttached: Boolean = false

    /**
     * Holds the count of all items from fileController, not a limit. It is refreshed in init, in
     * updateData and when the sync limit is reached.
     */
    private var fileLimit: Int = 0
    private var cloudFileCount: Int = 0

    private var cloudProvider: CloudFileProvider? = null
    private val settingKey = "cloud_setting_velvitra"

    /**
     * onSyncFinished and onFileStarted return early when there is no view, then refresh the counts
     * through updateData before setting the status. The other callbacks only set the status
     * through safe calls.
     */
    private val cloudSyncReceiver = object : CloudSynchronizationServiceBroadcast() {
        override fun onSyncFinished(errorCode: Int) {
            if (view == null) {
                return
            }
            updateData()
            view?.showSyncStatus(VelviTraSettingsPresenter.CloudSettingsSyncStatus.STOPPED)
        }

        override fun onFileStarted(info: StashItemInfo) {
            if (view == null) {
                return
            }
            updateData()
            view?.showSyncStatus(VelviTraSettingsPresenter.CloudSettingsSyncStatus.SYNCHRONIZING)
        }

        override fun onLimitReached(limitError: PremiumManager.CLOUD_LIMIT_ERROR) {
            if (view == null) {
                return
            }

            // When the limit is hit, the view shows the total item count against
            // fileController.freeLimit rather than the cloud file count.
            fileLimit = fileController.countAllItems()
            view?.showSyncStatus(VelviTraSettingsPresenter.CloudSettingsSyncStatus.LIMIT_REACHED)
            view?.setUpgradeButtonVisible(true)
            view?.showFilesCount(fileLimit, fileController.freeLimit)

            // Only a storage-size limit also shows the storage banner; other limit errors show
            // just the status and the upgrade button.
            if (limitError == PremiumManager.CLOUD_LIMIT_ERROR.STORAGE_SIZE) {
                view?.showBackupLimit(true, premiumManager.cloudStorageLimit)
            }
        }

        override fun onNoConnection(errorCode: Int) {
            view?.showSyncStatus(VelviTraSettingsPresenter.CloudSettingsSyncStatus.STOPPED)
        }

        override fun onSyncing() {
            view?.showSyncStatus(VelviTraSettingsPresenter.CloudSettingsSyncStatus.SYNCHRONIZING)
        }

        override fun onSyncDisabled() {
            view?.showSyncStatus(VelviTraSettingsPresenter.CloudSettingsSyncStatus.STOPPED)
        }
    }

    /**
     * cloudController.firstProvider must be non-null here, or the !! throws a NullPointerException
     * and the presenter cannot be constructed.
     */
    init {
        this.fileLimit = fileController.countAllItems()
        this.cloudProvider = cloudController.firstProvider
        this.cloudFileCount = cloudProvider!!.mapFiles.size
    }

    override fun attachView(view: BackupSettingsContract.BackupSettingsView) {
        this.view = view
        this.viewAttached = true

        // Tracks a display event on every attach, not once per presenter.
        BiReporter.track(BiEvent.VELVITRA_CLOUD_BACKUP__ON_SETTINGS_SCREEN_DISPLAYED, null, null)
    }

    override fun onDone() {
        this.view = null
        this.viewAttached = false
    }

    /**
     * Sets the toggles from the stored settings, refreshes, and only then starts listening for
     * sync broadcasts; it must be paired with stop.
     */
    override fun start() {
        view?.setBackupEnabled(cloudController.isBackupEnabled)
        view?.setWifiOnly(cloudController.isWifiOnly)
        updateData()
        cloudSyncReceiver.register(StashApplication.getAppContext())
    }

    private fun updateData() {
        if (!viewAttached) {
            return
        }

        // Launched on the main dispatcher in GlobalScope, so the refresh runs after the caller
        // returns and is not cancelled on detach. The view?. calls make it a no-op after onDone.
        GlobalScope.launch(Dispatchers.Main) {
            fileLimit = fileController.countAllItems()
            cloudFileCount = cloudProvider!!.filesCount

            // The second value is the number of local items not yet in the cloud: with 120 items
            // and 45 in the cloud, the view gets 45 and 75.
            view?.showBackupCounts(cloudFileCount, fileLimit - cloudFileCount)
            // Delete is offered only while backup is off and something is stored in the cloud.
            view?.setDeleteButtonVisible(!cloudController.isBackupEnabled && cloudFileCount > 0)
            // Paid users see bytes used against cloudStorageLimit and no upgrade button. Free
            // users see the file count against fileCountLimit, with the upgrade button only while
            // backup is enabled.
            if (premiumManager.isPaid) {
                val cloudSize = calculateCloudSize()
                view?.showStorageUsage(cloudSize, premiumManager.cloudStorageLimit)
                view?.setUpgradeButtonVisible(false)
            } else {
                view?.setUpgradeButtonVisible(cloudController.isBackupEnabled)
                view?.showFilesCount(cloudFileCount, premiumManager.fileCountLimit)
            }

            updateLimitState()

            // The callbacks post to the main thread, so the options menu is shown only once a
            // connected account's provider is resolved.
            cloudController.resolveConnectedAccount(object : CloudManager.AccountCallback {
                override fun onNoProvider() {
                    ThreadHelper.runInMain(Runnable { view?.setOptionsMenuVisible(false) })
                }

                override fun onProviderResolved(providerType: ProviderType) {
                    ThreadHelper.runInMain(Runnable { view?.setOptionsMenuVisible(true) })
                }
            })
        }
    }

    /**
     * Reads the stored limit error. NONE hides the storage banner. Any other value shows
     * LIMIT_REACHED, and only STORAGE_SIZE shows the banner; for other errors the banner is left
     * as it was.
     */
    private fun updateLimitState() {
        val limitError = CloudSynchronizationService.getCloudLimitError(StashApplication.getAppContext())

        if (limitError == PremiumManager.CLOUD_LIMIT_ERROR.NONE) {
            view?.showBackupLimit(false, premiumManager.cloudStorageLimit)
        } else {
            view?.showSyncStatus(VelviTraSettingsPresenter.CloudSettingsSyncStatus.LIMIT_REACHED)

            if (limitError == PremiumManager.CLOUD_LIMIT_ERROR.STORAGE_SIZE) {
                view?.showBackupLimit(true, premiumManager.cloudStorageLimit)
            }
        }
    }

    override fun stop() {
        cloudSyncReceiver.unregister(StashApplication.getAppContext())
    }

    /**
     * Updates the view from the new value, then saves it. The delete button uses the cached
     * cloudFileCount, which stays as it is until the next updateData.
     */
    override fun onBackupToggled(enabled: Boolean) {
        view?.setBackupEnabled(enabled)
        view?.setDeleteButtonVisible(!enabled && cloudFileCount > 0)
        view?.setUpgradeButtonVisible(enabled && !premiumManager.isPaid)
        cloudController.isBackupEnabled = enabled

        updateLimitState()

        if (enabled) {
            BiReporter.track(BiEvent.VELVITRA_CLOUD_BACKUP__SETTINGS_ON_CLOUD_BACKUP_ENABLED, null, null)
        } else {
            BiReporter.track(BiEvent.VELVITRA_CLOUD_BACKUP__SETTINGS_ON_CLOUD_BACKUP_DISABLED, null, null)
        }
    }

    /**
     * The view is updated before the setting is stored in the cloud manager.
     */
    override fun onWifiOnlyToggled(wifiOnly: Boolean) {
        view?.setWifiOnly(wifiOnly)
        cloudController.setWifiOnly(wifiOnly)
    }

    override fun onDeleteBackupClicked() {
        view?.showDeleteBackupAlert(object : BackupSettingsContract.ConfirmListener {
            override fun onConfirm() {
                view?.setSyncing(true)

                if (cloudProvider != null) {
                    // Progress is ignored. On completion the event is tracked, the counts are
                    // refreshed and the indicator is cleared, whatever errorList holds.
                    cloudProvider!!.deleteBackup(object : FileProvider.DeleteRestoreCallback {
                        override fun onProgress(current: Int, total: Int, premiumLimit: Float) {
                            // No-op
                        }

                        override fun onComplete(successList: List<StashItemInfo>, errorList: Map<StashItemInfo, FileProvider.DeleteRestoreError>) {
                            BiReporter.track(BiEvent.VELVITRA_CLOUD_BACKUP__SETTINGS_ON_BACKUP_DELETED, null, null)

                            updateData()
                            view?.setSyncing(false)
                        }
                    })
                }
            }

            override fun onCancel() {}
        })
    }

    override fun onDeleteMenuSelected() {
        view?.showLogoutAlert(object : BackupSettingsContract.ConfirmListener {
            override fun onConfirm() {
                view?.setSyncing(true)
                // removeProvider returns a count, and a value above zero is logged as success. The
                // file controller then reloads, and help opens only after all items have loaded.
                val logoutSuccessful = cloudController.removeProvider(cloudProvider)
                Logger.logInfo(javaClass.name, "Logout is successful : ${logoutSuccessful > 0}")

                fileController.load(object : StashFileController.LoadCallback {
                    override fun onAllLoaded(renamedFiles: List<StashItemInfo>, errorFolders: List<StashFolder>) {
                        view?.setSyncing(false)
                        view?.openHelp()
                    }

                    // Per-provider load results are not used; only onAllLoaded ends the flow.
                    override fun onProviderLoaded(list: List<StashItemInfo>, type: ProviderType) {}
                })

            }

            override fun onCancel() {}
        })
    }

    /**
     * Adds the size of every entry in mapFiles as a Long. For example, files of 1000, 2500 and 500
     * give 4000.
     */
    private fun calculateCloudSize(): Long {
        var total: Long = 0
        for (info in cloudProvider!!.mapFiles) {
            total += info.size
        }
        return total
    }

    override fun onGetMoreSpaceClicked() {
        val params = HashMap<String, Any>()
        // Sends the cached cloud file count, which is only as current as the last refresh,
        // together with a freshly summed byte total.
        params.put("number_of_files_on_cloud", cloudFileCount)
        params.put("files_on_cloud_bytes", calculateCloudSize())
        BiReporter.track(BiEvent.VELVITRA_CLOUD_BACKUP__SETTINGS_SCREEN_ON_CLICK_ON_UPGRADE, params, null)
        view?.openUpgrade()
    }
}
