/*
 * Supplies the title, body and button texts for a confirm dialog about deleting items after
 * import, on top of VaultSimpleDialog. The base class drives the layout. This class adds start
 * alignment of the description and a lazily built id-to-view cache that is emptied when the view
 * is destroyed. getListener returns null until setListener is called.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.view.View;
import android.widget.TextView;

import com.velvitra.stash.widgets.VaultSimpleDialog;

import java.util.HashMap;

public final class DeleteAfterImportDialog extends VaultSimpleDialog {
   private VaultSimpleDialog.ButtonListener listener;
   private HashMap viewCache;

   @Override
   public VaultSimpleDialog.ButtonListener getListener() {
      return this.listener;
   }

   public final void setListener( VaultSimpleDialog.ButtonListener listener) {
      Intrinsics.checkParameterIsNotNull(listener, "listener");
      this.listener = listener;
   }

   @Override
   public void onViewCreated( View view,  Bundle savedInstanceState) {
      Intrinsics.checkParameterIsNotNull(view, "view");
      super.onViewCreated(view, savedInstanceState);
      // findCachedView returns null while no view exists; by the time onViewCreated runs the
      // fragment's view is set, so the lookup can reach textDialogDescription here.
      TextView descriptionView = (TextView)this.findCachedView(R.id.textDialogDescription);
      Intrinsics.checkExpressionValueIsNotNull(descriptionView, "textDialogDescription");
      descriptionView.setGravity(GravityCompat.START);
   }

   @Override
   public String getTitle() {
      String s = getString(R.string.delete_after_import_dialog_title);
      Intrinsics.checkExpressionValueIsNotNull(s, "getString(R.string.delet\u2026fter_import_dialog_title)");
      return s;
   }

   @Override
   public String getDescription() {
      return getString(R.string.delete_after_import_dialog_description);
   }

   @Override
   public String getConfirmText() {
      return this.getString(R.string.delete_after_import_dialog_delete_button);
   }

   @Override
   public String getCancelText() {
      return this.getString(R.string.delete_after_import_dialog_keep_button);
   }


   @Override
   public View findCachedView(int id) {
      if (this.viewCache == null) {
         this.viewCache = new HashMap();
      }

      // On a miss the id is looked up under the fragment's root view and the result is stored; a
      // stored null still reads as a miss, so a missing id is searched again on each call.
      View view = (View)this.viewCache.get(id);
      if (view == null) {
         View rootView = this.getView();
         if (rootView == null) {
            return null;
         }
         view = rootView.findViewById(id);
         this.viewCache.put(id, view);
      }

      return view;
   }

   public void clearViewCache() {
      if (this.viewCache != null) {
         this.viewCache.clear();
      }

   }

   @Override
   public void onDestroyView() {
      super.onDestroyView();
      // Clearing here drops views of the destroyed layout, so a recreated view is looked up
      // afresh.
      this.clearViewCache();
   }
}
