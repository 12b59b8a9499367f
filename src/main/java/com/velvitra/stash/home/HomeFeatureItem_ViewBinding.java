/*
 * Connects a HomeFeatureItem to the views in its inflated layout by copying each child, found by
 * id under the source view, into the matching field, and clears those fields again on unbind. Each
 * lookup is optional, so a missing id leaves its field null instead of failing.
 */
package com.velvitra.stash.home;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.velvitra.stash.R;

import butterknife.internal.Utils;

public class HomeFeatureItem_ViewBinding implements Unbinder {
  private HomeFeatureItem target;

  @UiThread
  public HomeFeatureItem_ViewBinding(HomeFeatureItem target, View source) {
    this.target = target;

    target.mIcon = Utils.findOptionalViewAsType(source, R.id.icon, "field 'mIcon'", ImageView.class);
    target.mTitle = Utils.findOptionalViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
    target.mTextOn = Utils.findOptionalViewAsType(source, R.id.text_on, "field 'mTextOn'", TextView.class);
    target.mTextOff = Utils.findOptionalViewAsType(source, R.id.text_off, "field 'mTextOff'", TextView.class);
    target.mNotificationBadge = Utils.findOptionalViewAsType(source, R.id.notificationBadge, "field 'mNotificationBadge'", TextView.class);
    target.mDescription = Utils.findOptionalViewAsType(source, R.id.description, "field 'mDescription'", TextView.class);
    target.mButton = Utils.findOptionalViewAsType(source, R.id.btn, "field 'mButton'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HomeFeatureItem target = this.target;
    // A second unbind throws, because the first call clears the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the item's references to its child views.
    target.mIcon = null;
    target.mTitle = null;
    target.mTextOn = null;
    target.mTextOff = null;
    target.mNotificationBadge = null;
    target.mDescription = null;
    target.mButton = null;
  }
}
