/*
 * Cloud settings screen for the first connected provider. It lists provider storage info and the
 * backup option switches in two RecyclerViews, shows a dismissible warning naming the account
 * email, and offers dialogs to change account, log out or delete the backup. When the host
 * activity implements TaskCallback, it receives calls from onCreateView and from the
 * change-account dialog; otherwise the change-account path starts StashCloudActivity. Every dialog
 * uses the provider and fragment manager assigned in onCreateView, so that method must have run
 * before any dialog is shown.
 */
package com.velvitra.stash.cloud.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.velvitra.stash.BaseFragment;
import com.velvitra.stash.R;
import com.velvitra.stash.cloud.CloudSettings;
import com.velvitra.stash.cloud.StashCloudActivity;
import com.velvitra.stash.cloud.adapters.BackupOptionsAdapter;
import com.velvitra.stash.cloud.adapters.ProvidersInfoAdapter;
import com.velvitra.stash.data.StashItemInfo;
import com.velvitra.stash.fileprovider.CloudFileProvider;
import com.velvitra.stash.fileprovider.FileProvider;
import com.velvitra.stash.gallery.GalleryActivity;
import com.velvitra.stash.launch.LaunchSource;
import com.velvitra.stash.premium.data.PremiumManager;
import com.velvitra.stash.premium.upgrade.UpgradeActivity;

import java.util.List;
import java.util.Map;

import unnamed.FragmentMessenger;
import unnamed.CloudDeleteTexts;
import unnamed.CloudLogoutTexts;
import unnamed.CloudManager;
import unnamed.CloudResetTexts;
import unnamed.ConfirmDialogFragment;
import unnamed.TaskCallback;

public class ProviderSettingsFragment extends BaseFragment {

    /**
     * Set in onAttach only when the host implements TaskCallback, and null otherwise.
     */
    private TaskCallback listener;

    @BindView(R.id.backup_list)
    RecyclerView mProvidersInfo;

    @BindView(R.id.backup_items)
    RecyclerView mBackupOptions;
    @BindView(R.id.close_delete_backup_warning)
    ImageView mCloseDeleteBackupWarning;
    @BindView(R.id.delete_backup_warning_text)
    TextView mDeleteBackupWarningText;
    @BindView(R.id.delete_backup_warning)
    RelativeLayout mDeleteBackupWarningWindow;

    @BindView(R.id.backup_button_upgrade)
    View mButtonUpgrade;

