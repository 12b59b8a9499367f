/*
 * Assigns ProviderSetupFragment's provider grid field from its layout, throwing if the id is
 * missing, and nulls the field again on unbind.
 */
package com.velvitra.stash.cloud.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;

import com.velvitra.stash.R;

import butterknife.internal.Utils;

public class ProviderSetupFragment_ViewBinding implements Unbinder {
    private ProviderSetupFragment target;

    @UiThread
    public ProviderSetupFragment_ViewBinding(ProviderSetupFragment target, View source) {
        this.target = target;

        // Runs from ButterKnife.bind in onCreateView, before the adapter is set on the list.
        target.mProviderList = Utils.findRequiredViewAsType(source, R.id.cloud_provider_list, "field 'mProviderList'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ProviderSetupFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target first makes any second unbind throw at the check above.
        this.target = null;

        target.mProviderList = null;
    }
}
