package com.velvitra.stash.unlock;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.velvitra.stash.R;
import com.velvitra.stubdevice.AndroidKeyStore;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowLooper;

import java.security.Security;

import static org.robolectric.Shadows.shadowOf;

/** Helpers shared by the unlock tests: typing on the app's PIN keypad, the device's fingerprint sensor. */
public final class UnlockTestSupport {

    private UnlockTestSupport() {
    }

    /** Taps the keypad keys of the given digits inside root (a PIN screen). */
    public static void typePin(View root, String digits) {
        // Keys exist as children only after measure and layout. A key that does not fit in 720 by
        // 960 px is not found, and keyFor throws.
        RecyclerView keypad = root.findViewById(R.id.pin_keypad);
        keypad.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(960, View.MeasureSpec.EXACTLY));
        keypad.layout(0, 0, 720, 960);
        for (char digit : digits.toCharArray()) {
            keyFor(keypad, String.valueOf(digit)).performClick();
            // Runs each key's posted work before the next tap, so the digits are handled one at a
            // time.
            ShadowLooper.idleMainLooper();
        }
    }

    /**
     * Returns the first key whose label equals digit, and throws AssertionError when none matches.
     */
    private static View keyFor(RecyclerView keypad, String digit) {
        for (int i = 0; i < keypad.getChildCount(); i++) {
            View key = keypad.getChildAt(i);
            if (digit.contentEquals(((TextView) key.findViewById(R.id.text)).getText())) {
                return key;
            }
        }
        throw new AssertionError("no key " + digit);
    }

    /**
     * Removes and returns the next intent the activity started, or null if there is none.
     */
    static Intent nextStarted(android.app.Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The device's part: its key store (the stand-in) and a fingerprint sensor with one finger enrolled. */
    static ShadowFingerprintManager fingerprintSensor(Context context) {
        // Security.addProvider returns -1 and installs nothing when a provider of that name is
        // already present, so the old one is removed first.
        Security.removeProvider("AndroidKeyStore");
        Security.addProvider(new AndroidKeyStore());
        // Reports fingerprint hardware as present, with one finger enrolled.
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ShadowFingerprintManager sensor = Shadow.extract(context.getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        return sensor;
    }
}
