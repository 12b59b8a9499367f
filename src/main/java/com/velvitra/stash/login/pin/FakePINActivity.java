/*
 * Shows the fake PIN setting fragment, gated by premium status. Free users get the premium feature
 * dialog on top of it. Paid users without a stored fake PIN get a PIN dialog, and the PIN it
 * returns is saved before the fragment is rebuilt.
 */
package com.velvitra.stash.login.pin;

import android.os.Bundle;
import android.support.v4.app.Fragment;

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
        // On recreation the setup below is skipped, so no second fragment or dialog is added.
        if (savedInstanceState != null) {
            // A recreated PIN dialog has lost its callback: it is given again.
            Fragment dialog = getSupportFragmentManager().findFragmentByTag("dialog");
            if (dialog instanceof PINKeyboardDialog) {
                ((PINKeyboardDialog) dialog).setDismissListener(this::onFakePinEntered);
            }
            return;
        }

        replaceFragment(new FakePinFragment(), R.id.container, false);
        final FakePinController fakePinController = new FakePinController(this);
        if (!new PremiumManager(this).isPaid()) {
            PremiumFeatureDialog.newInstance(VaultFeatures.FAKE_PIN)
                    .show(getSupportFragmentManager(), "premiumfeatureinfo");
        } else if (!fakePinController.hasPin()) {
            // The entered PIN comes back through onFakePinEntered.
            PINKeyboardDialog.showPinDialog(getSupportFragmentManager(), true, this::onFakePinEntered);
        }
    }

    private void onFakePinEntered(String pin) {
        new FakePinController(this).savePin(pin);
        // The new fragment is created only after savePin has run.
        replaceFragment(new FakePinFragment(), R.id.container, false);
    }
}
