/*
 * Groups the unlock contracts: a navigator that opens screens, a provider for it, a marker view,
 * and a presenter fed unlock requests and activity results.
 */
package unnamed;

public interface UnlockContract {

    interface UnlockView {}

    interface NavigatorProvider {
        UnlockNavigator getNavigator();
    }

    interface UnlockNavigator {
        void openUnlockMethods(Integer requestCode);

        void openGallery();

    }

    interface UnlockPresenter extends Callback<UnlockView> {
        void onUnlockRequested();

        void onActivityResult(int requestCode, int resultCode);
    }
}
