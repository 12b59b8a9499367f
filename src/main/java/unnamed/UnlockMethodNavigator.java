/*
 * Carries out unlock actions through an activity: it starts the unlock method setup screen for a
 * chosen method, passes that screen's result to the listener given with the request, and finishes
 * the activity with a result for the fingerprint toggle.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import android.support.v7.app.AppCompatActivity;

import com.velvitra.stash.BaseActivity;
import com.velvitra.stash.login.LoginController;
import com.velvitra.stash.unlock.setup.SetupUnlockMethodActivity;

public final class UnlockMethodNavigator implements UnlockContracts.UnlockActions {
    /**
     * Only the most recent listener is kept; a new selection replaces it, and it is not cleared
     * after a result arrives.
     */
    private UnlockResultListener resultListener;
    private final BaseActivity activity;

    @Override
    public void onFingerprintToggled(boolean activated) {
        // -1 and 0 are Activity.RESULT_OK and RESULT_CANCELED.
        this.activity.setResult(activated ? -1 : 0);
        this.activity.finish();
    }

    @Override
    public void onLoginMethodSelected(LoginController.LoginMethods optionSelected, UnlockResultListener listener) {
        Intrinsics.checkParameterIsNotNull(optionSelected, "optionSelected");
        Intrinsics.checkParameterIsNotNull(listener, "listener");
        this.resultListener = listener;
        // 2000 is the request code answered in onPasscodeChanged
        SetupUnlockMethodActivity.Companion.start((AppCompatActivity)this.activity, optionSelected, 2000);
    }

    /**
     * Results for other request codes are ignored; RESULT_OK means unlocked and any other result
     * code means cancelled.
     */
    @Override
    public void onPasscodeChanged(int requestCode, int resultCode) {
        if(requestCode == 2000) {
            if(resultCode == -1) {
                UnlockResultListener listener = this.resultListener;
                if(listener != null) {
                    listener.onUnlocked();
                }
            } else {
                UnlockResultListener listener = this.resultListener;
                if(listener != null) {
                    listener.onCancelled();
                }
            }
        }

    }

    public UnlockMethodNavigator(BaseActivity activity) {
        super();
        Intrinsics.checkParameterIsNotNull(activity, "activity");
        this.activity = activity;
    }

    public interface UnlockResultListener {
        void onUnlocked();

        void onCancelled();
    }
}
