/*
 * Confirm dialog about the unlock method, on VaultSimpleDialog, with fixed texts, a tinted
 * authentication icon and a start-aligned description. The listener is set after construction
 * through setListener, and views looked up by id are cached until the view is destroyed.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.view.View;
import android.widget.TextView;

import com.velvitra.stash.widgets.VaultSimpleDialog;

import java.util.HashMap;

public final class UnlockMethodDialog extends VaultSimpleDialog {
   private VaultSimpleDialog.ButtonListener listener;
   private HashMap viewCache;

   @Override
   public String getTitle() {
      String title = this.getString(R.string.unlock_method_dialog_title);
      Intrinsics.checkExpressionValueIsNotNull(title, "getString(R.string.unlock_method_dialog_title)");
      return title;
   }

   @Override
   public String getDescription() {
      return this.getString(R.string.unlock_method_dialog_description);
   }

   @Override
   public String getConfirmText() {
      return this.getString(R.string.unlock_method_dialog_confirm);
   }

   @Override
   public String getCancelText() {
      return this.getString(R.string.unlock_method_dialog_cancel);
   }

   @Override
   public Drawable getTitleImage() {
      // getContext is null when the fragment is not attached; throwNpe then throws a
      // NullPointerException, so this should run only while attached.
      Context context = this.getContext();
      if (context == null) {
         Intrinsics.throwNpe();
      }

      Drawable d = ContextCompat.getDrawable(context, R.drawable.ic_authentication_icon);
      // A null drawable is returned as null, without a tint.
      if (d != null) {
         // The context is read a second time and checked again before tinting.
         Context tintContext = this.getContext();
         if (tintContext == null) {
            Intrinsics.throwNpe();
         }

         // Drawable.setTint exists from API 21 on.
         d.setTint(ContextCompat.getColor(tintContext, R.color.trusted_regular));
      }

      return d;
   }


   @Override
   public VaultSimpleDialog.ButtonListener getListener() {
      return this.listener;
   }

   public final void setListener(VaultSimpleDialog.ButtonListener listener) {
      Intrinsics.checkParameterIsNotNull(listener, "listener");
      this.listener = listener;
   }

   @Override
   public void onViewCreated( View view,  Bundle savedInstanceState) {
      Intrinsics.checkParameterIsNotNull(view, "view");
      super.onViewCreated(view, savedInstanceState);
      // Runs after super.onViewCreated so the base layout is in place before the description's
      // gravity changes to start.
      TextView descriptionView = (TextView)this.findCachedView(R.id.textDialogDescription);
      Intrinsics.checkExpressionValueIsNotNull(descriptionView, "textDialogDescription");
      descriptionView.setGravity(GravityCompat.START);
   }

   @Override
   public View findCachedView(int id) {
      if (this.viewCache == null) {
         this.viewCache = new HashMap();
      }

      // A stored null counts as a miss, so a missing id is looked up again on each call.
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
      // Cleared after super so no cached view outlives the destroyed layout.
      this.clearViewCache();
   }
}
