/*
 * Wires ClockTutorialActivity's pager, tab layout and enable button by view id, and sends button
 * clicks to onEnableClick through a debouncing listener. unbind clears the fields and the listener
 * and nulls target, so a second unbind throws IllegalStateException.
 */
package com.velvitra.stash.secretdoor.clock;

import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;

import com.velvitra.stash.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ClockTutorialActivity_ViewBinding implements Unbinder {
  private ClockTutorialActivity target;

  private View enableView;

  @UiThread
  public ClockTutorialActivity_ViewBinding(final ClockTutorialActivity target, View source) {
    this.target = target;

    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", ViewPager.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabLayout, "field 'tabLayout'", TabLayout.class);
    // The button is kept in a field because unbind needs it to remove the listener.
    enableView = Utils.findRequiredView(source, R.id.btnEnable, "method 'onEnableClick'");
    // The debouncing listener drops rapid repeat taps, so a quick double tap applies the theme and
    // finishes only once.
    enableView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onEnableClick();
      }
    });
  }

    @Override
    public void unbind() {
        ClockTutorialActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.tabLayout = null;
        target.viewPager = null;
        // Removing the listener drops the reference to the activity held by the anonymous class.
        enableView.setOnClickListener(null);
        enableView = null;
    }
}
