/*
 * Dialog for an ending trial, built on VaultSimpleDialog, with a title that depends on the count,
 * fixed texts and an icon. Instances come from Companion.newInstance, which sets count and
 * listener directly; the plain constructor alone leaves count 0 and listener null. Views are
 * cached by id until the view is destroyed.
 */
package unnamed;

import kotlin.jvm.internal.DefaultConstructorMarker;

import kotlin.jvm.internal.Intrinsics;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.velvitra.stash.widgets.VaultSimpleDialog;

import java.util.Arrays;
import java.util.HashMap;

public final class TrialEndingDialog extends VaultSimpleDialog {
   public static final TrialEndingDialog.Companion Companion = new TrialEndingDialog.Companion((DefaultConstructorMarker)null);
   /**
    * Number filled into the title; only the value 1 selects the singular string.
    */
   private int count;
   private VaultSimpleDialog.ButtonListener listener;
   private HashMap viewCache;

   @Override
   public String getTitle() {
      String title;
      // A count of 1 fills 1 into the singular format; 0, 3 or any other value goes into the
      // plural format.
      if (this.count == 1) {
         String string = this.getString(R.string.dialog_trial_ending_title_singular);
         Intrinsics.checkExpressionValueIsNotNull(string, "getString(R.string.dialo…al_ending_title_singular)");
         // Wrapped in an array and copied so String.format receives the count as its single
         // varargs argument.
         Object[] args = new Object[]{this.count};
         String formatted = String.format(string, Arrays.copyOf(args, args.length));
         Intrinsics.checkExpressionValueIsNotNull(formatted, "java.lang.String.format(format, *args)");
         title = formatted;
      } else {
         String string = this.getString(R.string.dialog_trial_ending_title);
         Intrinsics.checkExpressionValueIsNotNull(string, "getString(R.string.dialog_trial_ending_title)");
         Object[] args = new Object[]{this.count};
         String formatted = String.format(string, Arrays.copyOf(args, args.length));
         Intrinsics.checkExpressionValueIsNotNull(formatted, "java.lang.String.format(format, *args)");
         title = formatted;
      }

      return title;
   }

   @Override
   public String getDescription() {
      return this.getString(R.string.dialog_trial_ending_description);
   }

   @Override
   public String getConfirmText() {
      return this.getString(R.string.vault_trial_dialog_ok_button);
   }

   @Override
   public String getCancelText() {
      return this.getString(R.string.generic_not_now);
   }

   @Override
   public Drawable getTitleImage() {
      // requireContext throws if the dialog is not attached, rather than returning null.
      return ContextCompat.getDrawable(this.requireContext(), R.drawable.ic_trial_congratulations_icon);
   }

   @Override
   public VaultSimpleDialog.ButtonListener getListener() {
      return this.listener;
   }

   @Override
   public View findCachedView(int id) {
      if (this.viewCache == null) {
         this.viewCache = new HashMap();
      }

      // Same lazy cache as the other dialogs: a miss looks the view up under the root view and
      // stores it; with no root view yet, null is returned and nothing is cached.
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

   @Override
   public void clearViewCache() {
      if (this.viewCache != null) {
         this.viewCache.clear();
      }

   }

   @Override
   public void onDestroyView() {
      super.onDestroyView();
      this.clearViewCache();
   }

   public static final class Companion {
      private Companion() {
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }

      /**
       * count is not checked here, so 0 or a negative value reaches the plural title.
       */
      public final TrialEndingDialog newInstance(int count,  VaultSimpleDialog.ButtonListener dialogListener) {
         Intrinsics.checkParameterIsNotNull(dialogListener, "dialogListener");
         TrialEndingDialog dialog = new TrialEndingDialog();
         dialog.count = count;
         dialog.listener = dialogListener;
         return dialog;
      }
   }
}
