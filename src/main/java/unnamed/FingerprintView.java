package unnamed;

import com.velvitra.stash.unlock.fingerprint.FingerprintState;

/**
 * The fingerprint unlock screen as {@link FingerprintPresenter} drives it.
 */
public interface FingerprintView {
    void onFingerprintSuccess();

    void onFingerprintStateChanged(FingerprintState state);

    void onFingerprintFailed();
}
