/*
 * Unlock screen that takes a typed password and, depending on unlockReason, either sets up a new
 * password with PinAuthenticator.submitPin or checks it with verifyPin. Results come back through
 * a PinView callback. That callback confirms the unlock, resets the field, or maps numeric error
 * codes to a message with shake animation and vibration, and for intruder codes a camera capture.
 * The camera helper exists only with camera permission and is stopped in onDestroy.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.velvitra.stash.login.LoginController;
import com.velvitra.stash.unlock.UnlockReason;
import com.velvitra.stash.util.PermissionHelper;
import com.velvitra.stash.widgets.PasswordTextField;

/**
 * Unlock screen that accepts a password.
 */
public class PasswordUnlockFragment extends UnlockFragment {

    /**
     * Created in onViewCreated; consumesBack, onResume and startUnlockCheck all rely on it already
     * existing.
     */
    private PinAuthenticator passwordLock;

    private PasswordTextField passwordField;
    private TextView statusText;
    /**
     * Stays null without camera permission, and every use checks for that.
     */
    private IntruderCamera cameraHelper;

    /**
     * Passes PinAuthenticator results back to this fragment; it is built in onViewCreated and
     * handed to submitPin, verifyPin and checkLockout.
     */
    private PinView unlockCallback;

    public PasswordUnlockFragment() {
        super(LoginController.LoginMethods.PASSWORD);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        return inflater.inflate(R.layout.fragment_unlock_password, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (PermissionHelper.hasPermission(PermissionHelper.PERMISSION.CAMERA)) {
            cameraHelper = new IntruderCamera(context, view);
        }

        passwordField = view.findViewById(R.id.passwordTextField);
        passwordField.setImeOption(EditorInfo.IME_ACTION_GO);
        passwordField.setEditorListener((textView, id, keyEvent) -> onEditorAction(textView, id, keyEvent));

        final Button mSignInButton = view.findViewById(R.id.unlock_button);
        // The unlock button and the keyboard's Go action both lead to the same startUnlockCheck
        // call.
        mSignInButton.setOnClickListener(view1 -> onUnlockClicked(view1));

        // Configure password hint
        statusText = view.findViewById(R.id.status_text);
        updateHint();

        passwordLock = new PinAuthenticator(context) {
            @Override
            public boolean isPinAcceptable(String pin) {
                // The acceptance test is replaced by a length rule: "abcde" (5 characters) gives
                // true, "abcdef" (6) gives false.
                return pin.length() < 6;
            }
        };

        // These texts are overwritten by the updateHint call at the end of this method whenever
        // unlockReason is SETUP_UNLOCK_METHOD or VERIFY_ACCESS. Only for any other reason does the
        // stored-password check decide the text.
        if (!passwordLock.hasStoredPin()) {
            statusText.setText(R.string.new_password_hint);
        } else {
            statusText.setText(R.string.pls_enter_password);
        }

        unlockCallback = new PinView() {
            @Override
            public void onSuccess() {
                confirmUnlock();
            }

            @Override
            public void onPinConfirm() {
                // Both a confirmed first entry and an unlock only clear the field and restore the
                // hint.
                resetInput();
            }

            @Override
            public void onError(int errorCode, CharSequence errMsgId) {
                // The message text is ignored; only the code is routed through onErrorCode to
                // onUnlockError.
                onErrorCode(errorCode);
            }

            @Override
            public void onErrorCode(int errorCode) {
                onUnlockError(errorCode);
            }

            @Override
            public void onUnlocked() {
                resetInput();
            }
        };

        // Open the keyboard shortly after the view is shown.
        view.postDelayed(() -> showKeyboard(), 200L);

        // Runs last, so the hint for the unlock reason wins over the stored-password text set
        // above.
        updateHint();
    }

    private boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
        if (id == EditorInfo.IME_ACTION_GO) {
            startUnlockCheck(unlockCallback);
        }
        // Returning false leaves the editor action unconsumed, so the field's default handling
        // still runs.
        return false;
    }

    private void onUnlockClicked(View view) {
        startUnlockCheck(unlockCallback);
    }

