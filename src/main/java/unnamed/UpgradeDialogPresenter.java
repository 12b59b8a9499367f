/*
 * Drives the upgrade-limit dialog: on attach it fills in the free limit, sets the header for
 * importing or non-importing mode, and records an "opened" event. The upgrade action opens the
 * upgrade screen. The cancel action records a stop-importing event, tells the DialogListener, and
 * closes the view. Every view call is skipped while no view is attached, which is the case before
 * attachView and after onDone.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

import com.velvitra.stash.fileprovider.StashFileController;

public final class UpgradeDialogPresenter implements UpgradeContract.Presenter {
   private final UpgradeDialogFragment.DialogListener listener;
   private final boolean importing;
   private final StashFileController fileController;
   private UpgradeContract.View2 view;
   private final UpgradeTracker tracker;

   public UpgradeDialogPresenter(StashFileController fileController, UpgradeTracker tracker, UpgradeDialogFragment.DialogListener listener, boolean importing) {
      Intrinsics.checkParameterIsNotNull(fileController, "fileController");
      Intrinsics.checkParameterIsNotNull(tracker, "tracker");
      Intrinsics.checkParameterIsNotNull(listener, "listener");
      this.fileController = fileController;
      this.tracker = tracker;
      this.listener = listener;
      this.importing = importing;
   }

   @Override
   public void attachView(Object view) {
      this.attachView((UpgradeContract.View2)view);
   }

   /**
    * The view is stored before updateView runs, because updateView only reaches the view through
    * this field. The opened event is recorded on every attach, including re-attaches.
    */
   public void attachView(UpgradeContract.View2 view) {
      Intrinsics.checkParameterIsNotNull(view, "view");
      this.view = view;
      this.updateView();
      this.tracker.trackOpened();
   }

   @Override
   public void onDone() {
      this.view = (UpgradeContract.View2)null;
   }

   public void onUpgradeClicked() {
      UpgradeContract.View2 currentView = this.view;
      if (currentView != null) {
         currentView.openUpgrade();
      }

   }

   /**
    * The tracker and listener run even when no view is attached, so stopping the import is
    * recorded and reported before any attempt to close.
    */
   public void onCancelClicked() {
      this.tracker.trackStopImporting();
      this.listener.onImportStopped();
      UpgradeContract.View2 currentView = this.view;
      if (currentView != null) {
         currentView.close();
      }

   }

   /**
    * In importing mode the header shows and the background stays inert. Otherwise the header is
    * hidden and a background tap is bound to cancel, so only the non-importing dialog can be
    * cancelled by tapping outside.
    */
   private final void updateView() {
      UpgradeContract.View2 limitView = this.view;
      if (limitView != null) {
         limitView.showFilesLimit(this.fileController.getFreeLimit());
      }

      UpgradeContract.View2 currentView;
      if (this.importing) {
         currentView = this.view;
         if (currentView != null) {
            currentView.showHeaderTitle();
         }
      } else {
         currentView = this.view;
         if (currentView != null) {
            currentView.hideHeaderTitle();
         }

         currentView = this.view;
         if (currentView != null) {
            currentView.bindBackgroundClick();
         }
      }

   }
}
