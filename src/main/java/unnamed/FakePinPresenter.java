/*
 * Drives the fake PIN screen, where the feature counts as enabled only when the user has paid and
 * a fake PIN is stored. A toggle flips the shown switch, clears the stored fake PIN and closes the
 * view, so every toggle ends with no fake PIN.
 */
package unnamed;

import com.velvitra.stash.premium.data.PremiumManager;

public final class FakePinPresenter implements FakePinContract.Presenter {
    private final PremiumManager premiumManager;
    private final FakePinController pinController;
    private FakePinContract.View2 view;

    public FakePinPresenter(PremiumManager premiumManager, FakePinController fakePINController) {
        this.premiumManager = premiumManager;
        this.pinController = fakePINController;
    }

    @Override
    public void attachView(FakePinContract.View2 view) {
        this.view = view;
        view.setFakePinEnabled(this.isFakePinEnabled());
    }

    @Override
    public void onDone() {
        this.view = null;
    }

    @Override
    public void toggleFakePin() {
        FakePinContract.View2 attachedView = this.view;
        // The view is null after onDone, so each view call is guarded on its own.
        if (attachedView != null) {
            attachedView.setFakePinEnabled(!this.isFakePinEnabled());
        }

        // The PIN is cleared whatever its previous state was.
        this.pinController.clearPin();
        FakePinContract.View2 viewToClose = this.view;
        if (viewToClose != null) {
            viewToClose.close();
        }
    }

    private final boolean isFakePinEnabled() {
        return this.premiumManager.isPaid() && this.pinController.hasPin();
    }
}
