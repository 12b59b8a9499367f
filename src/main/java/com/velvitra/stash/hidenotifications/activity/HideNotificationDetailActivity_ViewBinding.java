/*
 * Copies the detail activity's three toolbar views from the inflated layout into its fields, and
 * unbind sets those fields back to null. unbind may run only once: the first call clears target,
 * so a second call throws IllegalStateException.
 */
package com.velvitra.stash.hidenotifications.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.velvitra.stash.R;

import butterknife.internal.Utils;

public class HideNotificationDetailActivity_ViewBinding implements Unbinder {
  private HideNotificationDetailActivity target;

  @UiThread
  public HideNotificationDetailActivity_ViewBinding(HideNotificationDetailActivity target,
      View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent or the view has another type, and the
    // quoted string names the field in that error.
    target.mToolbarText = Utils.findRequiredViewAsType(source, R.id.activity_base_toolbar_text, "field 'mToolbarText'", TextView.class);
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.activity_base_toolbar, "field 'mToolbar'", Toolbar.class);
    target.mToolbarMenu = Utils.findRequiredViewAsType(source, R.id.activity_base_toolbar_menu_image, "field 'mToolbarMenu'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HideNotificationDetailActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    this.target = null;

    target.mToolbarText = null;
    target.mToolbar = null;
    target.mToolbarMenu = null;
  }
}
