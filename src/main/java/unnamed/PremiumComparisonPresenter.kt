package unnamed

import com.android.billingclient.api.BillingClient
import com.velvitra.stash.premium.activity.fragments.trial.TrialBenefitsTracker
import com.velvitra.stash.premium.data.PremiumManager

/**
 * Starts the credit-card trial of the offered plan through the store, or lets the user stay free.
 */
class PremiumComparisonPresenter(
        private val dataProvider: ComparisonDataProvider,
        private val subscriptionItem: SubscriptionItem,
        private val premiumManager: PremiumManager,
        private val tracker: TrialBenefitsTracker
) : PremiumComparisonContract.Presenter, PremiumManager.PurchaseCallback {

    /**
     * Null after detachView. Purchase callbacks can still arrive then, so each one goes through a
     * safe call.
     */
    private var view: PremiumComparisonContract.View? = null

    override fun attachView(view: PremiumComparisonContract.View) {
        this.view = view
        view.showComparison(dataProvider.getComparisonItems())
        view.showFeatures(dataProvider.getFeatures())
        view.showTrialPrice(subscriptionItem.trialDuration)
    }

    override fun detachView() {
        view = null
    }

    override fun onResume() {
        tracker.trackScreenShown(subscriptionItem.sku)
    }

    override fun startTrial(buttonIndex: Int) {
        // Tracked before the view check, so a click counts even when no view is attached.
        tracker.trackStartTrialClick(subscriptionItem.sku, subscriptionItem.trialDuration, buttonIndex)
        val currentView = view ?: return
        currentView.showProgress(true)
        premiumManager.startPurchase(currentView.getBaseActivity(), subscriptionItem, this)
    }

    override fun startFree() {
        tracker.trackStartFree(subscriptionItem.sku)
        // The need for the credit-card trial is cleared before the paywall closes.
        premiumManager.setNeedsCreditCardTrial(false)
        view?.closePaywall()
    }

    override fun onSuccess() {
        view?.showProgress(false)
        view?.closePaywall()
    }

    override fun onError(errorMsg: Int) {
        view?.showProgress(false)
        // Leaving the store's screen is no error.
        if (errorMsg != BillingClient.BillingResponse.USER_CANCELED) {
            view?.showMessage(errorMsg)
        }
    }

    override fun onFailure() {
        view?.showProgress(false)
        view?.showMessage(1001)
    }

    override fun onCancelled() {
        view?.showProgress(false)
    }
}
