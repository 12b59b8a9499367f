/*
 * Shows a full-screen, non-cancelable dialog about the free file limit, either while files are
 * being imported or on its own, and implements the view side of UpgradeContract. A Factory stores
 * the importing flag in the fragment's arguments. onAttach takes the host as the DialogListener,
 * onViewCreated builds the presenter from the flag and that listener and attaches itself, and
 * onDestroyView detaches it. Button clicks go to the presenter, which calls back into the show,
 * hide, bind, close and openUpgrade methods. Views are looked up through a per-fragment cache that
 * is cleared with the view.
 */
package unnamed;

import kotlin.jvm.internal.DefaultConstructorMarker;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.os.Bundle;
import android.support.design.button.MaterialButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvitra.stash.fileprovider.StashFileController;
import com.velvitra.stash.launch.LaunchSource;
import com.velvitra.stash.premium.upgrade.UpgradeActivity;

import java.util.HashMap;

public final class UpgradeDialogFragment extends ConfigurableDialogFragment implements UpgradeContract.View2 {
   /**
    * Set in onViewCreated. Until then, presenterOf and onDestroyView throw the
    * uninitialized-property exception.
    */
   private UpgradeDialogPresenter presenter;
   private DialogListener listener;
   public static final UpgradeDialogFragment.Factory factory = new UpgradeDialogFragment.Factory((DefaultConstructorMarker)null);
   private HashMap findViewCache;

   /**
    * The click listeners use this to reach the presenter, so a click can only work after
    * onViewCreated has set it.
    */
   public static final UpgradeDialogPresenter presenterOf(UpgradeDialogFragment fragment) {
      UpgradeDialogPresenter currentPresenter = fragment.presenter;
      if (currentPresenter == null) {
         Intrinsics.throwUninitializedPropertyAccessException("presenter");
      }

      return currentPresenter;
   }

   /**
    * The host context must implement DialogListener, otherwise attaching fails with
    * IllegalStateException. Full-screen mode and non-cancelable mode are only set on the success
    * path.
    */
   @Override
   public void onAttach(Context context) {
      super.onAttach(context);
      if (context instanceof DialogListener) {
         this.listener = (DialogListener)context;
         this.setFullScreen(true);
         this.setDialogCancelable(false);
      } else {
         throw new IllegalStateException("Context should be an instance of DialogListener");
      }
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      Intrinsics.checkParameterIsNotNull(inflater, "inflater");
      // attachToRoot is false, so the container only supplies layout parameters and the fragment
      // framework adds the returned view itself.
      return inflater.inflate(2131492966, container, false);
   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      Intrinsics.checkParameterIsNotNull(view, "view");
      super.onViewCreated(view, savedInstanceState);
      // The presenter is built here rather than earlier because it needs the listener captured in
      // onAttach. attachView then triggers the first UI update, so the views it uses must already
      // be inflated.
      this.presenter = this.createPresenter();
      UpgradeDialogPresenter currentPresenter = this.presenter;
      if (currentPresenter == null) {
         Intrinsics.throwUninitializedPropertyAccessException("presenter");
      }

      currentPresenter.attachView((UpgradeContract.View2)this);
      ((MaterialButton)this.findCachedViewById(R.id.btnUpgradeNow)).setOnClickListener((View.OnClickListener)(new View.OnClickListener() {
         @Override
         public final void onClick(View view) {
            UpgradeDialogFragment.presenterOf(UpgradeDialogFragment.this).onUpgradeClicked();
         }
      }));
      ((TextView)this.findCachedViewById(R.id.buttonCancel)).setOnClickListener((View.OnClickListener)(new View.OnClickListener() {
         @Override
         public final void onClick(View view) {
            UpgradeDialogFragment.presenterOf(UpgradeDialogFragment.this).onCancelClicked();
         }
      }));
   }

   @Override
   public void onDestroyView() {
      // The presenter is detached so later callbacks can't touch the destroyed views, and the
      // cache is emptied because its entries belong to the old view hierarchy.
      super.onDestroyView();
      UpgradeDialogPresenter currentPresenter = this.presenter;
      if (currentPresenter == null) {
         Intrinsics.throwUninitializedPropertyAccessException("presenter");
      }

      currentPresenter.onDone();
      this.clearFindViewByIdCache();
   }

   @Override
   public void close() {
      // Dismissing only when visible avoids dismissing a dialog that is not on screen.
      if (this.isVisible()) {
         this.dismiss();
      }

   }

   @Override
   public void showHeaderTitle() {
      TextView headerTitle = (TextView)this.findCachedViewById(R.id.textHeaderTitle);
      Intrinsics.checkExpressionValueIsNotNull(headerTitle, "textHeaderTitle");
      // 0 is View.VISIBLE; the cancel label is switched to the string used in importing mode.
      headerTitle.setVisibility(0);
      ((TextView)this.findCachedViewById(R.id.buttonCancel)).setText(2131755297);
   }

