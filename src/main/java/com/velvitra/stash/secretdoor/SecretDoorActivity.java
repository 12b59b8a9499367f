package com.velvitra.stash.secretdoor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.CompoundButton;

import com.velvitra.stash.R;
import com.velvitra.stash.RequireLoginActivity;
import com.velvitra.stash.premium.data.PremiumManager;
import com.velvitra.stash.premium.data.VaultFeatures;
import com.velvitra.stash.secretdoor.clock.ClockTutorialActivity;
import com.velvitra.stash.widgets.SwitchCustom;

import unnamed.PremiumFeatureDialog;
import unnamed.SecretDoorAnalytics;

/**
 * The camouflage screen (deep link camouflage): turning it on leads through the clock tutorial,
 * which swaps the launcher icon for the clock; turning it off puts the default icon back. A free
 * user is shown the premium feature instead.
 */
public class SecretDoorActivity extends RequireLoginActivity {

    private SecretDoorController controller;
    private SwitchCustom camouflageSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_secret_door);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        controller = new SecretDoorController(this);
        camouflageSwitch = findViewById(R.id.switchBtn);

        // On the first create only, a free user is shown the feature dialog; the screen stays
        // behind it.
        if (savedInstanceState == null && !new PremiumManager(this).isPaid()) {
            PremiumFeatureDialog.newInstance(VaultFeatures.CAMOUFLAGE)
                    .show(getSupportFragmentManager(), "premiumfeatureinfo");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The listener is removed while the saved state is shown, so restoring the switch does not
        // count as a toggle and re-launch the tutorial. The state is re-read on every resume to
        // reflect changes made elsewhere, such as in the tutorial.
        camouflageSwitch.setOnCheckedChangeListener(null);
        camouflageSwitch.setChecked(controller.isSecretDoorEnabled());
        camouflageSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                onToggle(checked);
            }
        });
    }

    private void onToggle(boolean enabled) {
        if (enabled && !new PremiumManager(this).isPaid()) {
            // Unchecking fires the listener again, so onToggle(false) runs: camouflage is stored
            // as off and that toggle is tracked too.
            camouflageSwitch.setChecked(false);
            PremiumFeatureDialog.newInstance(VaultFeatures.CAMOUFLAGE)
                    .show(getSupportFragmentManager(), "premiumfeatureinfo");
            return;
        }
        controller.setSecretDoorEnabled(enabled);
        SecretDoorAnalytics.getInstance().trackSecretDoorToggle(enabled);
        // Turning off only stores the setting; turning on also opens the clock tutorial.
        if (enabled) {
            startActivity(new Intent(this, ClockTutorialActivity.class));
        }
    }
}
