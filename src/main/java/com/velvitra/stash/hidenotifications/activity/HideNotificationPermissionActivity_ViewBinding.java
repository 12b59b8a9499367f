/*
 * Connects the permission activity's grant and deny buttons to grantAccess and denyAccess. Each
 * button is kept so unbind can remove its listener. Both listeners are ButterKnife
 * DebouncingOnClickListener instances, which ignore further clicks until the next frame after one
 * is handled.
 */
package com.velvitra.stash.hidenotifications.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;

import com.velvitra.stash.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class HideNotificationPermissionActivity_ViewBinding implements Unbinder {
  private HideNotificationPermissionActivity target;

  /**
   * Kept only so unbind can clear the listener set on this button.
   */
  private View grantAccessView;

  private View denyAccessView;

  @UiThread
  public HideNotificationPermissionActivity_ViewBinding(final HideNotificationPermissionActivity target,
      View source) {
    this.target = target;

    View view;
    // The quoted string names the bound method in the error thrown when the button id is missing
    // from the layout.
    view = Utils.findRequiredView(source, R.id.button_grant_access, "method 'grantAccess'");
    grantAccessView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.grantAccess();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_deny_access, "method 'denyAccess'");
    denyAccessView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.denyAccess();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    HideNotificationPermissionActivity target = this.target;
    // A second unbind throws, because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    this.target = null;

    // Removing the listeners drops the anonymous classes, which hold the activity captured as
    // target.
    grantAccessView.setOnClickListener(null);
    grantAccessView = null;
    denyAccessView.setOnClickListener(null);
    denyAccessView = null;
  }
}
