/*
 * Reports onboarding steps by sending each one as a BI event and, for most steps, also as a named
 * event through the inherited tracker methods. Accepting the terms and a successful import also
 * notify the install tracker singleton. Methods keep no state between calls.
 */
package com.velvitra.stash.onboarding

import android.content.Context
import com.velvitra.stash.account.SetupFlow
import com.velvitra.stash.analytics.InstallTracker
import com.velvitra.stash.analytics.bi.BiEvent
import com.velvitra.stash.authentication.AuthenticationController
import unnamed.AnalyticsTracker2

class OnboardingTracker(context: Context) : AnalyticsTracker2(context) {

    /**
     * The lowercased name is sent as the "option" value, so IMPORT_LATER is reported as
     * "import_later".
     */
    enum class OriginClick {
        IMPORT_NOW, IMPORT_LATER, LOG_IN
    }

    fun trackAcceptTerms(origin: OriginClick) {
        trackBiEvent(BiEvent.ONBOARDING__ACCEPTED_TERMS_CLICK, hashMapOf("option" to origin.name.lowercase()))
        trackEvent("onboarding_accept_terms")
        InstallTracker.getInstance(context).trackAcceptTerms()
    }

    fun trackWelcomeScreen() {
        trackBiEvent(BiEvent.ONBOARDING__ONBOARDING_WELCOME_SCREEN_IMPRESSION)
        trackEvent("onboarding_welcome_screen")
    }

    fun trackGrantAccessLanding() {
        trackBiEvent(BiEvent.ONBOARDING__GRANT_ACCESS_LANDING_SCREEN)
    }

    fun trackImportSuccess(files: Int, flow: SetupFlow) {
        // Precondition: a provider must be set for this context, or the !! throws before any event
        // is tracked.
        val providerId = AuthenticationController.getInstance().getProvider(context)?.id!!
        val extraData = hashMapOf(
                "provider" to providerId,
                "type" to flow.name.lowercase(),
                "files_count" to files)
        trackBiEvent(BiEvent.ONBOARDING__ONBOARDING_SUCCESSFULL, extraData)
        trackEvent("onboarding_reach_gallery", extraData)
        InstallTracker.getInstance(context).trackOnboardingSuccessful()
    }
}
