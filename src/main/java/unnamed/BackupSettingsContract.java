package unnamed;

import com.velvitra.stash.cloud.providers.velvitra.VelviTraSettingsPresenter;

public interface BackupSettingsContract {
    interface BackupSettingsView {

        /**
         * Passing true shows the progress dialog; false does not dismiss anything here, the
         * fragment only tracks the screen.
         */
        void setSyncing(boolean showDialog);

        /** Shows the logout alert */
        void showLogoutAlert(ConfirmListener confirm);

        /** Shows the number of files backed up and not backed up yet */
        void showBackupCounts(int backedUpFiles, int pendingFiles);

        /** Shows a limit reached warning */
        void showBackupLimit(boolean reached, long limit);

        /** Shows the used and total storage size */
        void showStorageUsage(long usedSize, long totalSize);

        /** Shows the number of files against the maximum allowed */
        void showFilesCount(int vaultCount, int maxCount);

        void showSyncStatus(VelviTraSettingsPresenter.CloudSettingsSyncStatus status);

        void openHelp();

        void openUpgrade();

        /** Shows the delete alert */
        void showDeleteBackupAlert(ConfirmListener delete);

        void setBackupEnabled(boolean enable);

        void setWifiOnly(boolean wifi);

        void setDeleteButtonVisible(boolean visible);

        void setUpgradeButtonVisible(boolean visible);

        void setOptionsMenuVisible(boolean visible);
    }

    /**
     * The presenter is attached through the inherited attachView and released through onDone when
     * the view is destroyed.
     */
    interface BackupSettingsPresenter extends Callback<BackupSettingsView> {

        void start();

        void stop();

        void onBackupToggled(boolean enable);

        void onWifiOnlyToggled(boolean wifiOnly);

        void onDeleteBackupClicked();

        void onGetMoreSpaceClicked();

        void onDeleteMenuSelected();
    }

    /**
     * Both callbacks are relayed unchanged by the dialog listener adapters; a dismissal reaches
     * neither.
     */
    interface ConfirmListener {
        void onConfirm();
        void onCancel();
    }
}
