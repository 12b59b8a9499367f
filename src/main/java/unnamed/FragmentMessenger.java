/*
 * Shows one progress dialog at a time for the whole process, held in static fields together with
 * the tag of the caller that created it. Only that owner's tag can dismiss it, while updateMessage
 * and updateProgress change it for any caller.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

import android.app.ProgressDialog;
import android.content.Context;

public final class FragmentMessenger {


  private static String owner;
  private static ProgressDialog dialog;

  public static final FragmentMessenger INSTANCE = new FragmentMessenger();


  private FragmentMessenger() {
  }

  public final void showLoadingResource(Context context, int style, boolean indeterminate, String whoCalled) {

    Intrinsics.checkParameterIsNotNull(context, "context");
    Intrinsics.checkParameterIsNotNull(whoCalled, "whoCalled");
    
    String loading = context.getResources().getString(R.string.loading);
    Intrinsics.checkExpressionValueIsNotNull((Object) loading, "context.resources.getString(R.string.loading)");
    showLoading(context, loading, style, indeterminate, whoCalled);
  }

  public final void showLoading(Context context, String message, int style, boolean indeterminate, String whoCalled) {

    Intrinsics.checkParameterIsNotNull(message, "message");
    Intrinsics.checkParameterIsNotNull(whoCalled, "whoCalled");
    
    // Clears the dialog only if this caller owns it; a dialog held by another owner survives, is
    // reused below with its message and style unchanged, and keeps its owner.
    dismiss(whoCalled);

    if (context == null) return;

    if (dialog == null) {
      owner = whoCalled;
      dialog = new ProgressDialog(context);
      dialog.setCancelable(false);
      dialog.setIndeterminate(indeterminate);
      dialog.setProgressStyle(style);
      dialog.setMessage(message);
    }

    if (!dialog.isShowing()) {
      try {
        // Any failure to show is swallowed, and the dialog reference stays set until its owner
        // dismisses it.
        dialog.show();
      } catch (Exception e) {
      }
    }
  }

  public final void updateMessage(String message) {

    Intrinsics.checkParameterIsNotNull(message, "message");
    
    if (dialog != null) {
      dialog.setMessage(message);
    }
  }

  public final void updateProgress(int progress) {
    
    if (dialog != null) {
      dialog.setProgress(progress);
    }
  }

  public final void dismiss(String whoCalled) {

    Intrinsics.checkParameterIsNotNull(whoCalled, "whoCalled");
    
    if (dialog != null && Intrinsics.areEqual(owner, whoCalled)) {
      if (dialog.isShowing()) {
        try {
          dialog.dismiss();
        } catch (Exception e) {
        }
      }
      // Dropping the reference makes the next showLoading build a fresh dialog.
      dialog = (ProgressDialog) null;
    }
  }
}
