/*
 * Binds the five views of a provider info row (icon, account email, storage progress bar, quota
 * text and file count text) to the ProviderInfoItem holder's fields by id, and clears them on
 * unbind. It runs when ProviderInfoItem calls ButterKnife.bind, and the lookup throws if an id is
 * missing from the row layout or names a view of another type.
 */
package com.velvitra.stash.cloud.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;

import com.velvitra.stash.R;

import butterknife.internal.Utils;

public class ProvidersInfoAdapter$ProviderInfoItem_ViewBinding implements Unbinder {
    private ProvidersInfoAdapter.ProviderInfoItem target;

    @UiThread
    public ProvidersInfoAdapter$ProviderInfoItem_ViewBinding(ProvidersInfoAdapter.ProviderInfoItem target, View source) {
        this.target = target;

        // Each description string names the holder field, so a failed lookup reports which field
        // lacked its view.
        target.mProviderIcon = Utils.findRequiredViewAsType(source, R.id.cloud_setup_icon, "field 'mProviderIcon'", ImageView.class);
        target.mUserEmail = Utils.findRequiredViewAsType(source, R.id.backup_account_email, "field 'mUserEmail'", TextView.class);
        target.mStorageInfoProgress = Utils.findRequiredViewAsType(source, R.id.backup_account_progress, "field 'mStorageInfoProgress'", ProgressBar.class);
        target.mStorageInfoText = Utils.findRequiredViewAsType(source, R.id.backup_account_quota, "field 'mStorageInfoText'", TextView.class);
        target.mStorageCountFilesText = Utils.findRequiredViewAsType(source, R.id.backup_account_file_number, "field 'mStorageCountFilesText'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ProvidersInfoAdapter.ProviderInfoItem target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Nulling target first means a repeated unbind call fails at the check above instead of
        // clearing the fields twice.
        this.target = null;

        target.mProviderIcon = null;
        target.mUserEmail = null;
        target.mStorageInfoProgress = null;
        target.mStorageInfoText = null;
        target.mStorageCountFilesText = null;
    }
}
