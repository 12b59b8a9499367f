/*
 * Sends analytics events about unlock method choices through trackBiEvent from AnalyticsTracker2.
 * Each method maps to one BiEvent and sends at most one parameter.
 */
package unnamed

import android.content.Context
import com.velvitra.stash.analytics.bi.BiEvent
import com.velvitra.stash.login.LoginController

class UnlockMethodTracker(context: Context) : AnalyticsTracker2(context) {
    fun trackUnlockMethodChosen(newUnlockMethod: LoginController.LoginMethods) {
        val params = HashMap<String, Any?>()
        // The alias is lower-cased, so an alias in any case gives the same value.
        params["method"] = newUnlockMethod.alias.lowercase()
        val event = BiEvent.UNLOCK_METHOD__METHOD_CHOSEN
        trackBiEvent(event, params)
    }

    fun trackShortcutChosen(isEnabled: Boolean) {
        val params = HashMap<String, Any?>()
        // Only two values are ever sent: "fingerprint" when enabled and "none" otherwise.
        params["shortcut"] = if (isEnabled) "fingerprint" else "none"
        val event = BiEvent.UNLOCK_METHOD__SHORTCUT_UNLOCK_CHOSEN
        trackBiEvent(event, params)

    }

    fun trackSetUpClicked() {
        val event = BiEvent.UNLOCK_METHOD__DIALOG_CLICK_SET_UP
        trackBiEvent(event)

    }

    fun trackNotNowClicked() {
        val event = BiEvent.UNLOCK_METHOD__DIALOG_CLICK_NOT_NOW
        trackBiEvent(event)

    }
}
