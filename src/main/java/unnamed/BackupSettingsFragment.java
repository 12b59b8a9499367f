/*
 * Shows the cloud backup settings screen and passes user actions to a presenter, which pushes
 * state back through the BackupSettingsView methods. The presenter is built and attached when the
 * view is created, started in onResume, stopped in onPause and detached in onDestroyView. The view
 * methods find their widgets through a per-view cache that is cleared when the view is destroyed.
 * Switches and buttons reach the presenter through presenterOf, the delete menu item follows a
 * stored visibility flag, and help and upgrade requests go to the host activity when it implements
 * TaskCallback.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.button.MaterialButton;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvitra.stash.BaseFragment;
import com.velvitra.stash.cloud.CloudSynchronizationServiceBroadcast;
import com.velvitra.stash.cloud.providers.velvitra.VelviTraSettingsPresenter;
import com.velvitra.stash.cloud.providers.velvitra.widgets.VelviTraSettingsCloudInfo;
import com.velvitra.stash.cloud.widgets.CloudBackupStatus;
import com.velvitra.stash.fileprovider.StashFileController;
import com.velvitra.stash.premium.data.PremiumManager;
import com.velvitra.stash.widgets.SwitchCustom;

import java.util.HashMap;

public final class BackupSettingsFragment extends BaseFragment implements BackupSettingsContract.BackupSettingsView {
    /**
     * A new presenter is created in each onViewCreated, so this is null until the first view
     * exists; onResume and onPause rely on the view having been created first.
     */
    private BackupSettingsContract.BackupSettingsPresenter presenter;
    private MenuItem deleteMenuItem;
    /**
     * Last visibility requested for the delete menu item, kept so it can be applied once that item
     * exists.
     */
    private boolean menuVisible;
    /**
     * Set only when the host activity implements TaskCallback; every use below is skipped
     * otherwise.
     */
    private TaskCallback callbacks;
    /**
     * Maps view ids to widgets of the current layout, filled lazily by getCachedView.
     */
    private HashMap<Integer, View> viewCache;

    /**
     * Lets the anonymous listeners in bindListeners reach the private presenter field.
     */
    public static final BackupSettingsContract.BackupSettingsPresenter presenterOf(BackupSettingsFragment fragment) {
        return fragment.presenter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, the fragment's onCreateOptionsMenu and onPrepareOptionsMenu are not
        // called.
        this.setHasOptionsMenu(true);
        TaskCallback callbacks = this.callbacks;
        // onAttach runs before onCreate, so callbacks is already set here when the host implements
        // TaskCallback.
        if(callbacks != null) {
            String message = this.getString(2131755758);
            callbacks.onError(message);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(2131492994, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        StashFileController fileController = StashFileController.getInstance(this.context);
        Context appContext = this.context;
        PremiumManager mPremiumManager = new PremiumManager(appContext);
        CloudManager cloudController = CloudManager.getInstance(this.context);
        BiReporter reporter = BiReporter.INSTANCE;
        // The presenter gets the file controller, premium manager, cloud manager and reporter; a
        // fresh one is built for each new view.
        this.presenter = (BackupSettingsContract.BackupSettingsPresenter)(new VelviTraSettingsPresenter(fileController, mPremiumManager, cloudController, reporter));
        // Attaching hands this fragment to the presenter as its view, before start() runs in
        // onResume.
        this.presenter.attachView((BackupSettingsContract.BackupSettingsView)this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with stop() in onPause, so the presenter runs only while the screen is in front.
        this.presenter.start();
        // Listeners are set again on each resume; setting a listener replaces the previous one, so
        // no handler is doubled.
        this.bindListeners();
        // Asks the sync service to broadcast its current status, so the screen can refresh without
        // waiting for the next change.
        CloudSynchronizationServiceBroadcast.sendRequestStatus(this.getContext());
    }

    @Override
    public void onPause() {
        super.onPause();
        this.presenter.stop();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if(context instanceof TaskCallback) {
            this.callbacks = (TaskCallback)context;
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches this view from the presenter before its widgets go away.
        this.presenter.onDone();
        // Cached widgets belong to the destroyed layout; clearing them makes the next view look
        // its widgets up afresh.
        this.clearViewCache();
    }

    @Override
    public void setSyncing(boolean showDialog) {
        // true shows dialog 0 through the base fragment; false calls trackScreen instead and
        // closes nothing itself.
        if(showDialog) {
            this.showDialogById(0, true);
        } else {
            this.trackScreen();
        }

    }

    @Override
    public void showLogoutAlert(BackupSettingsContract.ConfirmListener confirm) {
        CloudDeleteTexts dialog = new CloudDeleteTexts();
        // The wrapper forwards the dialog's confirm and cancel to the presenter's listener; the
        // tag names this alert in the fragment manager.
        dialog.setCallback((ConfirmDialogFragment.DialogCallback)(new LogoutAlertListener(confirm)));
        dialog.show(this.getFragmentManager(), "logoutAlert");
    }

    @Override
    public void showDeleteBackupAlert(BackupSettingsContract.ConfirmListener delete) {
        CloudResetTexts dialog = new CloudResetTexts();
        // Back presses and outside taps do not close this dialog, so the user has to pick one of
        // its buttons.
        dialog.setCancelable(false);
        dialog.setCallback((ConfirmDialogFragment.DialogCallback)(new DeleteAlertListener(delete)));
        dialog.show(this.getFragmentManager(), "deleteBackupAlert");
    }

    @Override
    public void setBackupEnabled(boolean enable) {
        // The casts and calls here assume the view exists; getCachedView returns null when it does
        // not, and the first call would then fail.
        SwitchCustom enableSwitch = (SwitchCustom)this.getCachedView(R.id.switchEnableBackup);
        enableSwitch.setChecked(enable);
        RelativeLayout layout = (RelativeLayout)this.getCachedView(R.id.layoutBackupEnabled);
        // Enabled shows the enabled block and the Wi-Fi row and hides the disabled block; disabled
        // does the reverse.
        layout.setVisibility(enable ? View.VISIBLE : View.GONE);
        layout = (RelativeLayout)this.getCachedView(R.id.layoutBackupDisabled);
        layout.setVisibility(enable ? View.GONE : View.VISIBLE);
        layout = (RelativeLayout)this.getCachedView(R.id.layoutBackupOnlyOverWifi);
        layout.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setWifiOnly(boolean wifi) {
        SwitchCustom wifiSwitch = (SwitchCustom)this.getCachedView(R.id.switchBackupOnlyOverWifi);
        wifiSwitch.setChecked(wifi);
    }

    @Override
    public void setDeleteButtonVisible(boolean visible) {
        Button deleteButton = (Button)this.getCachedView(R.id.buttonDeleteBackup);
        deleteButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setUpgradeButtonVisible(boolean visible) {
        MaterialButton upgradeButton = (MaterialButton)this.getCachedView(R.id.buttonGetMoreSpace);
        upgradeButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setOptionsMenuVisible(boolean visible) {
        // Stored first so onPrepareOptionsMenu can apply it when the presenter calls this before
        // the menu is built.
        this.menuVisible = visible;
        MenuItem deleteMenuItem = this.deleteMenuItem;
        if(deleteMenuItem != null) {
            deleteMenuItem.setVisible(visible);
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // A null inflater leaves the menu without the delete item.
        if(inflater != null) {
            inflater.inflate(2131558415, menu);
        }

    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The item is looked up when the menu is prepared, and the stored flag is applied to it
        // then.
        this.deleteMenuItem = menu.findItem(R.id.velvitra_menu_delete);
        this.setOptionsMenuVisible(this.menuVisible);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the delete item is handled here; any other item, or a null one, goes to the base
        // class.
        if(item != null && item.getItemId() == R.id.velvitra_menu_delete) {
            this.presenter.onDeleteMenuSelected();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void showBackupCounts(int backedUpFiles, int pendingFiles) {
        VelviTraSettingsCloudInfo info = (VelviTraSettingsCloudInfo)this.getCachedView(R.id.notBackedUpInfo);
        // Each row is shown only for a count above zero, but its text is set either way, so a
        // hidden row still carries a zero count.
        info.setVisibility(pendingFiles > 0 ? View.VISIBLE : View.GONE);
        info = (VelviTraSettingsCloudInfo)this.getCachedView(R.id.notBackedUpInfo);
        String text = this.getString(2131755756, Integer.valueOf(pendingFiles));
        info.setText(text);
        info = (VelviTraSettingsCloudInfo)this.getCachedView(R.id.backedUpInfo);
        info.setVisibility(backedUpFiles > 0 ? View.VISIBLE : View.GONE);
        info = (VelviTraSettingsCloudInfo)this.getCachedView(R.id.backedUpInfo);
        text = this.getString(2131755744, Integer.valueOf(backedUpFiles));
        info.setText(text);
    }

    @Override
    public void showBackupLimit(boolean reached, long limit) {
        VelviTraSettingsCloudInfo info;
        String text;
        // When reached is false nothing changes; the not-backed-up row keeps its text and icon
        // until other calls change them.
        if(reached) {
            info = (VelviTraSettingsCloudInfo)this.getCachedView(R.id.notBackedUpInfo);
            // The limit is turned into readable text by StashUtils.formatSize before it goes into
            // the message.
            text = this.getString(2131755754, StashUtils.formatSize(limit));
            info.setText(text);
            ((VelviTraSettingsCloudInfo)this.getCachedView(R.id.notBackedUpInfo)).setIcon(CloudBackupStatus.LIMIT);
        }

    }

    @Override
    public void showStorageUsage(long usedSize, long totalSize) {
        String used = StashUtils.formatSize(usedSize);
        String total = StashUtils.formatSize(totalSize);
        TextView totalText = (TextView)this.getCachedView(R.id.textSettingsFilesTotal);
        // These null checks make the call do nothing for widgets that cannot be found.
        if(totalText != null) {
            totalText.setText((CharSequence)this.getString(2131755876, used, total));
        }

        TextView titleText = (TextView)this.getCachedView(R.id.textSettingsFilesTitle);
        if(titleText != null) {
            titleText.setText((CharSequence)this.getString(2131755757));
        }

        // totalSize must not be zero, because long division by zero throws ArithmeticException;
        // used 250 of total 1000 gives 250*100/1000 = 25.
        long percent = usedSize * 100L / totalSize;
        ProgressBar progressBar = (ProgressBar)this.getCachedView(R.id.progressFreeFilesUsed);
        if(progressBar != null) {
            progressBar.setProgress((int)percent);
        }

    }

    @Override
    public void showFilesCount(int vaultCount, int maxCount) {
        TextView totalText = (TextView)this.getCachedView(R.id.textSettingsFilesTotal);
        if(totalText != null) {
            totalText.setText((CharSequence)this.getString(2131755315, Integer.valueOf(vaultCount), Integer.valueOf(maxCount)));
        }

        TextView titleText = (TextView)this.getCachedView(R.id.textSettingsFilesTitle);
        if(titleText != null) {
            titleText.setText((CharSequence)this.getString(2131755752));
        }

        // A full count sets the bar to 100 and tints its progress drawable with a color resource,
        // then sets that drawable back on the bar.
        if(vaultCount == maxCount) {
            ProgressBar progressBar = (ProgressBar)this.getCachedView(R.id.progressFreeFilesUsed);
            if(progressBar != null) {
                progressBar.setProgress(100);
            }

            progressBar = (ProgressBar)this.getCachedView(R.id.progressFreeFilesUsed);
            if(progressBar != null) {
                Drawable drawable = progressBar.getProgressDrawable();
                if(drawable != null) {
                    Context context = this.getContext();
                    drawable.setTint(ContextCompat.getColor(context, 2131099792));
                    ProgressBar tintedBar = (ProgressBar)this.getCachedView(R.id.progressFreeFilesUsed);
                    if(tintedBar != null) {
                        tintedBar.setProgressDrawable(drawable);
                    }
                }
            }
        } else {
            // Integer division truncates: 7 of 30 gives 700/30 = 23. maxCount reaches here as zero
            // only when vaultCount is not zero, and that division throws ArithmeticException.
            int percent = vaultCount * 100 / maxCount;
            ProgressBar progressBar = (ProgressBar)this.getCachedView(R.id.progressFreeFilesUsed);
            if(progressBar != null) {
                progressBar.setProgress(percent);
            }
        }

    }

    @Override
    public void showSyncStatus(VelviTraSettingsPresenter.CloudSettingsSyncStatus status) {
        // Only SYNCHRONIZING and LIMIT_REACHED have their own icons; every other status shows the
        // disabled icon on the not-backed-up row.
        switch(status) {
            case SYNCHRONIZING:
                ((VelviTraSettingsCloudInfo)this.getCachedView(R.id.notBackedUpInfo)).setIcon(CloudBackupStatus.SYNCING);
                break;
            case LIMIT_REACHED:
                ((VelviTraSettingsCloudInfo)this.getCachedView(R.id.notBackedUpInfo)).setIcon(CloudBackupStatus.LIMIT);
                break;
            default:
                ((VelviTraSettingsCloudInfo)this.getCachedView(R.id.notBackedUpInfo)).setIcon(CloudBackupStatus.DISABLED);
                break;
        }

    }

    @Override
    public void openHelp() {
        // Help goes to the host as onSuccess, and upgrade below goes as onCancel; with no host,
        // both do nothing.
        TaskCallback callbacks = this.callbacks;
        if(callbacks != null) {
            callbacks.onSuccess();
        }

    }

    @Override
    public void openUpgrade() {
        TaskCallback callbacks = this.callbacks;
        if(callbacks != null) {
            callbacks.onCancel();
        }

    }

    /**
     * Each switch and button reports straight to the presenter; the description text is also
     * filled in here from an HTML string resource.
     */
    private final void bindListeners() {
        ((SwitchCustom)this.getCachedView(R.id.switchEnableBackup)).setOnCheckedChangeListener((CompoundButton.OnCheckedChangeListener) 
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        BackupSettingsFragment.presenterOf(BackupSettingsFragment.this).onBackupToggled(isChecked);
                    }
                });
        ((SwitchCustom)this.getCachedView(R.id.switchBackupOnlyOverWifi)).setOnCheckedChangeListener((CompoundButton.OnCheckedChangeListener) 
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        BackupSettingsFragment.presenterOf(BackupSettingsFragment.this).onWifiOnlyToggled(isChecked);
                    }
                });
        TextView descriptionText = (TextView)this.getCachedView(R.id.textEnableBackupDescription);
        // fromHtml turns the markup in the string into styled text for the TextView.
        descriptionText.setText((CharSequence)StashUtils.fromHtml(this.getString(2131755750)));
        ((Button)this.getCachedView(R.id.buttonDeleteBackup)).setOnClickListener((View.OnClickListener) 
                new View.OnClickListener() {
                    @Override
                    public final void onClick(View it) {
                        BackupSettingsFragment.presenterOf(BackupSettingsFragment.this).onDeleteBackupClicked();
                    }
                });
        ((MaterialButton)this.getCachedView(R.id.buttonGetMoreSpace)).setOnClickListener((View.OnClickListener) 
                new View.OnClickListener() {
                    @Override
                    public final void onClick(View it) {
                        BackupSettingsFragment.presenterOf(BackupSettingsFragment.this).onGetMoreSpaceClicked();
                    }
                });
    }

    /**
     * A missing root view returns null and caches nothing. A null result from findViewById is
     * stored, but get then returns null, so the id is looked up again on the next call.
     */
    public View getCachedView(int viewId) {
        if(this.viewCache == null) {
            this.viewCache = new HashMap<>();
        }

        View cached = this.viewCache.get(viewId);
        if(cached == null) {
            View root = this.getView();
            if(root == null) {
                return null;
            }

            cached = root.findViewById(viewId);
            this.viewCache.put(viewId, cached);
        }

        return cached;
    }

    /**
     * Keeps the map and only drops its entries, so the next lookups start empty.
     */
    public void clearViewCache() {
        HashMap<Integer, View> cache = this.viewCache;
        if(cache != null) {
            cache.clear();
        }

    }
}
