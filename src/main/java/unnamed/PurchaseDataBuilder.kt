/*
 * Fills a single PurchaseData step by step. Each with call sets fields on that same instance and
 * returns the builder for chaining. build() then adds the app's package name, its versionCode and
 * the lowercase locale country and language. Every build() call returns the same object, so later
 * with calls also change a result that was already returned.
 */
package unnamed

import android.content.Context
import android.content.pm.PackageManager
import com.velvitra.billing.backend.PurchaseData
import java.util.Locale

class PurchaseDataBuilder(mContext: Context) {
    private val context: Context
    private val purchaseData: PurchaseData

    init {
        context = mContext
        purchaseData = PurchaseData()
    }

    fun withVelvitraId(velvitraId: String): PurchaseDataBuilder {
        purchaseData.velvitraId = velvitraId
        return this
    }

    fun withAppsflyerId(appsflyerId: String): PurchaseDataBuilder {
        purchaseData.appsflyerId = appsflyerId
        return this
    }

    fun withAdvertisingId(advertisingId: String): PurchaseDataBuilder {
        purchaseData.advertisingId = advertisingId
        return this
    }

    fun withProduct(sku: String, currencyCode: String, priceMicros: Long, token: String): PurchaseDataBuilder {
        purchaseData.productId = sku
        purchaseData.currencyCode = currencyCode
        // The price is stored in micros exactly as given; no conversion happens here.
        purchaseData.currencyPriceMicros = priceMicros
        purchaseData.token = token
        return this
    }

    fun withFeatures(features: ArrayList<String>): PurchaseDataBuilder {
        purchaseData.features = features
        return this
    }

    @Throws(PackageManager.NameNotFoundException::class)
    fun build(): PurchaseData {
        val packageName = context.packageName
        purchaseData.clientName = packageName
        val packageInfo = context.packageManager.getPackageInfo(packageName, 0)
        val locale = Locale.getDefault()
        purchaseData.clientVersion = packageInfo.versionCode
        // Lowercasing with Locale.US does not depend on the device locale. A default locale of
        // en_GB yields country gb and language en.
        purchaseData.clientCountry = locale.country.lowercase(Locale.US)
        purchaseData.clientLanguage = locale.language.lowercase(Locale.US)
        return purchaseData
    }
}
