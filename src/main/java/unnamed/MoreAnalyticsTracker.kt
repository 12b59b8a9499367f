/*
 * Records clicks on the "More" menu. Each method builds one property map and sends it twice: once
 * as a BI event through trackBiEvent and once as a named event through trackEvent. The feature and
 * upgrade clicks add the account status as a string.
 */
package unnamed

import android.content.Context
import com.velvitra.stash.analytics.bi.BiEvent
import com.velvitra.stash.more.More
import com.velvitra.stash.more.features.MoreFeature
import com.velvitra.stash.premium.data.PremiumManager

class MoreAnalyticsTracker(context: Context) : AnalyticsTracker2(context) {

    fun trackMoreItemClick(info: More.OtherInfo) {
        val properties = HashMap<String, Any?>()
        // The item's name is lower-cased, so the same item always reports the same id regardless
        // of its case.
        properties["menu_item_id"] = info.name.lowercase()

        trackBiEvent(BiEvent.MENU__MENU_ITEM_CLICK, properties)
        trackEvent("more_item_click", properties)
    }

    fun trackFeatureClick(feature: MoreFeature) {
        val premiumManager = PremiumManager(getContext())
        // A new PremiumManager is built on each click, so the status is read fresh. The codes map
        // as 0 to "free", 1 to "trial" and 2 to "premium"; any other value becomes "unknown".
        val status = when (premiumManager.status) {
            0 -> "free"
            1 -> "trial"
            2 -> "premium"
            else -> "unknown"
        }

        val properties = HashMap<String, Any?>()
        properties["account_status"] = status

        trackBiEvent(BiEvent.PRIVACY_MANAGER__ON_CLICK_GO_TO_FEATURE, properties)
        trackEvent("more_feature_click", properties)
    }

    fun trackUpgradeClick() {
        val premiumManager = PremiumManager(getContext())
        // This is the same status mapping as in trackFeatureClick, so the two events report
        // matching account_status values.
        val status = when (premiumManager.status) {
            0 -> "free"
            1 -> "trial"
            2 -> "premium"
            else -> "unknown"
        }

        val properties = HashMap<String, Any?>()
        properties["account_status"] = status

        trackBiEvent(BiEvent.MENU__UPGRADE_FILE_PROGRESS_BAR_CLICK, properties)
        trackEvent("more_upgrade_click", properties)
    }
}
