/*
 * Binds RenameFolderAlertFragment to views in a given root. The edit and title views are assigned
 * to the fragment's fields, and the two button views get debounced click listeners that call
 * okClick and cancel. The button views are kept so that unbind can remove their listeners. unbind
 * works once; a second call throws because the target has already been cleared.
 */
package com.velvitra.stash.gallery.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;

import butterknife.Unbinder;

import com.velvitra.stash.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class RenameFolderAlertFragment_ViewBinding implements Unbinder {
  private RenameFolderAlertFragment target;

  /**
   * Kept only so unbind can detach the listener it set; viewCancel serves the same role.
   */
  private View viewOk;

  private View viewCancel;

  @UiThread
  public RenameFolderAlertFragment_ViewBinding(final RenameFolderAlertFragment target,
      View source) {
    this.target = target;

    View view;
    // The quoted descriptions name the field or method in the exception thrown when a required
    // view is missing or has the wrong type.
    target.mEditName = Utils.findRequiredViewAsType(source, 2131296525, "field 'mEditName'", AppCompatEditText.class);
    target.mTextTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTextTitle'", AppCompatTextView.class);
    view = Utils.findRequiredView(source, 2131296877, "method 'okClick'");
    viewOk = view;
    // DebouncingOnClickListener drops a click that follows another too quickly, so a double tap
    // cannot run okClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.okClick();
      }
    });
    view = Utils.findRequiredView(source, 2131296425, "method 'cancel'");
    viewCancel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.cancel();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    RenameFolderAlertFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before anything else, so any later unbind hits the check above and throws.
    this.target = null;

    target.mEditName = null;
    target.mTextTitle = null;

    viewOk.setOnClickListener(null);
    viewOk = null;
    viewCancel.setOnClickListener(null);
    viewCancel = null;
  }
}
