/*
 * Declares the two sides of the upgrade dialog: a presenter type that only takes Callback's
 * methods, and the view operations UpgradeDialogPresenter drives on UpgradeDialogFragment.
 */
package unnamed;

public interface UpgradeContract {
   public interface Presenter extends Callback {
   }

   public interface View2 {
      void close();

      void showHeaderTitle();

      void hideHeaderTitle();

      void bindBackgroundClick();

      void showFilesLimit(int limit);

      void openUpgrade();
   }
}
