/*
 * Sends purchase details as a Volley POST to the given url with action=Purchase.register. The JSON
 * body is built once, in the init block, and getBody reuses it. getHeaders also uses it to derive
 * a sig_hash header from a SHA-256 hash of that same text. A 200 status reaches the listener as an
 * empty JSONObject; any other status becomes a ParseError for the error listener.
 */
package unnamed

import com.android.volley.NetworkResponse
import com.android.volley.ParseError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyLog
import com.android.volley.toolbox.HttpHeaderParser
import com.google.common.hash.HashFunction
import com.google.common.hash.Hashing
import com.velvitra.billing.backend.PurchaseData
import java.io.UnsupportedEncodingException
import java.nio.charset.Charset
import java.nio.charset.StandardCharsets
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class PurchaseRegisterRequest(url: String, purchaseData: PurchaseData,
                              private val mListener: Response.Listener<JSONObject>,
                              errorListener: Response.ErrorListener) : Request<JSONObject>(Method.POST, "$url?action=Purchase.register", errorListener) {
    /**
     * This is null when building the JSON failed. In that case getBody returns null, and
     * getHeaders fails on body!!.
     */
    private val body: String?
    override fun deliverResponse(response: JSONObject) {
        deliverParsedResponse(response)
    }

    private fun encryptSignature(data: String): String {
        // Any exception here is printed, and the header value falls back to an empty string.
        try {
            return NativeCipher.encryptToBase64(data)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }

    private fun buildJsonBody(purchaseData: PurchaseData): String? {
        return try {
            val jsonBody = JSONObject()
            // Values are copied from PurchaseData when the request is constructed; later changes
            // to that object do not reach the body.
            jsonBody.put("protocol_version", 1)
            jsonBody.put("client_name", purchaseData.clientName)
            jsonBody.put("client_version", purchaseData.clientVersion)
            jsonBody.put("client_platform", purchaseData.clientPlatform)
            jsonBody.put("client_language", purchaseData.clientLanguage)
            jsonBody.put("client_country", purchaseData.clientCountry)
            jsonBody.put("appflyer_id", purchaseData.appsflyerId)
            jsonBody.put("advertising_id", purchaseData.advertisingId)
            jsonBody.put("velvitra_id", purchaseData.velvitraId)
            // Product fields are nested under purchase_data, and features become a JSON array of
            // strings in list order.
            val productBody = JSONObject()
            productBody.put("product_id", purchaseData.productId)
            productBody.put("type", purchaseData.type)
            productBody.put("currency_code", purchaseData.currencyCode)
            productBody.put("currency_price", purchaseData.currencyPriceMicros)
            productBody.put("token", purchaseData.token)
            jsonBody.put("purchase_data", productBody)
            val featuresArray = JSONArray()
            for (feature in purchaseData.features) {
                featuresArray.put(feature)
            }
            jsonBody.put("features", featuresArray)
            jsonBody.toString()
        } catch (e: JSONException) {
            // The error is passed to deliverError, and the body stays null.
            deliverError(ParseError(e))
            null
        }
    }

    override fun getHeaders(): Map<String, String> {
        val headers: MutableMap<String, String> = HashMap()
        val hasher: HashFunction = Hashing.sha256()
        // The hash covers the same UTF-8 text that getBody sends. Guava's HashCode.toString yields
        // lowercase hex, and encryptSignature receives that hex text rather than the raw digest.
        val hash = hasher.hashString(body!!, StandardCharsets.UTF_8)
        headers["sig_hash"] = encryptSignature(hash.toString())
        return headers
    }

    protected fun deliverParsedResponse(response: JSONObject) {
        mListener.onResponse(response)
    }

    override fun getBodyContentType(): String? {
        return contentType
    }

    override fun getBody(): ByteArray? {
        var body: ByteArray? = null
        try {
            // A null body is turned into IllegalStateException, so it is logged as an empty
            // request and null is returned.
            body = this.body?.toByteArray(Charset.forName(PROTOCOL_CHARSET)) ?: throw IllegalStateException()
        } catch (uee: UnsupportedEncodingException) {
            VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", this.body, PROTOCOL_CHARSET)
        } catch (e: IllegalStateException) {
            VolleyLog.wtf("Empty JSON Request")
        }
        return body
    }

    override fun parseNetworkResponse(response: NetworkResponse): Response<JSONObject> {
        return if (response.statusCode == 200) {
            // The response payload is not parsed. Success carries a new empty JSONObject, plus
            // cache headers taken from the response.
            Response.success(JSONObject(), HttpHeaderParser.parseCacheHeaders(response))
        } else {
            Response.error(ParseError(IllegalStateException("Received code " + response.statusCode)))
        }
    }

    companion object {
        private const val PROTOCOL_CHARSET = "utf-8"
        private val contentType = String.format("application/json; charset=%s", PROTOCOL_CHARSET)
    }

    init {
        body = buildJsonBody(purchaseData)
    }
}
