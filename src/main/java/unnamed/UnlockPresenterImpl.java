/*
 * Asks the navigator for the unlock-method chooser under request code 1100, then opens the gallery
 * once that request returns RESULT_OK. The view is held only between attachView and onDone.
 */
package unnamed;

import android.app.Activity;

public final class UnlockPresenterImpl implements UnlockContract.UnlockPresenter {

    private final UnlockContract.UnlockNavigator navigator;

    private UnlockContract.UnlockView view;

    public UnlockPresenterImpl(UnlockContract.UnlockNavigator navigator) {
        this.navigator = navigator;
    }

    @Override
    public void onUnlockRequested() {
        navigator.openUnlockMethods(1100);
    }

    @Override
    public void attachView(UnlockContract.UnlockView view) {
        this.view = view;
    }

    @Override
    public void onDone() {
        this.view = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode) {
        // Other request codes and cancelled results are ignored.
        if(requestCode == 1100 && resultCode == Activity.RESULT_OK) {
            navigator.openGallery();
        }
    }
}
