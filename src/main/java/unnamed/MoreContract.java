/*
 * Combines the More screen's contracts into one presenter type, covering cross promo, account,
 * other info, profile, the feature list and item dismissal and attached to a View2 through
 * Callback. View2 joins the matching views and adds calls that show whether fake PIN is on or off.
 */
package unnamed;

import com.velvitra.stash.more.crosspromo.CrossPromoContract;

public interface MoreContract {

    interface Presenter extends CrossPromoContract.Presenter,
            Callback<View2>,
            AccountContract.AccountPresenter,
            OtherInfoContract.OtherInfoPresenter,
            ProfileContract.ProfilePresenter,
            PrivacyContract.FeatureListScreen,
            FeatureCallbacks.ItemDismissListener {
    }

    interface View2 extends AccountContract.AccountView,
            OtherInfoContract.OtherInfoView,
            ProfileContract.ProfileView,
            PrivacyContract.PrivacyView,
            FeatureCallbacks.StateListener {
        void showFakePinOn();

        void showFakePinOff();
    }
}
