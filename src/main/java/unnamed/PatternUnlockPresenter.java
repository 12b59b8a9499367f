/*
 * Checks drawn patterns against a PatternLockController and drives the attached view with the
 * result. In setup mode it confirms a new pattern; otherwise it checks the stored one. An Error
 * result with code 1005 disables input and starts an UnlockDelayTask, whose listener resets
 * attempts and enables input again. Call attachView before checkPattern and onDone when the view
 * goes away; after that, view calls are skipped.
 */
package unnamed;

import com.velvitra.stash.login.LoginController;
import com.velvitra.stash.unlock.UnlockReason;

public final class PatternUnlockPresenter implements UnlockPatternContract.PatternPresenter {
    private final UnlockReason unlockReason;
    private final LoginController loginController;
    private final PatternLockController validator;
    /**
     * null before attachView and after onDone; every use reads it into a local and checks it
     * first.
     */
    private UnlockPatternContract.PatternView2 view;

    public PatternUnlockPresenter(UnlockReason unlockReason, LoginController loginController, PatternLockController validator) {
        this.unlockReason = unlockReason;
        this.loginController = loginController;
        this.validator = validator;
    }

    @Override
    public void attachView(UnlockPatternContract.PatternView2 view) {
        this.view = view;
        // A controller that is already locked out gets the 1005 error and a fresh lock timer as
        // soon as a view attaches.
        if (!this.validator.isMaxAttemptsLocked()) return;
        view.showError(1005);
        this.lockAfterFailures();
    }

    @Override
    public void onDone() {
        this.view = null;
    }

    public boolean checkPattern(String pattern) {
        if (this.unlockReason == UnlockReason.SETUP_UNLOCK_METHOD) {
            // Setup branch: Success vibrates and finishes, Error clears the pending pattern so the
            // user starts over, and FirstAttempt asks for a repeat.
            PatternLockController.PatternResult result = this.validator.confirmPattern(pattern);
            if (result instanceof PatternLockController.PatternResult.Success) {
                this.validator.vibrateTick();
                UnlockPatternContract.PatternView2 localView = this.view;
                if (localView != null) localView.onFingerprintSuccess();
                return true;
            }

            if (result instanceof PatternLockController.PatternResult.Error) {
                this.validator.vibrateError();
                this.validator.clearPendingPattern();
                UnlockPatternContract.PatternView2 localView = this.view;
                if (localView != null) localView.resetPattern();
                localView = this.view;
                if (localView != null) localView.showError(((PatternLockController.PatternResult.Error)result).getCode());

            } else if (result instanceof PatternLockController.PatternResult.FirstAttempt) {
                UnlockPatternContract.PatternView2 localView = this.view;
                if (localView != null) localView.onFingerprintFailed();
                // The first drawing counts as accepted even though nothing is saved yet.
                return true;
            }
        } else {
            PatternLockController.PatternResult result = this.validator.checkPassword(pattern);
            if (result instanceof PatternLockController.PatternResult.Success) {
                UnlockPatternContract.PatternView2 localView = this.view;
                if(localView != null) {
                    localView.onFingerprintSuccess();
                }

                return true;
            }

            if (result instanceof PatternLockController.PatternResult.Error) {
                UnlockPatternContract.PatternView2 localView = this.view;
                if (localView != null) localView.showError(((PatternLockController.PatternResult.Error)result).getCode());
                // Only code 1005 locks input; other error codes are just shown.
                if (((PatternLockController.PatternResult.Error)result).getCode() == 1005) {
                    this.lockAfterFailures();
                }
            }
        }

        // Reached after any Error, or when a result fits none of the checked types.
        return false;
    }

    private void lockAfterFailures() {
        UnlockPatternContract.PatternView2 localView = this.view;
        if(localView != null) {
            localView.disableInput();
        }

        // Input is disabled before the timer starts, so no pattern can be entered until onUnlocked
        // runs.
        this.startLockTimer();
    }

    private void startLockTimer() {
        // The locked time comes from the LoginController, and 30000 is passed alongside it to
        // UnlockDelayTask.
        long lockedTime = this.loginController.getLockedTime();
        UnlockDelayTask.OnUnlockedListener listener = new UnlockDelayTask.OnUnlockedListener() {
            @Override
            public void onUnlocked() {
                // Attempts are reset even if the view has detached. The view field is read when
                // the timer fires, not when it was started.
                validator.resetAttempts();
                UnlockPatternContract.PatternView2 localView = view;
                if (localView == null) return;

                localView.enableInput();
            }
        };

        (new UnlockDelayTask(lockedTime, (long) 30000, listener)).execute(new Void[0]);
    }
}
