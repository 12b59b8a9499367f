package unnamed;

import com.velvitra.stash.login.LoginController;
import com.velvitra.stash.unlock.UnlockReason;
import com.velvitra.stash.unlock.fingerprint.FingerprintState;

/**
 * Turns authenticator results into scan states and navigation; unlock goes through only when
 * fingerprint is the stored login method.
 */
public final class FingerprintPresenter implements MessageView, Callback<FingerprintView> {
    private final UnlockReason unlockReason;
    private final FingerprintAuthenticator fingerprintController;
    private final IntruderCamera photoHandler;
    private FingerprintView view;
    private UnlockView navigator;
    private boolean usesFingerprint;
    private FingerprintState state;
    private LoginController.LoginMethods loginMethod;

    public FingerprintPresenter(UnlockReason unlockReason, LoginController loginController, FingerprintAuthenticator fingerprintController, IntruderCamera photoHandler) {
        this.unlockReason = unlockReason;
        this.fingerprintController = fingerprintController;
        this.photoHandler = photoHandler;
        this.state = FingerprintState.READY_TO_SCAN;
        LoginController.LoginMethods loginType = loginController.getLoginMethod();
        // Fails fast, because every later branch compares against the login method.
        if (loginType == null) throw (new IllegalStateException("Login Method should not be null here. Abort!"));

        this.loginMethod = loginType;
    }

    @Override
    public void attachView(FingerprintView view) {
        this.view = view;
        // The listener is set before the scan starts so no early callback is lost.
        this.fingerprintController.setListener(this);
        this.usesFingerprint = this.loginMethod == LoginController.LoginMethods.FINGERPRINT;
        // The view is told of success as soon as fingerprint is the configured method, before any
        // scan runs.
        if (this.usesFingerprint) view.onFingerprintSuccess();

        this.fingerprintController.startAuthentication();
    }

    @Override
    public void onDone() {
        this.view = null;
        this.photoHandler.stop();
    }

    public void setNavigator(UnlockView navigator) {
        this.navigator = navigator;
    }

    /**
     * Cancel first so two scans never run at once; the state is then forced back to ready in the
     * view.
     */
    public void resetScan() {
        this.fingerprintController.cancelAuthentication();
        this.fingerprintController.startAuthentication();
        FingerprintView localView = this.view;
        if (localView != null) localView.onFingerprintStateChanged(FingerprintState.READY_TO_SCAN);

    }

    public LoginController.LoginMethods getLoginMethod() {
        return this.loginMethod;
    }

    public void onUseFallback() {
        this.fingerprintController.cancelAuthentication();
        UnlockView localNavigator = this.navigator;
        if (localNavigator != null) localNavigator.onUnlockRequired(this.unlockReason, this.loginMethod);

    }

    @Override
    public void onSuccess() {
        this.updateState(FingerprintState.SCAN_SHOW_SUCCESS);
        // A matching finger unlocks only when fingerprint is the login method; otherwise it counts
        // as a failure.
        if (this.usesFingerprint) {
            UnlockView localNavigator = this.navigator;
            if (localNavigator != null) {
                localNavigator.onUnlockDismissed();
            }

        } else {
            FingerprintView localView = this.view;
            if (localView != null) localView.onFingerprintFailed();
        }

    }

    @Override
    public void onError(int errorCode, CharSequence errString) {
        // 7: too many attempts (lockout), 5: scan canceled
        switch(errorCode) {
            case 7:
                this.updateState(FingerprintState.SCAN_LOCKOUT);
                // After lockout the scan is stopped and a camera capture may follow.
                this.fingerprintController.cancelAuthentication();
                this.startPhotoCapture();
                break;
            case 5:
                // Cancellation is expected, after cancelAuthentication, and changes no state.
                break;
            default:
                this.updateState(FingerprintState.SCAN_ERROR);
                break;
        }

    }

    private void startPhotoCapture() {
        if (!this.photoHandler.shouldCapture()) return;
        this.photoHandler.start();
    }

    private void updateState(FingerprintState newState) {
        // Repeated states are skipped so the view is not redrawn for the same error twice.
        if (this.state == newState) return;
        this.state = newState;
        FingerprintView localView = this.view;
        if (localView != null) localView.onFingerprintStateChanged(this.state);
    }
}
