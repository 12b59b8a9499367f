package com.velvitra.stash.cloud;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.velvitra.stash.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

/**
 * Binds the provider logo, account email and toolbar fields and the no-thanks click handler.
 */
public class RecoveryCloudAccountActivity_ViewBinding implements Unbinder
{
    private RecoveryCloudAccountActivity target;

    private View noThanksView;

    @UiThread
    public RecoveryCloudAccountActivity_ViewBinding(final RecoveryCloudAccountActivity target, View source)
    {
        this.target = target;

        // findRequiredViewAsType throws when the view is missing or of another type. The quoted
        // name appears in that error.
        target.mProviderLogo = Utils.findRequiredViewAsType(source, R.id.id_provider_image, "field 'mProviderLogo'", ImageView.class);
        target.mEmailText = Utils.findRequiredViewAsType(source, R.id.cloud_recovery_account_email, "field 'mEmailText'", TextView.class);
        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
        noThanksView = Utils.findRequiredView(source, R.id.no_thanks, "method 'onRecoveryNo'");
        // The debouncing listener ignores a click that comes before the previous one is handled,
        // so onRecoveryNo does not run twice in a row.
        noThanksView.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View view)
            {
                target.onRecoveryNo();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind()
    {
        RecoveryCloudAccountActivity target = this.target;
        if(target == null)
        {
            // Unbind works once. A second call throws.
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mProviderLogo = null;
        target.mEmailText = null;
        target.mToolbar = null;

        // Clearing the listener drops its reference to the activity, so a late click cannot reach
        // it after unbind.
        noThanksView.setOnClickListener(null);
        noThanksView = null;
    }
}
