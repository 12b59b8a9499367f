/*
 * Shows the premium trial welcome screen and records an impression when it is created. Both the
 * continue button and back record a start-trial click with the trial SKU and the days left, then
 * leave the screen. The tracker and the premium manager are built lazily from the base context.
 */
package com.velvitra.stash.premium.activity.trial

import android.os.Bundle
import android.support.design.button.MaterialButton
import android.support.v7.widget.Toolbar
import com.velvitra.stash.BaseActivity
import com.velvitra.stash.R
import com.velvitra.stash.premium.data.PremiumManager
import unnamed.TrialAnalyticsTracker
import unnamed.ViewIds

class WelcomeGiftActivity : BaseActivity() {

    private val tracker by lazy { TrialAnalyticsTracker(baseContext) }
    private val premiumManager by lazy { PremiumManager(baseContext) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_welcome_gift)

        with(findViewById<Toolbar>(ViewIds.Id.toolbar)) {
            title = getString(R.string.premium_trial_welcome_title)
            setNavigationIcon(R.drawable.ic_close_toolbar_black)
        }

        setSupportActionBar(findViewById(ViewIds.Id.toolbar))

        supportActionBar?.let { supportActionBar ->
            supportActionBar.setHomeButtonEnabled(true)
            supportActionBar.setDisplayHomeAsUpEnabled(true)
        }

        tracker.trackWelcomeTrialScreen()

        findViewById<MaterialButton>(ViewIds.Id.buttonContinue)
                .setOnClickListener { trackAndFinish() }
    }

    override fun onBackPressed() {
        trackAndFinish()
    }

    /**
     * Calls super.onBackPressed directly so the overridden onBackPressed is not entered again,
     * which would record the click twice or recurse.
     */
    private fun trackAndFinish() {
        tracker.trackStartTrialClick(premiumManager.trialSku, premiumManager.getTrialDaysLeft())
        super.onBackPressed()
    }
}
