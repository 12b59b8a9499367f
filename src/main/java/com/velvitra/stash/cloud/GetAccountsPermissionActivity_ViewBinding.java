/*
 * Connects GetAccountsPermissionActivity to its layout. It finds both buttons in the source view,
 * stores the not-now button in the activity's field, and routes their clicks to onClick and
 * grantAccess through debouncing listeners. unbind undoes this once, clearing the field, both
 * listeners and its own references.
 */
package com.velvitra.stash.cloud;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;

import com.velvitra.stash.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class GetAccountsPermissionActivity_ViewBinding implements Unbinder
{
    private GetAccountsPermissionActivity target;

    private View notNowView;

    private View grantAccessView;

    @UiThread
    public GetAccountsPermissionActivity_ViewBinding(GetAccountsPermissionActivity target, View source)
    {
        this.target = target;

        View view;
        // findRequiredView throws, naming the field and method in its description, if the id is
        // absent, so a layout lacking either button cannot bind.
        view = Utils.findRequiredView(source, R.id.button_storage_not_now, "field 'buttonStorageNotNow' and method 'onClick'");
        target.buttonStorageNotNow = Utils.findRequiredViewAsType(view, R.id.button_storage_not_now, "field 'buttonStorageNotNow'", Button.class);
        notNowView = view;
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View view)
            {
                target.onClick();
            }
        });
        grantAccessView = Utils.findRequiredView(source, R.id.button_storage_grant_access, "method 'grantAccess'");
        grantAccessView.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View view)
            {
                target.grantAccess();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind()
    {
        GetAccountsPermissionActivity target = this.target;
        if(target == null)
        {
            // A second unbind throws, because the first one set target to null.
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.buttonStorageNotNow = null;

        notNowView.setOnClickListener(null);
        notNowView = null;
        grantAccessView.setOnClickListener(null);
        grantAccessView = null;
    }
}
