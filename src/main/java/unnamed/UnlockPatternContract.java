/*
 * Pairs the pattern screen's view operations with its presenter, which is a Callback typed on that
 * view.
 */
package unnamed;

public interface UnlockPatternContract {
    public interface PatternView2 {
        void disableInput();

        void enableInput();

        void resetPattern();

        void showError(int errorCode);

        void onFingerprintFailed();

        void onFingerprintSuccess();
    }

    public interface PatternPresenter extends Callback<PatternView2> {
    }
}
