/*
 * Runs a fingerprint scan tied to an AES cipher from the login keystore and reports each outcome
 * to a single MessageView listener. startAuthentication checks for hardware and enrolled prints,
 * builds the cipher through createCipher, and passes it to FingerprintManagerCompat along with a
 * new CancellationSignal. cancelAuthentication uses that signal to stop the scan. Setup failures
 * and framework callbacks both end up as listener calls, and code 1001 covers both a failed match
 * and a missing cipher. Call setListener before starting, because results that arrive while no
 * listener is set are dropped.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.support.v4.os.CancellationSignal;

import com.velvitra.stash.login.LoginController;

import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.NoSuchProviderException;

import javax.crypto.Cipher;

public final class FingerprintAuthenticator extends FingerprintManagerCompat.AuthenticationCallback {
    private final FingerprintManagerCompat fingerprintManager;
    private final LoginController loginController;
    /**
     * Can stay null; each callback reads it into a local and returns quietly when it is null.
     */
    private MessageView listener;
    private CancellationSignal cancellationSignal;

    public FingerprintAuthenticator(Context context) {
        this.fingerprintManager = FingerprintManagerCompat.from(context);
        this.loginController = new LoginController(context);
    }

    public final void setListener(MessageView listener) {
        this.listener = listener;
    }

    public final void startAuthentication() {
        // When there is no hardware or no enrolled fingerprint, this returns without any listener
        // call, so the caller gets no signal.
        if (!this.isFingerprintAvailable()) return;
        Cipher cipher = this.createCipher();
        if (cipher == null) {
            this.onAuthenticationFailed();
            return;
        }

        try {
            this.cancellationSignal = new CancellationSignal();
            // Flags 0 and a null handler. This object receives every result, and the signal is
            // kept so cancelAuthentication can stop this scan.
            this.fingerprintManager.authenticate(new FingerprintManagerCompat.CryptoObject(cipher), 0, this.cancellationSignal, this, null);
        } catch (Exception exception) {
            // Any exception from authenticate is reported as the same generic 1001 failure as a
            // missing cipher.
            this.onAuthenticationFailed();
        }

    }

    public final void cancelAuthentication() {
        CancellationSignal localCancellationSignal = this.cancellationSignal;
        if (localCancellationSignal != null) localCancellationSignal.cancel();

        // Clearing the field makes a second cancel, or a cancel before any start, a no-op.
        this.cancellationSignal = null;
    }

    @Override
    public void onAuthenticationError(int errorCode, CharSequence errString) {
        MessageView localListener = this.listener;
        if (localListener == null) return;
        localListener.onError(errorCode, errString);

    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
        MessageView localListener = this.listener;
        if (localListener == null) return;
        localListener.onSuccess();
    }

    @Override
    public void onAuthenticationHelp(int errorCode, CharSequence errString) {
        MessageView localListener = this.listener;
        if (localListener == null) return;
        // Help hints are forwarded through onError with their code and text, so the listener sees
        // them the same way as real errors.
        localListener.onError(errorCode, errString);
    }

    @Override
    public void onAuthenticationFailed() {
        MessageView localListener = this.listener;
        if (localListener == null) return;
        // The code 1001 and an empty message are used both for a framework mismatch and for local
        // setup failures from startAuthentication.
        localListener.onError(1001, "");
    }

    @TargetApi(23)
    private Cipher createCipher() {
        Cipher cipher = null;

        try {
            // createFingerprintKey is expected to fill keyStore; the load below dereferences it
            // without a further null check.
            if (this.loginController.keyStore == null) {
                this.loginController.createFingerprintKey();
            }
            this.loginController.keyStore.load(null);
            Key key = this.loginController.keyStore.getKey("StashFingerprint", null);
            Cipher instance = Cipher.getInstance("AES/CBC/PKCS7Padding");
            // Mode 1 is Cipher.ENCRYPT_MODE. The key is looked up under a fixed alias with no
            // password.
            instance.init(1, key);
            cipher = instance;
        } catch (Exception exception) {
            // An unusable key leaves the cipher null; anything else is fatal
            if (!(exception instanceof KeyPermanentlyInvalidatedException || exception instanceof IllegalStateException || exception instanceof InvalidAlgorithmParameterException || exception instanceof NoSuchProviderException)) {
                throw (new RuntimeException("Failed to init Cipher", exception));
            }
        }

        return cipher;
    }

    private boolean isFingerprintAvailable() {
        // Both conditions must hold; a sensor with no enrolled print counts as unavailable.
        return this.fingerprintManager.isHardwareDetected() && this.fingerprintManager.hasEnrolledFingerprints();
    }
}
