/*
 * Confirmation dialog for stopping the sharing of a folder. It gives ConfirmDialogFragment its
 * title, its button labels and a message made by formatting a string resource with the folder
 * name.
 */
package unnamed;

import java.util.Arrays;
import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.StringCompanionObject;

public final class StopSharingDialog extends ConfirmDialogFragment {
  private HashMap viewCache;
  /**
   * setFolderName ignores null, so String.format always receives a non-null name.
   */
  private String folderName = "";

  @Override
  public String getTitle() {
    String title = getString(R.string.dialog_stop_sharing_title);
    Intrinsics.checkExpressionValueIsNotNull(title, "getString(R.string.dialog_stop_sharing_title)");
    return title;
  }

  @Override
  public String getMessage() {
    StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
    String message = getString(R.string.dialog_stop_sharing_description);
    Intrinsics.checkExpressionValueIsNotNull(message, "getString(R.string.dialo…stop_sharing_description)");
    Object[] args = new Object[]{this.folderName};
    // The folder name is the single format argument for the description resource.
    String formatted = String.format(message, Arrays.copyOf(args, args.length));
    Intrinsics.checkExpressionValueIsNotNull(formatted, "java.lang.String.format(format, *args)");
    return formatted;
  }

  @Override
  public String getPositiveText() {
    String text = getString(R.string.confirm);
    Intrinsics.checkExpressionValueIsNotNull(text, "getString(R.string.confirm)");
    return text;
  }

  @Override
  public String getNegativeText() {
    String text = getString(R.string.cancel);
    Intrinsics.checkExpressionValueIsNotNull(text, "getString(R.string.cancel)");
    return text;
  }

  public final void setFolderName(String folderName) {
    if (folderName != null) {
      this.folderName = folderName;
    }

  }

  /**
   * Empties the view cache if one was created, and does nothing otherwise; onDestroyView calls it
   * after the base class has torn down the view.
   */
  public void clearCache() {
    HashMap cache = this.viewCache;
    if (cache != null) {
      cache.clear();
    }

  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    this.clearCache();
  }
}
