package com.velvitra.stash.premium.activity;

import android.os.Bundle;

import com.velvitra.stash.R;
import com.velvitra.stash.RequireLoginActivity;
import com.velvitra.stash.premium.data.PremiumManager;

import unnamed.PremiumComparisonFragment;
import unnamed.PremiumComparisonListener;
import unnamed.SubscriptionItem;

/**
 * The credit-card trial offer: the plan on offer is the store's current subscription, shown in a
 * {@link PremiumComparisonFragment}. Without an offer there is nothing to show.
 */
public class CreditCardTrialActivity extends RequireLoginActivity implements PremiumComparisonListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit_card_trial);

        // The answer may arrive after the user has left the screen.
        new PremiumManager(getApplicationContext()).loadCurrentSubscription(new PremiumManager.SubscriptionCallback() {
            @Override
            public void onSubscription(SubscriptionItem subscription) {
                // A fragment transaction can't be committed once state is saved, so the comparison
                // is then not shown rather than replaced late.
                if (!isFinishing() && !getSupportFragmentManager().isStateSaved()) {
                    replaceFragment(PremiumComparisonFragment.Companion.newInstance(subscription), R.id.container, false);
                }
            }

            @Override
            public void onNoSubscription() {
                // No plan to offer, so the screen closes.
                finish();
            }
        });
    }

    @Override
    public void closePaywall() {
        finish();
    }
}
