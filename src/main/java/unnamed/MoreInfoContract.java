/*
 * Pairs a more-info view, which shows content, loading and errors, with a presenter bound through
 * Callback that loads plans, selects one and starts a purchase.
 */
package unnamed;

public interface MoreInfoContract {
    interface MoreInfoView {
        void showContent();
        void showError(int errorCode);
        void showLoading();
        void hideLoading();
        void showPlansError();
    }

    interface MoreInfoPresenter extends Callback<MoreInfoView> {
        void selectPlan(int position);
        void loadPlans();
        void onPurchaseClick();
    }
}
