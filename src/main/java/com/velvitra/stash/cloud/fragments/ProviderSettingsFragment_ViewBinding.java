/*
 * Connects ProviderSettingsFragment's annotated fields to views in its layout, and sends clicks on
 * the warning close icon and on the upgrade button to the fragment's handlers. The constructor
 * runs from ButterKnife.bind in onCreateView, and any missing id throws there. unbind clears the
 * fields and removes both click listeners, so the views no longer point back at the fragment.
 */
package com.velvitra.stash.cloud.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.velvitra.stash.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ProviderSettingsFragment_ViewBinding implements Unbinder {
    private ProviderSettingsFragment target;

    /**
     * Kept so unbind can detach the click listeners set below.
     */
    private View viewCloseDeleteBackupWarning;
    private View viewButtonUpgrade;

    @UiThread
    public ProviderSettingsFragment_ViewBinding(final ProviderSettingsFragment target, View source) {
        this.target = target;

        target.mProvidersInfo = Utils.findRequiredViewAsType(source, R.id.backup_list, "field 'mProvidersInfo'", RecyclerView.class);
        target.mBackupOptions = Utils.findRequiredViewAsType(source, R.id.backup_items, "field 'mBackupOptions'", RecyclerView.class);
        View view;
        // Found as a plain View first so the listener can be attached, then cast for the typed
        // field.
        view = Utils.findRequiredView(source, R.id.close_delete_backup_warning, "field 'mCloseDeleteBackupWarning' and method 'onClickCloseDeleteBackupWarning'");
        target.mCloseDeleteBackupWarning = Utils.castView(view, R.id.close_delete_backup_warning, "field 'mCloseDeleteBackupWarning'", ImageView.class);
        viewCloseDeleteBackupWarning = view;
        // Butter Knife's debouncing listener drops clicks that arrive before its posted re-enable
        // runs, so a rapid double tap calls the handler once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickCloseDeleteBackupWarning();
            }
        });
        target.mDeleteBackupWarningWindow = Utils.findRequiredViewAsType(source, R.id.delete_backup_warning, "field 'mDeleteBackupWarningWindow'", RelativeLayout.class);
        target.mDeleteBackupWarningText = Utils.findRequiredViewAsType(source, R.id.delete_backup_warning_text, "field 'mDeleteBackupWarningText'", TextView.class);
        // The field is a plain View, so no cast is needed and one lookup fills both the field and
        // the listener target.
        view = target.mButtonUpgrade = Utils.findRequiredView(source, R.id.backup_button_upgrade, "field 'mButtonUpgrade' and method 'upgrade'");
        viewButtonUpgrade = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.upgrade();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        ProviderSettingsFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target first makes a second unbind throw at the check above.
        this.target = null;

        target.mProvidersInfo = null;
        target.mBackupOptions = null;
        target.mCloseDeleteBackupWarning = null;
        target.mDeleteBackupWarningWindow = null;
        target.mDeleteBackupWarningText = null;
        target.mButtonUpgrade = null;

        viewCloseDeleteBackupWarning.setOnClickListener(null);
        viewCloseDeleteBackupWarning = null;
        viewButtonUpgrade.setOnClickListener(null);
        viewButtonUpgrade = null;
    }
}
