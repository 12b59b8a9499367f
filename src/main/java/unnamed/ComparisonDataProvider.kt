package unnamed

import android.content.Context
import android.support.v4.content.ContextCompat
import com.velvitra.stash.R
import com.velvitra.stash.premium.data.VaultFeatures

/**
 * Content of the credit-card trial offer: the free-versus-premium rows, the free one naming the
 * free file limit, and a card per premium feature.
 */
class ComparisonDataProvider(private val context: Context, private val freeLimit: Int) {

    fun getComparisonItems(): List<ComparisonFreePremium> {
        val rows = ArrayList<ComparisonFreePremium>()
        // Storage row first: both tiers have it, the free text formatted with freeLimit, e.g. 50
        // files.
        rows.add(ComparisonFreePremium(context.getString(R.string.trial_comparison_storage), true, true,
                context.getString(R.string.trial_comparison_desc_storage_free, freeLimit),
                context.getString(R.string.trial_comparison_desc_unlimited)))
        // Features of both tiers, with empty descriptions so each shows as included.
        for (title in listOf(R.string.trial_comparison_encryption, R.string.trial_comparison_recovery,
                R.string.trial_comparison_cloud)) {
            rows.add(ComparisonFreePremium(context.getString(title), true, true, "", ""))
        }
        // Premium-only features: the free column shows not included.
        for (title in listOf(R.string.trial_comparison_ads_free, R.string.trial_comparison_shared_folder,
                R.string.trial_comparison_shared_camouflage, R.string.trial_comparison_break_in_alert,
                R.string.trial_comparison_fake_pin)) {
            rows.add(ComparisonFreePremium(context.getString(title), false, true, "", ""))
        }
        return rows
    }

    fun getFeatures(): List<TrialDiscoveryPremiumFeatures> {
        // One card per premium feature, in the order VaultFeatures gives them.
        return VaultFeatures.getPremiumFeatures().map {
            TrialDiscoveryPremiumFeatures(context.getString(it.title),
                    ContextCompat.getDrawable(context, it.icon), context.getString(it.headline))
        }
    }
}
