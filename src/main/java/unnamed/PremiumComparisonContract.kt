package unnamed

import com.velvitra.stash.BaseActivity

/**
 * The credit-card trial offer: the free-versus-premium comparison with its two start-trial buttons
 * and the way back to free.
 */
interface PremiumComparisonContract {

    interface View {
        fun showComparison(comparisonItems: List<ComparisonFreePremium>)
        fun showFeatures(features: List<TrialDiscoveryPremiumFeatures>)
        fun showTrialPrice(value: Int)
        /**
         * Turned on while the store purchase runs; every purchase callback turns it off again.
         */
        fun showProgress(display: Boolean)
        fun getBaseActivity(): BaseActivity
        fun showMessage(errorResId: Int)
        fun closePaywall()
    }

    interface Presenter {
        fun attachView(view: View)
        fun detachView()
        fun onResume()
        /**
         * buttonIndex tells the two start-trial buttons apart for tracking.
         */
        fun startTrial(buttonIndex: Int)
        fun startFree()
    }
}
