/*
 * Copies the notifications fragment's list layout and empty-state layout from the inflated view
 * into its fields, throwing an error that names the field if either is missing or has another
 * type. unbind sets both fields back to null and throws IllegalStateException if called a second
 * time.
 */
package com.velvitra.stash.hidenotifications.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;

import com.velvitra.stash.R;

import butterknife.internal.Utils;

public class HideNotificationNotificationsFragment_ViewBinding implements Unbinder {
  private HideNotificationNotificationsFragment target;

  @UiThread
  public HideNotificationNotificationsFragment_ViewBinding(HideNotificationNotificationsFragment target,
      View source) {
    this.target = target;

    target.mLayoutHasNotifications = Utils.findRequiredViewAsType(source, R.id.fragment_stash_hidenotification_notifications_layout, "field 'mLayoutHasNotifications'", RelativeLayout.class);
    target.mLayoutWithoutNotifications = Utils.findRequiredViewAsType(source, R.id.fragment_stash_hidenotification_notifications_empty_layout, "field 'mLayoutWithoutNotifications'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HideNotificationNotificationsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Clearing target first makes any later unbind fail the check above.
    this.target = null;

    target.mLayoutHasNotifications = null;
    target.mLayoutWithoutNotifications = null;
  }
}
