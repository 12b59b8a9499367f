package com.velvitra.stash.login.pin;

import android.os.Bundle;

import com.velvitra.stash.R;
import com.velvitra.stash.RequireLoginActivity;
import com.velvitra.stash.premium.data.PremiumManager;
import com.velvitra.stash.premium.data.VaultFeatures;

import unnamed.FakePinController;
import unnamed.FakePinFragment;
import unnamed.PremiumFeatureDialog;

/**
 * The decoy gallery screen (deep link fake_pin): a free user is shown the premium feature; a paid
 * user without a fake PIN sets one first (typed twice, never the real PIN), then the setting is
 * shown.
 */
public class FakePINActivity extends RequireLoginActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fake_pin);
        // On recreation the fragment manager restores the fragment and any dialog shown, so
        // nothing is added twice.
        if (savedInstanceState != null) {
            return;
        }

        // The decoy screen is shown at once, whatever the premium and PIN state.
        replaceFragment(new FakePinFragment(), R.id.container, false);
        final FakePinController fakePinController = new FakePinController(this);
        if (!new PremiumManager(this).isPaid()) {
            PremiumFeatureDialog.newInstance(VaultFeatures.FAKE_PIN)
                    .show(getSupportFragmentManager(), "premiumfeatureinfo");
        } else if (!fakePinController.hasPin()) {
            PINKeyboardDialog.showPinDialog(getSupportFragmentManager(), true, pin -> {
                fakePinController.savePin(pin);
                // A fresh fragment replaces the one shown before the PIN was saved.
                replaceFragment(new FakePinFragment(), R.id.container, false);
            });
        }
    }
}
