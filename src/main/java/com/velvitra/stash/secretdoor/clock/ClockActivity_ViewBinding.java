/*
 * Binds ClockActivity's TextClock by view id and clears it on unbind; because unbind nulls target,
 * calling it a second time throws IllegalStateException.
 */
package com.velvitra.stash.secretdoor.clock;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextClock;

import butterknife.Unbinder;

import com.velvitra.stash.R;

import butterknife.internal.Utils;

public class ClockActivity_ViewBinding implements Unbinder {
  private ClockActivity target;

  @UiThread
  public ClockActivity_ViewBinding(ClockActivity target, View source) {
    this.target = target;

    // The required lookup throws if the id is missing or the view is not a TextClock.
    target.mClock = Utils.findRequiredViewAsType(source, R.id.clock, "field 'mClock'", TextClock.class);
  }

    @Override
    public void unbind() {
        ClockActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.mClock = null;
    }
}