   @Override
   public void hideHeaderTitle() {
      TextView headerTitle = (TextView)this.findCachedViewById(R.id.textHeaderTitle);
      Intrinsics.checkExpressionValueIsNotNull(headerTitle, "textHeaderTitle");
      // 8 is View.GONE, which removes the title from the layout, and the cancel button gets the
      // other label.
      headerTitle.setVisibility(8);
      ((TextView)this.findCachedViewById(R.id.buttonCancel)).setText(2131755295);
   }

   @Override
   public void bindBackgroundClick() {
      ((RelativeLayout)this.findCachedViewById(R.id.dialogBackground)).setOnClickListener((View.OnClickListener)(new View.OnClickListener() {
         @Override
         public final void onClick(View view) {
            UpgradeDialogFragment.presenterOf(UpgradeDialogFragment.this).onCancelClicked();
         }
      }));
   }

   @Override
   public void showFilesLimit(int filesLimit) {
      TextView filesLimitText = (TextView)this.findCachedViewById(R.id.textFilesLimit);
      Intrinsics.checkExpressionValueIsNotNull(filesLimitText, "textFilesLimit");
      // The limit fills two placeholders of the format string. For a limit of 50, both spots read
      // 50.
      filesLimitText.setText((CharSequence)this.getString(2131755315, new Object[]{filesLimit, filesLimit}));
   }

   @Override
   public void openUpgrade() {
      UpgradeActivity.Launcher launcher = UpgradeActivity.launcher;
      Context context = this.requireContext();
      Intrinsics.checkExpressionValueIsNotNull(context, "requireContext()");
      // The upgrade screen is launched with FREE_LIMIT_DIALOG as its source, then this dialog
      // closes itself.
      launcher.launch(context, LaunchSource.FREE_LIMIT_DIALOG);
      this.close();
   }

   /**
    * Wires the presenter's dependencies: the shared file controller and a tracker built from the
    * application context. The importing flag comes from the arguments and falls back to false when
    * there are no arguments, as with a fragment not built by the Factory.
    */
   private final UpgradeDialogPresenter createPresenter() {
      Context context = this.context;
      Intrinsics.checkExpressionValueIsNotNull(context, "mContext");
      StashFileController fileController = StashFileController.getInstance(context.getApplicationContext());
      Context baseContext = this.context;
      Intrinsics.checkExpressionValueIsNotNull(baseContext, "mContext");
      Context applicationContext = baseContext.getApplicationContext();
      Intrinsics.checkExpressionValueIsNotNull(applicationContext, "mContext.applicationContext");
      UpgradeTracker tracker = new UpgradeTracker(applicationContext);
      Bundle arguments = this.getArguments();
      boolean importing = arguments != null ? arguments.getBoolean("arg_is_importing", false) : false;
      Intrinsics.checkExpressionValueIsNotNull(fileController, "fileController");
      DialogListener dialogListener = this.listener;
      if (dialogListener == null) {
         Intrinsics.throwUninitializedPropertyAccessException("listener");
      }

      return new UpgradeDialogPresenter(fileController, tracker, dialogListener, importing);
   }

   public static final UpgradeDialogFragment importingInstance() {
      return factory.importingInstance();
   }

   public static final UpgradeDialogFragment newInstance() {
      return factory.newInstance();
   }

   /**
    * Views are found lazily and kept in a map keyed by id. Before a view exists, it returns null
    * without caching. An id that findViewById can't resolve is stored as null and looked up again
    * on the next call.
    */
   public View findCachedViewById(int id) {
      if (this.findViewCache == null) {
         this.findViewCache = new HashMap();
      }

      View cached = (View)this.findViewCache.get(id);
      if (cached == null) {
         View root = this.getView();
         if (root == null) {
            return null;
         }

         cached = root.findViewById(id);
         this.findViewCache.put(id, cached);
      }

      return cached;
   }

   /**
    * The map itself is kept and only emptied, so the next lookup refills it from the current view.
    */
   public void clearFindViewByIdCache() {
      HashMap cache = this.findViewCache;
      if (cache != null) {
         cache.clear();
      }

   }

   /**
    * Builds fragments that carry the importing flag in a Bundle, so the flag survives when the
    * framework recreates the fragment from its arguments.
    */
   public static final class Factory {
      public final UpgradeDialogFragment importingInstance() {
         return this.create(true);
      }

      public final UpgradeDialogFragment newInstance() {
         return this.create(false);
      }

      private final UpgradeDialogFragment create(boolean importing) {
         UpgradeDialogFragment fragment = new UpgradeDialogFragment();
         Bundle bundle = new Bundle();
         bundle.putBoolean("arg_is_importing", importing);
         fragment.setArguments(bundle);
         return fragment;
      }

      private Factory() {
      }

      public Factory(DefaultConstructorMarker marker) {
         this();
      }
   }

   /**
    * Implemented by the host context and called when the user stops importing from this dialog.
    */
   public interface DialogListener {
      void onImportStopped();
   }
}
