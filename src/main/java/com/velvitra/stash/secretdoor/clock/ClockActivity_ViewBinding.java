package com.velvitra.stash.secretdoor.clock;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextClock;

import butterknife.Unbinder;

import com.velvitra.stash.R;

import unnamed.ViewFinder;

public class ClockActivity_ViewBinding implements Unbinder {
  private ClockActivity target;

  @UiThread
  public ClockActivity_ViewBinding(ClockActivity target, View source) {
    this.target = target;

    // The quoted description names the field in the error raised when the view is absent from the
    // layout.
    target.mClock = ViewFinder.findRequiredViewAsType(source, R.id.clock, "field 'mClock'", TextClock.class);
  }
}
