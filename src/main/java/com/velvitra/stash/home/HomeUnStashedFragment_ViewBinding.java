/*
 * Wires the fragment's add button to openAddDialog through a debouncing click listener, and
 * removes that listener on unbind. The button is a required view, so binding fails if the layout
 * has no btn_add.
 */
package com.velvitra.stash.home;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;

import com.velvitra.stash.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class HomeUnStashedFragment_ViewBinding implements Unbinder {
  private HomeUnStashedFragment target;

  /**
   * Kept so that unbind can remove the listener it installed.
   */
  private View addButton;

  @UiThread
  public HomeUnStashedFragment_ViewBinding(final HomeUnStashedFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btn_add, "method 'openAddDialog'");
    addButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.openAddDialog();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    HomeUnStashedFragment target = this.target;
    // Unbinding twice throws, since the first call clears the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    addButton.setOnClickListener(null);
    addButton = null;
  }
}
