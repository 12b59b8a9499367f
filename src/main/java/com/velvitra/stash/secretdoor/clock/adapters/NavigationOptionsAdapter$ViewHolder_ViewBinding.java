/*
 * Binds a navigation tile holder's icon and label from its item view and clears them on unbind.
 * Because target is nulled on the first unbind, calling it again throws IllegalStateException.
 */
package com.velvitra.stash.secretdoor.clock.adapters;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.velvitra.stash.R;

import butterknife.internal.Utils;

public class NavigationOptionsAdapter$ViewHolder_ViewBinding implements Unbinder {
  private NavigationOptionsAdapter.ViewHolder target;

  @UiThread
  public NavigationOptionsAdapter$ViewHolder_ViewBinding(NavigationOptionsAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // Each required lookup throws if the id is absent or the view has the wrong type, so the item
    // layout must contain both an ImageView icon and a TextView alias.
    target.mIcon = Utils.findRequiredViewAsType(source, R.id.icon, "field 'mIcon'", ImageView.class);
    target.mAlias = Utils.findRequiredViewAsType(source, R.id.alias, "field 'mAlias'", TextView.class);
  }

    @Override
    public void unbind() {
        NavigationOptionsAdapter.ViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.mAlias = null;
        target.mIcon = null;
    }
}