    private void showKeyboard() {
        // The delayed call can arrive after the field is gone, hence the null check.
        if (passwordField != null) {
            passwordField.focusInput();

            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(passwordField, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    }

    @Override
    public boolean consumesBack() {
        // While passwordLock holds a PIN, back is consumed: the hint is restored and that PIN is
        // cleared. Otherwise the keyboard is hidden and back passes on.
        if (passwordLock.hasPin()) {
            updateHint();
            passwordLock.clearPin();
            return true;
        } else {
            // Hide the keyboard
            DimenUtils.hideKeyboard(context, passwordField.getWindowToken());
            return false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears any text left from before the pause, then asks passwordLock about an active
        // lockout, which reports through unlockCallback.
        resetInput();

        passwordLock.checkLockout(unlockCallback);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (cameraHelper != null) {
            cameraHelper.stop();
        }
    }

    /**
     * Handle unlock error codes.
     *
     * @param errCode error code reported by the unlock callback.
     */
    public void onUnlockError(int errCode) {
        // Codes not listed are ignored. Only the intruder codes 1004 and 1005 may start a camera
        // capture.
        switch (errCode) {
            case 1002:
                showError(R.string.password_not_recognized);
                break;
            case 1003:
                showError(R.string.may_not_be_palindrome);
                break;
            case 1004:
                showError(R.string.unlock_error_intruder_alert);
                dismissCamera();
                break;
            case 1005:
                showError(R.string.unlock_error_intruder_lockout);
                dismissCamera();
                break;
            default:
                break;
        }
    }

    /**
     * Clear text input and reset focus.
     */
    public void resetInput() {
        // Also restores the hint, so an error message in statusText is replaced.
        passwordField.clearText();
        passwordField.onFocusLost();
        updateHint();
    }

    /**
     * Handles a correct unlock input and requests the unlock.
     */
    public void confirmUnlock() {
        passwordLock.vibrateTap();
        // The tap vibration comes before the unlock request.
        requestUnlock();
    }

    /**
     * Sets the status text for the current unlock reason.
     */
    private void updateHint() {
        // Any other reason leaves the current text unchanged.
        if (unlockReason == UnlockReason.SETUP_UNLOCK_METHOD) {
            statusText.setText(R.string.new_password_hint);
        } else if (unlockReason == UnlockReason.VERIFY_ACCESS) {
            statusText.setText(R.string.pls_enter_password);
        }
    }

    private void dismissCamera() {
        // Despite its name, this starts the camera when it should capture; without camera
        // permission it does nothing.
        if (cameraHelper == null) {
            return;
        }

        if (cameraHelper.shouldCapture()) {
            cameraHelper.start();
        }
    }

    /**
     * Shows the given error message on the password field.
     *
     * @param errCode string resource of the error message.
     */
    private void showError(@StringRes int errCode) {
        // The field is reset before the error is set, so the error is the last change made to it.
        resetInput();

        passwordField.setError(errCode);
        // Also drops the PIN held by passwordLock, so consumesBack no longer treats one as
        // entered.
        passwordLock.clearPin();

        try {
            Animation shakeAnim = AnimationUtils.loadAnimation(context, R.anim.shake);
            passwordField.startAnimation(shakeAnim);
        } catch (Exception e) {
            // A failed animation is only logged, so the error vibration still runs.
            Log.i("AnimationException", e.getMessage());
        }

        passwordLock.vibrateError();
    }

    /**
     * Stores or verifies the entered password depending on the unlock reason.
     *
     * @param callback callback.
     */
    private void startUnlockCheck(PinView callback) {
        // During setup, once passwordLock holds a PIN after the submit, the user is asked to
        // retype it. Reasons other than the two handled do nothing.
        if (unlockReason == UnlockReason.SETUP_UNLOCK_METHOD) {
            passwordLock.submitPin(passwordField.getText(), callback);
            if (passwordLock.hasPin()) {
                statusText.setText(R.string.retype);
            }
        } else if (unlockReason == UnlockReason.VERIFY_ACCESS) {
            passwordLock.verifyPin(passwordField.getText(), callback);
        }
    }
}
