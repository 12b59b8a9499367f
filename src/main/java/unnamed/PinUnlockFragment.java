/*
 * Unlock screen with a PIN keyboard whose flow is chosen by unlockReason. For VERIFY_ACCESS it
 * accepts the real PIN from LoginPinManager, or the fake PIN for paid users who set one, and
 * records through FakePinController which kind of session opened before requesting the unlock. A
 * wrong PIN shows an error and may start the intruder camera. For SETUP_UNLOCK_METHOD the first
 * entry is kept as a comparison PIN and the second is stored, while a first entry equal to the
 * fake PIN is refused.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velvitra.stash.login.LoginController;
import com.velvitra.stash.login.pin.PINKeyboard;
import com.velvitra.stash.premium.data.PremiumManager;
import com.velvitra.stash.unlock.UnlockReason;
import com.velvitra.stash.util.PermissionHelper;

/**
 * Pin input to unlock.
 */
public class PinUnlockFragment extends UnlockFragment {

    private PINKeyboard pinKeyboard;
    private IntruderCamera cameraHelper;
    private LoginPinManager pinManager;
    private TextView statusText;

    public PinUnlockFragment() {
        super(LoginController.LoginMethods.PIN);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created in onCreate, before any keyboard callback can use it.
        pinManager = new LoginPinManager(getContext());
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        return inflater.inflate(R.layout.fragment_unlock_pin, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (PermissionHelper.hasPermission(PermissionHelper.PERMISSION.CAMERA)) {
            cameraHelper = new IntruderCamera(context, view);
        }

        statusText = view.findViewById(R.id.status_text);
        pinKeyboard = view.findViewById(R.id.pin_keyboard);
        pinKeyboard.setListener(new PINKeyboard.PinEntryListener() {
            @Override
            public void onPinEntered(String pin) {
                // A new controller per entry is enough, since it reads and writes preferences on
                // every call.
                FakePinController fakePinController = new FakePinController(context);

                if (unlockReason == UnlockReason.VERIFY_ACCESS) {
                    // Verification requires a stored real PIN; without one this throws instead of
                    // rejecting every entry.
                    if (!pinManager.hasPin()) {
                        throw new IllegalStateException("Trying to verify PIN when there is none set.");
                    }

                    // The real PIN is checked first, so if the fake PIN equals it the session
                    // counts as a normal one.
                    if (pinManager.checkPin(pin)) {
                        fakePinController.setFakePinSession(false);

                        requestUnlock();
                    } else if (isFakePinMatch(pin)) {
                        fakePinController.setFakePinSession(true);

                        requestUnlock();
                    } else {
                        // Despite its name, closeCamera may start an intruder capture here.
                        closeCamera();
                        pinKeyboard.reset();
                        statusText.setText(R.string.invalid_pin);
                        statusText.setTextColor(getResources().getColor(R.color.error_critical));
                        pinKeyboard.highlightDigits();
                    }
                } else if (unlockReason == UnlockReason.SETUP_UNLOCK_METHOD) {
                    // A comparison PIN left from the first entry means this call is the
                    // confirmation, so the PIN is stored and the unlock requested.
                    if (pinKeyboard.hasComparePin()) {
                        pinManager.setPin(pin);
                        requestUnlock();
                    } else if (isFakePinMatch(pin)) {
                        statusText.setText(R.string.fake_pin_mismatch);
                        statusText.setTextColor(getResources().getColor(R.color.error_critical));
                        pinKeyboard.highlightDigits();
                    } else {
                        // Otherwise the first entry becomes the comparison PIN and the user is
                        // asked to enter it again.
                        pinKeyboard.reset();
                        pinKeyboard.setComparePin(pin);
                        statusText.setText(R.string.pls_reenter_pin);
                    }
                } else {
                    // Any other reason, including none, is treated as a programming error.
                    throw new IllegalStateException("No Unlock Reason set.");
                }
            }

            @Override
            public void onMismatch() {
                // Clears the entry and shows the mismatch in the error colour, with the digits
                // highlighted.
                pinKeyboard.reset();
                statusText.setText(R.string.enter_pin_correctly);
                statusText.setTextColor(getResources().getColor(R.color.error_critical));
                pinKeyboard.highlightDigits();
            }

            @Override
            public void onPinChanged() {
                int message;

                if (unlockReason == UnlockReason.SETUP_UNLOCK_METHOD) {
                    // Check if this entry is first or second (repeat) PIN input for comparison.
                    message = pinKeyboard.hasComparePin()
                            ? R.string.pls_reenter_pin
                            : R.string.pls_enter_pin;
                } else {
                    message = R.string.pls_verify_pin;
                }

                statusText.setText(message);
                // Each change to the entry restores the default colour after an earlier error.
                statusText.setTextColor(getResources().getColor(R.color.default_color));
            }

            @Override
            public void onBlockedPin() {
                // Reported when the keyboard blocks the PIN; shown like the other errors.
                pinKeyboard.reset();
                statusText.setText(R.string.pin_blocked);
                statusText.setTextColor(getResources().getColor(R.color.error_critical));
                pinKeyboard.highlightDigits();
            }
        });

        showInitialHint();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (cameraHelper != null) {
            cameraHelper.stop();
        }
    }

    /**
     * Display FIRST pin message, as opposed to second / re-entry of pin.
     */
    private void showInitialHint() {
        // Any other reason keeps the text from the layout.
        if (unlockReason == UnlockReason.SETUP_UNLOCK_METHOD) {
            statusText.setText(R.string.pls_enter_pin);
        } else if (unlockReason == UnlockReason.VERIFY_ACCESS) {
            statusText.setText(R.string.pls_verify_pin);
        }
    }

    /**
     * Starts the intruder camera if it should capture.
     */
    private void closeCamera() {
        // Returns early without camera permission or once the fragment is detached from its
        // context.
        Context context = getContext();

        if (cameraHelper == null || context == null) {
            return;
        }

        if (cameraHelper.shouldCapture()) {
            cameraHelper.start();
        }
    }

    private boolean isFakePinMatch(String pin) {
        PremiumManager premiumManager = new PremiumManager(context);
        FakePinController fakePinController = new FakePinController(context);

        // The fake PIN only counts for paid users who set one; the hasPin check also stops an
        // empty entry from matching the empty stored value.
        return premiumManager.isPaid() && fakePinController.hasPin()
                && fakePinController.matchesPin(pin);
    }

    @Override
    public boolean consumesBack() {
        // Doesn't consume back action.
        return false;
    }
}
