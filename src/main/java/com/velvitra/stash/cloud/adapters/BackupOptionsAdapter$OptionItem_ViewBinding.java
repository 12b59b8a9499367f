/*
 * Binds the three views of a backup option row to the OptionItem holder's public fields by
 * resource id, and clears them again on unbind. The constructor runs when OptionItem calls
 * ButterKnife.bind, and each lookup throws if the id is absent from the row or the view has
 * another type.
 */
package com.velvitra.stash.cloud.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.velvitra.stash.R;
import com.velvitra.stash.widgets.SwitchCustom;

import butterknife.internal.Utils;

public class BackupOptionsAdapter$OptionItem_ViewBinding implements Unbinder {
    private BackupOptionsAdapter.OptionItem target;

    @UiThread
    public BackupOptionsAdapter$OptionItem_ViewBinding(BackupOptionsAdapter.OptionItem target, View source) {
        this.target = target;

        target.mTitle = Utils.findRequiredViewAsType(source, R.id.backup_title, "field 'mTitle'", TextView.class);
        target.mSubTitle = Utils.findRequiredViewAsType(source, R.id.backup_subtitle, "field 'mSubTitle'", TextView.class);
        target.mSwitch = Utils.findRequiredViewAsType(source, R.id.backup_provider_switch, "field 'mSwitch'", SwitchCustom.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        BackupOptionsAdapter.OptionItem target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target before the fields makes a second unbind call hit the check above and
        // throw.
        this.target = null;

        target.mTitle = null;
        target.mSubTitle = null;
        target.mSwitch = null;
    }
}
