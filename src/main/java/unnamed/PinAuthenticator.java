package unnamed;

import android.content.Context;
import android.os.Vibrator;
import android.util.Base64;

import com.velvitra.stash.login.LoginController;

import java.nio.charset.Charset;

/**
 * PIN setup and verification with a lockout after repeated failures. Attempts and lock state
 * persist through LoginController; the PIN awaiting confirmation lives only in memory.
 */
public abstract class PinAuthenticator {
	private Vibrator mVibrator;
	private String newPin = null;
	private CryptoWrapper cipher = new CryptoWrapper();
    private LoginController loginController;
    private UnlockDelayTask unlockTask;

	//Vibrate patterns, alternating off and on durations in ms.
	private static final long[] ERROR_PATTERN = new long[] {
			50, 30,
			100, 30
	};

	private static final long[] TICK_PATTERN = new long[] {
			50, 30
	};

	/**
	 * The only constructor requires a context
	 */
	public PinAuthenticator(Context context) {
		mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        loginController = new LoginController(context);
	}

    /**
     * A persisted lock flag restarts the countdown from the stored lock time and reports 1005
     * immediately.
     */
    public void checkLockout(PinView view) {
        if (isLockedOut()) {
            startLockoutTimer(view);
            view.onError(1005, "");
        }
    }

	/**
	 * Provides tactile feedback of failed pin attempt
	 */
	public void vibrateError () {
		// A repeat index of -1 plays the pattern once.
		mVibrator.vibrate(ERROR_PATTERN, -1);
	}

	/**
	 * Provides tactile feedback of keypress
	 */
	public void vibrateTap () {
		mVibrator.vibrate(TICK_PATTERN, -1);
	}

	/**
	 * Must be overridden in order to check pin; a pin for which this
	 * returns true is rejected by submitPin
	 */
	public abstract boolean isPinAcceptable (String pin);

	/**
	 * Returns the stored PIN (encrypted), or null if no PIN is stored
	 * @return the stored PIN
	 */
	private String getStoredPin () {
		return loginController.getPassword();
	}

	/**
	 * Save the given pin as an encrypted, Base64 encoded string
	 */
	private void storePin (String pin) {
		byte[] encrypted = cipher.encrypt(pin.getBytes(Charset.forName("UTF8")));
		String encoded = Base64.encodeToString(encrypted, Base64.DEFAULT);
        loginController.setPassword(encoded, true);
	}

	/**
	 * True if a PIN is stored
	 */
	public boolean hasStoredPin () {
		return getStoredPin() != null;
	}

	/**
	 * Check the given pin against the stored one and report the result to the callback
	 */
	public void verifyPin (String pin, PinView callback) {
		String storedPin;

		try {
			// Any exception while decoding or decrypting the stored PIN is reported as 1005.
			byte[] decoded = Base64.decode(getStoredPin(), Base64.DEFAULT);
			byte[] decrypted = cipher.decrypt(decoded);
			storedPin = new String(decrypted);

			if (pin.equals(storedPin)) {
				clearAttempts();
                callback.onSuccess();
			} else {
				// True means this failure just started a lockout.
				if (handleFailedAttempt(callback))
					callback.onErrorCode(1005);
                else
					callback.onErrorCode(1004);
            }
		} catch (Exception e) {
            callback.onErrorCode(1005);
        }
	}

    private void clearAttempts() {
        loginController.setMaxAttemptsLocked(false);
        loginController.setLockedTime(0);
        loginController.setLoginAttempts(0);
    }

	/**
	 * Should be called when a totally new pin has been submitted.
	 * The first submission asks the callback for confirmation; a
	 * matching second submission saves the pin, a different one
	 * is reported as an error.
	 */
	public void submitPin (String pin, PinView callback) {
		// isPinAcceptable returning true rejects the PIN with 1003. The first accepted PIN waits
		// in newPin for confirmation. newPin stays set after a match or mismatch until clearPin.
		if (!isPinAcceptable(pin))
			if (newPin == null) {
				newPin = pin;
                callback.onPinConfirm();
			} else {
				if (newPin.equals(pin)) {
					storePin(pin);
                    callback.onSuccess();
				} else {
                    callback.onErrorCode(1002);
                }
			}
        else {
             callback.onErrorCode(1003);
        }
	}

    private void startLockoutTimer(UnlockDelayTask.OnUnlockedListener onUnlockedListener) {
        UnlockDelayTask.OnUnlockedListener innerListener = () -> onLockoutExpired(onUnlockedListener);

        // Counts 30000 ms, i.e. 30 seconds, from the stored lock time, so a restarted screen
        // resumes the remaining time.
        unlockTask = new UnlockDelayTask(loginController.getLockedTime(),
                30000L,
                innerListener);
        unlockTask.execute(new Void[0]);
    }

    /**
     * The count and lock flag are cleared before the listener hears of the unlock.
     */
    private void onLockoutExpired(UnlockDelayTask.OnUnlockedListener onUnlockedListener) {
        unlockTask = null;
        clearAttempts();
        onUnlockedListener.onUnlocked();
    }

    private boolean handleFailedAttempt(UnlockDelayTask.OnUnlockedListener onUnlockedListener) {
        // Counts 0, 1 and 2 are incremented, so the fourth wrong PIN in a row starts the lockout.
        // The counter is cleared only when the lockout ends or a PIN matches.
        if (getFailedAttempts() == 3) {
            startLockout();
            startLockoutTimer(onUnlockedListener);
            return true;
        } else {
            incrementFailedAttempts();
        }

        return false;
    }

    private int getFailedAttempts() {
        return loginController.getLoginAttempts();
    }

    private void startLockout() {
        // Wall-clock milliseconds, used as the start of the lockout countdown.
        long now = System.currentTimeMillis();
        loginController.setLockedTime(now);
        loginController.setMaxAttemptsLocked(true);
    }

    private void incrementFailedAttempts() {
        int attempts = getFailedAttempts();
        attempts += 1;
        loginController.setLoginAttempts(attempts);
    }

    private boolean isLockedOut() {
        return loginController.getMaxAttemptsLocked();
    }
	/**
	 * Returns true if a new pin has been submitted
	 */
	public boolean hasPin () {
		return newPin != null;
	}

	public void clearPin () {
		this.newPin = null;
	}
}