    private FragmentManager fragmentManager;
    private CloudManager cloudManager;
    /**
     * The provider every dialog here acts on, assigned on each view creation from the manager's
     * first provider.
     */
    private CloudFileProvider provider;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_cloud_settings, container, false);
        ButterKnife.bind(this, v);

        PremiumManager premiumManager = new PremiumManager(getContext());
        // The upgrade button is hidden only when the premium status equals 2, and every other
        // status leaves it visible.
        if (premiumManager.getStatus() == 2) {
            mButtonUpgrade.setVisibility(View.GONE);
        }

        cloudManager = CloudManager.getInstance(getContext());
        fragmentManager = getActivity().getSupportFragmentManager();
        provider = cloudManager.getFirstProvider();
        // The warning text gets the account email now, but the warning itself is shown only later,
        // by showDeleteBackupWarning after a backup delete completes.
        mDeleteBackupWarningText.setText(getString(R.string.cloud_settings_delete_backup_warning_text,
                                                   provider.getProviderInfo().getEmail()));

        mProvidersInfo.setHasFixedSize(true);
        mProvidersInfo.setItemAnimator(null); // No change animations
        mProvidersInfo.setLayoutManager(new LinearLayoutManager(getContext()));

        // Each list gets its own adapter and layout manager: provider info comes from the
        // CloudManager, and backup options come from a new CloudSettings.
        ProvidersInfoAdapter adapter = new ProvidersInfoAdapter(cloudManager, getContext());
        mProvidersInfo.setAdapter(adapter);

        LinearLayoutManager providerLayoutManager = new LinearLayoutManager(getContext());

        // Dividers go only on the options list, between its rows.
        mBackupOptions.addItemDecoration(new DividerItemDecoration2(this.getContext()));
        mBackupOptions.setHasFixedSize(true);
        mBackupOptions.setLayoutManager(providerLayoutManager);

        BackupOptionsAdapter backupAdapter = new BackupOptionsAdapter(new CloudSettings(getContext()));
        mBackupOptions.setAdapter(backupAdapter);

        // Runs only when the hosting context implements TaskCallback; otherwise the listener is null.
        if (listener != null) {
            listener.onError(getString(R.string.cloud_settings_title_backup));
        }
        return v;
    }

    public void showDeleteBackupWarning() {
        mDeleteBackupWarningWindow.setVisibility(View.VISIBLE);
    }

    public void hideDeleteBackupWarning() {
        mDeleteBackupWarningWindow.setVisibility(View.GONE);
    }

    /**
     * Called through the click listener that the view binding attaches to the close icon.
     */
    @OnClick(R.id.close_delete_backup_warning)
    public void onClickCloseDeleteBackupWarning() {
        hideDeleteBackupWarning();
    }

    @OnClick(R.id.backup_button_upgrade)
    public void upgrade() {
        UpgradeActivity.launch(context, LaunchSource.CLOUD_SETTINGS);
    }

    /**
     * Asks for confirmation, then removes the provider and either reports success to a
     * TaskCallback host or opens StashCloudActivity; cancel and dismiss do nothing.
     */
    public void showChangeAccountDialog() {
        CloudLogoutTexts dialog = new CloudLogoutTexts();
        dialog.setCallback(new ConfirmDialogFragment.DialogCallback() {
            @Override
            public void onConfirm() {
                cloudManager.removeProvider(provider);

                if (listener != null) {
                    listener.onSuccess();
                } else {
                    Intent intent = new Intent(getContext(), StashCloudActivity.class);
                    startActivity(intent);
                }
            }

            @Override
            public void onCancel() {}

            @Override
            public void onDismissed() {}
        });

        dialog.show(fragmentManager, "Change Account");
    }

    /**
     * Asks for confirmation, then removes the provider and opens GalleryActivity; cancel and
     * dismiss do nothing.
     */
    public void showLogoutDialog() {
        CloudDeleteTexts dialog = new CloudDeleteTexts();
        dialog.setCallback(new ConfirmDialogFragment.DialogCallback() {
            @Override
            public void onConfirm() {
                cloudManager.removeProvider(provider);

                Intent intent = new Intent(getContext(), GalleryActivity.class);
                startActivity(intent);
            }

            @Override
            public void onCancel() {}

            @Override
            public void onDismissed() {}
        });

        dialog.show(fragmentManager, "Logout Alert");
    }

    public void showDeleteBackupDialog() {
        showDialogById(1, true);
        CloudResetTexts dialog = new CloudResetTexts();
        // Back presses and outside taps can't close this dialog, so the user must confirm or
        // cancel.
        dialog.setCancelable(false);
        dialog.setCallback(new ConfirmDialogFragment.DialogCallback() {
            @Override
            public void onConfirm() {
                // On confirm the provider deletes the backup and sends progress to
                // FragmentMessenger; when the delete is done, the screen is tracked again and the
                // delete warning is shown.
                provider.deleteBackup(new FileProvider.DeleteRestoreCallback() {
                    @Override
                    public void onProgress(int status, int itemsProcessed, float totalItems) {
                        // The total item count reaches the progress as an int, with the fraction
                        // cut off.
                        FragmentMessenger.INSTANCE.updateProgress((int) totalItems);
                    }

                    @Override
                    public void onComplete(List<StashItemInfo> files, Map<StashItemInfo, FileProvider.DeleteRestoreError> errorMap) {
                        trackScreen();
                        showDeleteBackupWarning();
                    }
                });
            }

            @Override
            public void onDismissed() {
            }

            @Override
            public void onCancel() {
                // Cancelling also records the screen again, as completion does.
                trackScreen();
            }
        });

        dialog.show(fragmentManager, "Logout Alert");
    }

    public String getClassName() {
        return this.getClass().getName();
    }

    /**
     * The fragment lifecycle runs this before onCreateView, so listener is already decided when
     * the view is built.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof TaskCallback) {
            listener = (TaskCallback) context;
        }
    }

    /**
     * Draws a divider under each attached child except the last one, e.g. with three rows on
     * screen there are two dividers, below rows one and two.
     */
    class DividerItemDecoration2 extends RecyclerView.ItemDecoration {
        private Drawable divider;

        DividerItemDecoration2(Context context) {
            this.divider = ContextCompat.getDrawable(context, R.drawable.setting_divider);
        }

        /**
         * Drawing over the children lets the divider sit on top of their content. It spans the
         * list width inside the horizontal padding, starts below the child's bottom margin and is
         * as tall as the drawable's intrinsic height.
         */
        @Override
        public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
            int left = parent.getPaddingLeft();
            int right = parent.getWidth() - parent.getPaddingRight();

            int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                // The last attached child gets no divider, so no line trails the final visible
                // row.
                if (i == childCount - 1) {
                    continue;
                }

                View child = parent.getChildAt(i);

                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)child.getLayoutParams();

                // E.g. a child ending at 200 px with a 4 px bottom margin and a 1 px drawable
                // gives a divider from 204 to 205.
                int top = child.getBottom() + params.bottomMargin;
                int bottom = top + divider.getIntrinsicHeight();

                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
        }
    }
}
